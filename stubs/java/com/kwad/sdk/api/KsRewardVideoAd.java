// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.kwad.sdk.api;

import android.app.Activity;

/**
 * A loaded reward video. showRewardVideoAd puts its view over the activity and reports
 * onVideoPlayStart, then after 5 seconds onRewardVerify and onVideoPlayEnd. A click reports
 * onAdClicked; a long click closes it (onPageDismiss), with no reward if the video had not ended.
 */
public class KsRewardVideoAd extends KsVideoAd {
    private RewardAdInteractionListener listener;

    KsRewardVideoAd(long posId) {
        super(posId);
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /** The stand-in's view fills the activity in either orientation. */
    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        play(activity);
    }

    @Override
    protected void onShow() {
        listener.onVideoPlayStart();
    }

    @Override
    protected void onClick() {
        listener.onAdClicked();
    }

    @Override
    protected void onEnd() {
        listener.onRewardVerify();
        listener.onVideoPlayEnd();
    }

    @Override
    protected void onClose() {
        listener.onPageDismiss();
    }

    public interface RewardAdInteractionListener {
        void onVideoPlayEnd();

        void onRewardVerify();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayStart();

        void onAdClicked();

        void onPageDismiss();
    }
}
