// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.kwad.sdk.api;

import android.app.Activity;

/**
 * A loaded full-screen video (the interstitial). showFullScreenVideoAd puts its view over the
 * activity and reports onVideoPlayStart, then onVideoPlayEnd after 5 seconds. A click reports
 * onAdClicked; a long click closes it: onSkippedVideo if the video had not ended, then
 * onPageDismiss.
 */
public class KsFullScreenVideoAd extends KsVideoAd {
    private FullScreenVideoAdInteractionListener listener;

    KsFullScreenVideoAd(long posId) {
        super(posId);
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /** The stand-in's view fills the activity whatever the configuration. */
    public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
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
    protected void onSkip() {
        listener.onSkippedVideo();
    }

    @Override
    protected void onEnd() {
        listener.onVideoPlayEnd();
    }

    @Override
    protected void onClose() {
        listener.onPageDismiss();
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onSkippedVideo();
    }
}
