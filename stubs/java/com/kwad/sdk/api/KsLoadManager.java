// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.kwad.sdk.api;

import com.fenvezo.stub.StandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads each ad kind for a scene and answers on the main looper: the ad (one; or the scene's
 * number of native/feed ads), or onError for a position id that StandIn.fails (a negative one).
 */
public class KsLoadManager {
    KsLoadManager() {
    }

    public void loadSplashScreenAd(final KsScene scene, final SplashScreenAdListener listener) {
        StandIn.load(String.valueOf(scene.posId),
                () -> listener.onSplashScreenAdLoad(new KsSplashScreenAd(scene.posId)),
                () -> listener.onError(1, noAd(scene)));
    }

    public void loadFullScreenVideoAd(final KsScene scene, final FullScreenVideoAdListener listener) {
        StandIn.load(String.valueOf(scene.posId),
                () -> listener.onFullScreenVideoAdLoad(Collections.singletonList(new KsFullScreenVideoAd(scene.posId))),
                () -> listener.onError(1, noAd(scene)));
    }

    public void loadRewardVideoAd(final KsScene scene, final RewardVideoAdListener listener) {
        StandIn.load(String.valueOf(scene.posId),
                () -> listener.onRewardVideoAdLoad(Collections.singletonList(new KsRewardVideoAd(scene.posId))),
                () -> listener.onError(1, noAd(scene)));
    }

    public void loadNativeAd(final KsScene scene, final NativeAdListener listener) {
        StandIn.load(String.valueOf(scene.posId), () -> {
            List<KsNativeAd> ads = new ArrayList<>();
            for (int i = 0; i < scene.adNum; i++) ads.add(new KsNativeAd(scene.posId, i));
            listener.onNativeAdLoad(ads);
        }, () -> listener.onError(1, noAd(scene)));
    }

    public void loadConfigFeedAd(final KsScene scene, final FeedAdListener listener) {
        StandIn.load(String.valueOf(scene.posId), () -> {
            List<KsFeedAd> ads = new ArrayList<>();
            for (int i = 0; i < scene.adNum; i++) ads.add(new KsFeedAd(scene.posId, i));
            listener.onFeedAdLoad(ads);
        }, () -> listener.onError(1, noAd(scene)));
    }

    private static String noAd(KsScene scene) {
        return "no ad for " + scene.posId;
    }

    public interface SplashScreenAdListener {
        void onError(int code, String msg);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> list);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> list);
    }

    public interface NativeAdListener {
        void onError(int code, String msg);

        void onNativeAdLoad(List<KsNativeAd> list);
    }

    public interface FeedAdListener {
        void onError(int code, String msg);

        void onFeedAdLoad(List<KsFeedAd> list);
    }
}
