// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.sogou.feedads.api.opensdk;

import android.app.Activity;
import android.view.View;

/**
 * A loaded feed (express) ad. Once its view is handed out and a listener is set it reports
 * onAdShow; a click reports onAdClick; a long click closes it (onAdClose).
 */
public class SGFeedAd extends SGExpressAd<SGFeedAd.AdInteractionListener> {
    SGFeedAd(Activity activity, String slotId) {
        super(activity, slotId);
    }

    public void setSGFeedInteractionListener(AdInteractionListener listener) {
        listen(listener);
    }

    public View getSGFeedView() {
        return view();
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
