// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.jd.ad.sdk.imp;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenvezo.stub.StandIn;
import com.jd.ad.sdk.work.JadPlacementParams;

/**
 * What the splash, banner, interstitial and feed ads share: loadAd answers onAdLoadFailed for a
 * failing placement id, else onAdLoadSuccess, then rendered() with the ad's view. A click on the
 * view reports onAdClicked; a long click closes the ad (onAdDismissed) unless the close is hidden.
 * destroy stops the callbacks.
 */
public abstract class JadBaseAd {
    protected final Activity activity;
    protected final JadPlacementParams params;
    protected JadListener listener;
    /** The ad's view, once loaded. */
    protected TextView view;

    protected JadBaseAd(Activity activity, JadPlacementParams params, JadListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.load(params.placementId, new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onAdLoadSuccess();
                view = StandIn.view(activity, StandIn.title("JD", params.placementId), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onAdClicked();
                    }
                }, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return closed(v);
                    }
                });
                rendered();
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdLoadFailed(1, "no ad for " + params.placementId);
            }
        });
    }

    /** The view is ready: onAdRenderSuccess hands it to the host. */
    protected void rendered() {
        if (listener != null) listener.onAdRenderSuccess(view);
    }

    /** A long click on the view; false where the ad may not close. */
    protected boolean closed(View v) {
        if (params.closeHide || listener == null) return false;
        listener.onAdDismissed();
        return true;
    }

    /** A length in dp, in px. */
    protected int px(float dp) {
        return (int) (dp * activity.getResources().getDisplayMetrics().density);
    }

    public void destroy() {
        listener = null;
    }
}
