// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.jd.ad.sdk.imp.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvezo.stub.StandIn;
import com.jd.ad.sdk.imp.JadListener;
import com.jd.ad.sdk.work.JadPlacementParams;

/**
 * A splash: loadAd answers onAdLoadSuccess, then onAdRenderSuccess; showAd(container) attaches the
 * view (of the requested size in px) itself and reports onAdExposure. A click reports onAdClicked;
 * a long click (skip) or the end of its 5 seconds reports onAdDismissed. A failing placement id
 * answers onAdLoadFailed.
 */
public class SplashAd {
    private static final long SHOW_MS = 5000;

    private final Activity activity;
    private final JadPlacementParams params;
    private JadListener listener;
    private TextView view;
    private boolean dismissed;

    public SplashAd(Activity activity, JadPlacementParams params, JadListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void setSplashAdListener(JadListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (StandIn.fails(params.placementId)) {
                    listener.onAdLoadFailed(1, "no ad for " + params.placementId);
                    return;
                }
                listener.onAdLoadSuccess();
                view = StandIn.view(activity, StandIn.title("JD", params.placementId));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onAdClicked();
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        dismiss();
                        return true;
                    }
                });
                if (listener != null) listener.onAdRenderSuccess(view);
            }
        });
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
        }, SHOW_MS);
    }

    private void dismiss() {
        if (dismissed || listener == null) return;
        dismissed = true;
        listener.onAdDismissed();
    }

    public void destroy() {
        listener = null;
    }
}
