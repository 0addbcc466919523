// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.sogou.feedads.api.opensdk;

import android.app.Activity;

import com.fenvezo.stub.StandIn;
import com.sogou.feedads.api.ExtraDatas;

import java.util.Collections;
import java.util.List;

/**
 * Fetches one ad of each kind for a slot and answers on the main looper: the ad, or onError for a
 * slot id that StandIn.fails. The stand-in answers at once, so the splash timeout never runs out.
 */
public class SGAdNative {
    private final Activity activity;
    private final String slotId;

    public SGAdNative(Activity activity, String slotId) {
        this.activity = activity;
        this.slotId = slotId;
    }

    /** The stand-in reads no extra data. */
    public SGAdNative setExtraData(ExtraDatas extraDatas) {
        return this;
    }

    /** The stand-in's ads are not videos. */
    public SGAdNative setVideoOption(VideoOption option) {
        return this;
    }

    /** The stand-in's ads download nothing. */
    public SGAdNative isShowNotifyDownLoadStatus(boolean show) {
        return this;
    }

    public void fetchSGSplashAd(final SGSplashAdListener listener, int timeoutMillis) {
        StandIn.load(slotId, () -> listener.onSGSplashLoad(new SGSplashAd(activity, slotId)),
                () -> listener.onError(noAd()));
    }

    public void fetchSGBannerAd(final SGBannerAdListener listener) {
        StandIn.load(slotId, () -> listener.onSGBannerLoad(new SGBannerAd(activity, slotId)),
                () -> listener.onError(noAd()));
    }

    public void fetchSGInsertAd(final SGInsertAdListener listener) {
        StandIn.load(slotId, () -> listener.onSGInsertLoad(new SGInsertAd(activity, slotId)),
                () -> listener.onError(noAd()));
    }

    public void fetchSGFeedAd(final SGFeedAdListener listener) {
        StandIn.load(slotId, () -> listener.onSGFeedLoad(Collections.singletonList(new SGFeedAd(activity, slotId))),
                () -> listener.onError(noAd()));
    }

    private SGAdError noAd() {
        return new SGAdError(1, "no ad for " + slotId);
    }

    public interface SGSplashAdListener {
        void onSGSplashLoad(SGSplashAd ad);

        void onError(SGAdError error);
    }

    public interface SGBannerAdListener {
        void onSGBannerLoad(SGBannerAd ad);

        void onError(SGAdError error);
    }

    public interface SGInsertAdListener {
        void onSGInsertLoad(SGInsertAd ad);

        void onError(SGAdError error);
    }

    public interface SGFeedAdListener {
        void onSGFeedLoad(List<SGFeedAd> list);

        void onError(SGAdError error);
    }
}
