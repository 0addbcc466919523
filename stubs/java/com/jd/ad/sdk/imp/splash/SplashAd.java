// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.jd.ad.sdk.imp.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fenvezo.stub.StandIn;
import com.jd.ad.sdk.imp.JadBaseAd;
import com.jd.ad.sdk.imp.JadListener;
import com.jd.ad.sdk.work.JadPlacementParams;

/**
 * A splash: loadAd answers onAdLoadSuccess, then onAdRenderSuccess; showAd(container) attaches the
 * view (of the requested size in px) itself and reports onAdExposure. A click reports onAdClicked;
 * a long click (skip) or the end of its 5 seconds reports onAdDismissed. A failing placement id
 * answers onAdLoadFailed.
 */
public class SplashAd extends JadBaseAd {
    private boolean dismissed;

    public SplashAd(Activity activity, JadPlacementParams params, JadListener listener) {
        super(activity, params, listener);
    }

    public void setSplashAdListener(JadListener listener) {
        this.listener = listener;
    }

    /** A long click skips the splash. */
    @Override
    protected boolean closed(View v) {
        dismiss();
        return true;
    }

    public void showAd(ViewGroup container) {
        container.removeAllViews();
        container.addView(view, new ViewGroup.LayoutParams((int) params.width, (int) params.height));
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdExposure();
            }
        });
        StandIn.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, StandIn.SHOW_MS);
    }

    private void dismiss() {
        if (dismissed || listener == null) return;
        dismissed = true;
        listener.onAdDismissed();
    }
}
