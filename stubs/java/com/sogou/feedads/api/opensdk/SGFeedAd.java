// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.sogou.feedads.api.opensdk;

import android.app.Activity;
import android.view.View;

import com.fenvezo.stub.StandIn;

/**
 * A loaded feed (express) ad. Once its view is handed out and a listener is set it reports
 * onAdShow; a click reports onAdClick; a long click closes it (onAdClose).
 */
public class SGFeedAd {
    private final Activity activity;
    private final String slotId;
    private AdInteractionListener listener;
    private View view;
    private boolean shown;

    SGFeedAd(Activity activity, String slotId) {
        this.activity = activity;
        this.slotId = slotId;
    }

    public void setSGFeedInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        showOnce();
    }

    public View getSGFeedView() {
        if (view == null) {
            view = StandIn.view(activity, StandIn.title("SG", slotId));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onAdClick();
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener == null) return false;
                    listener.onAdClose();
                    return true;
                }
            });
            showOnce();
        }
        return view;
    }

    public void destroy() {
        listener = null;
    }

    private void showOnce() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (shown || view == null || listener == null) return;
                shown = true;
                listener.onAdShow();
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClick();

        void onAdShow();

        void onAdClose();

        void onAdClickDownLoad();

        void onAdError(SGAdError error);
    }
}
