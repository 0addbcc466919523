// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import com.fenvezo.stub.StandIn;

/**
 * A loaded splash. getView gives the view for the host to add and reports onAdShowStart; a click
 * reports onAdClicked; a long click skips (onSkippedAd); otherwise onAdShowEnd after 5 seconds.
 */
public class KsSplashScreenAd extends StandIn.Timed {
    private final long posId;
    private SplashScreenAdInteractionListener listener;

    KsSplashScreenAd(long posId) {
        this.posId = posId;
    }

    public View getView(Context context, SplashScreenAdInteractionListener listener) {
        this.listener = listener;
        return play(context, StandIn.title("KS", String.valueOf(posId)), StandIn.SHOW_MS);
    }

    /** A loaded stand-in splash stays usable. */
    public boolean isAdEnable() {
        return true;
    }

    /** The stand-in's splash is an image. */
    public boolean isVideo() {
        return false;
    }

    @Override
    protected void onShow() {
        listener.onAdShowStart();
    }

    @Override
    protected void onClick() {
        listener.onAdClicked();
    }

    @Override
    protected void onSkip() {
        listener.onSkippedAd();
    }

    @Override
    protected void onEnd() {
        listener.onAdShowEnd();
    }

    public interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowError(int code, String extra);

        void onAdShowEnd();

        void onAdShowStart();

        void onSkippedAd();
    }
}
