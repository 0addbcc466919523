// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.sogou.feedads.api.opensdk;

import android.app.Activity;
import android.view.View;

/**
 * A loaded banner. Once its view is handed out and a listener is set it reports onAdShow; a click
 * reports onAdClick; a long click closes it (onAdClose) when closing is allowed.
 */
public class SGBannerAd extends SGExpressAd<SGBannerAd.AdInteractionListener> {
    private boolean canClose;

    SGBannerAd(Activity activity, String slotId) {
        super(activity, slotId);
    }

    public void setCanClose(boolean canClose) {
        this.canClose = canClose;
    }

    public void setSGBannerInteractionListener(AdInteractionListener listener) {
        listen(listener);
    }

    public View getSGBannerView() {
        return view();
    }

    @Override
    protected boolean closable() {
        return canClose;
    }

    @Override
    protected void onClick(AdInteractionListener listener) {
        listener.onAdClick();
    }

    @Override
    protected void onShow(AdInteractionListener listener) {
        listener.onAdShow();
    }

    @Override
    protected void onClose(AdInteractionListener listener) {
        listener.onAdClose();
    }

    public interface AdInteractionListener {
        void onAdClick();

        void onAdShow();

        void onAdClose();

        void onAdClickDownLoad();

        void onAdError(SGAdError error);
    }
}
