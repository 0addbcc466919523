// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.sogou.feedads.api.opensdk;

import android.app.Activity;

import com.fenvezo.stub.StandIn;

/**
 * A loaded interstitial. showSGInsertView puts its view over the activity and reports onAdShow; a
 * click reports onAdClick; a long click closes it (onAdClose) when closing is allowed.
 */
public class SGInsertAd extends StandIn.FullScreen {
    private final Activity activity;
    private final String slotId;
    private boolean canClose;
    private AdInteractionListener listener;

    SGInsertAd(Activity activity, String slotId) {
        this.activity = activity;
        this.slotId = slotId;
    }

    public void setCanClose(boolean canClose) {
        this.canClose = canClose;
    }

    public void setSGInsertInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void showSGInsertView() {
        play(activity, StandIn.title("SG", slotId), UNTIL_CLOSED);
    }

    public void destroy() {
        listener = null;
    }

    @Override
    protected boolean closable() {
        return canClose;
    }

    @Override
    protected void onShow() {
        if (listener != null) listener.onAdShow();
    }

    @Override
    protected void onClick() {
        if (listener != null) listener.onAdClick();
    }

    @Override
    protected void onClose() {
        if (listener != null) listener.onAdClose();
    }

    public interface AdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClickDownLoad();

        void onAdClose();

        void onAdError(SGAdError error);
    }
}
