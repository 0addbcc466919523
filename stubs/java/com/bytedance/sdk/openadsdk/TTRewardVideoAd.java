package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvezo.stub.StandIn;

/**
 * STAND-IN for the vendor SDK, not the vendor's code: a reward video. showRewardVideoAd plays it
 * in a full-screen window: onAdShow, and after StandIn.VIDEO_MS onVideoComplete, onRewardVerify
 * with the slot's reward, then onAdClose. Its skip control gives onSkippedVideo, then onAdClose; a tap
 * elsewhere is onAdVideoBarClick.
 */
public class TTRewardVideoAd {
    private final AdSlot slot;
    private final String title;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot slot, String title) {
        this.slot = slot;
        this.title = title;
    }

    /** No download bar: the stand-in serves no download ads. */
    public void setShowDownLoadBar(boolean show) {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /** Never called back: the stand-in serves no download ads. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /** 0: a plain reward video. */
    public int getRewardVideoAdType() {
        return 0;
    }

    public int getInteractionType() {
        return TTAdNative.INTERACTION_TYPE;
    }

    public void showRewardVideoAd(Activity activity) {
        FrameLayout view = TTAdNative.adView(activity, title, "跳过", null);
        view.setOnClickListener(v -> listener.onAdVideoBarClick());
        final Dialog player = StandIn.dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen, view,
                ViewGroup.LayoutParams.MATCH_PARENT, () -> listener.onAdClose());
        // The skip control closes this window.
        view.getChildAt(1).setOnClickListener(v -> {
            listener.onSkippedVideo();
            player.dismiss();
        });
        StandIn.whenShown(view, () -> {
            listener.onAdShow();
            StandIn.postDelayed(() -> {
                if (player.isShowing()) {
                    listener.onVideoComplete();
                    listener.onRewardVerify(true, slot.rewardAmount, slot.rewardName);
                    player.dismiss();
                }
            }, StandIn.VIDEO_MS);
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
