// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.sogou.feedads.api.opensdk;

import android.app.Activity;
import android.view.View;

import com.fenvezo.stub.StandIn;

/**
 * A loaded splash. getSGSplashView gives the view for the host to add and reports onAdShow; a
 * click reports onAdClick; a long click skips (onAdClickSkip, when skipping is allowed), and the
 * end of the countdown reports onAdTimeOver; either way onNext follows.
 */
public class SGSplashAd extends StandIn.Timed {
    private final Activity activity;
    private final String slotId;
    private int countDownSeconds = StandIn.SHOW_MS / 1000;
    private boolean canSkip;
    private AdInteractionListener listener;

    SGSplashAd(Activity activity, String slotId) {
        this.activity = activity;
        this.slotId = slotId;
    }

    public SGSplashAd setCountDownTime(int seconds) {
        countDownSeconds = seconds;
        return this;
    }

    public SGSplashAd setCanSkip(boolean canSkip) {
        this.canSkip = canSkip;
        return this;
    }

    public View getSGSplashView(AdInteractionListener listener) {
        this.listener = listener;
        return play(activity, StandIn.title("SG", slotId), countDownSeconds * 1000L);
    }

    @Override
    protected boolean onLongClick(View view) {
        return canSkip && skip();
    }

    @Override
    protected void onShow() {
        listener.onAdShow();
    }

    @Override
    protected void onClick() {
        listener.onAdClick();
    }

    @Override
    protected void onSkip() {
        listener.onAdClickSkip();
        listener.onNext();
    }

    @Override
    protected void onEnd() {
        listener.onAdTimeOver();
        listener.onNext();
    }

    public interface AdInteractionListener {
        void onAdClickSkip();

        void onAdTimeOver();

        void onAdTick(int time);

        void onNext();

        void onAdClick();

        void onAdShow();

        void onAdClose();

        void onAdClickDownLoad();

        void onAdError(SGAdError error);
    }
}
