package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvezo.stub.StandIn;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the vendor SDK, not the vendor's code: the ad loader. Each answer is posted on the
 * main looper: the error callback when StandIn.fails(code id), else the slot's ad count of ads
 * titled after the code id. The ads are image ads that open a landing page (interaction type 3).
 */
public class TTAdNative {
    static final int INTERACTION_TYPE = 3;
    private static final int NO_AD = 20001;

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    /** Answers at once, so the timeout never runs out. */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeoutMs) {
        StandIn.load(slot.codeId, () -> listener.onSplashAdLoad(new TTSplashAd(context, title(slot, 0))),
                () -> listener.onError(NO_AD, "no ad"));
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener);
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener);
    }

    private void loadExpress(final AdSlot slot, final NativeExpressAdListener listener) {
        StandIn.load(slot.codeId, () -> {
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.adCount; i++) {
                ads.add(new TTNativeExpressAd(context, slot, title(slot, i)));
            }
            listener.onNativeExpressAdLoad(ads);
        }, () -> listener.onError(NO_AD, "no ad"));
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        StandIn.load(slot.codeId, () -> {
            List<TTFeedAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.adCount; i++) {
                ads.add(new TTFeedAd(context, slot, title(slot, i)));
            }
            listener.onFeedAdLoad(ads);
        }, () -> listener.onError(NO_AD, "no ad"));
    }

    /** The ad loads, then its video is cached. */
    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        StandIn.load(slot.codeId, () -> {
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot, title(slot, 0)));
            StandIn.post(listener::onRewardVideoCached);
        }, () -> listener.onError(NO_AD, "no ad"));
    }

    private static String title(AdSlot slot, int index) {
        String title = StandIn.title("TT", slot.codeId);
        return slot.adCount > 1 ? title + " #" + (index + 1) : title;
    }

    /** An ad's view: StandIn.view filling a frame, with a close or skip control at the top right. */
    static FrameLayout adView(Context ctx, String title, String closeText, View.OnClickListener onClose) {
        FrameLayout frame = new FrameLayout(ctx);
        frame.addView(StandIn.view(ctx, title), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = StandIn.closeMark(ctx, closeText, onClose);
        close.setPadding(16, 8, 16, 8);
        frame.addView(close, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        return frame;
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoCached();

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }
}
