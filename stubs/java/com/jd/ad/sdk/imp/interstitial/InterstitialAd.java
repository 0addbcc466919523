// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.jd.ad.sdk.imp.interstitial;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvezo.stub.StandIn;
import com.jd.ad.sdk.imp.JadListener;
import com.jd.ad.sdk.work.JadPlacementParams;

/**
 * An interstitial: loadAd answers onAdLoadSuccess, then onAdRenderSuccess; showAd puts the view
 * (of the requested size in dp) over the activity, or into the container given, and reports
 * onAdExposure. A click reports onAdClicked; a long click closes it (onAdDismissed). A failing
 * placement id answers onAdLoadFailed.
 */
public class InterstitialAd {
    private final Activity activity;
    private final JadPlacementParams params;
    private JadListener listener;
    private TextView view;

    public InterstitialAd(Activity activity, JadPlacementParams params, JadListener listener) {
        this.activity = activity;
        this.params = params;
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
                        ((ViewGroup) v.getParent()).removeView(v);
                        if (listener != null) listener.onAdDismissed();
                        return true;
                    }
                });
                if (listener != null) listener.onAdRenderSuccess(view);
            }
        });
    }

    public void showAd(ViewGroup container) {
        if (view == null || view.getParent() != null) return;
        float density = activity.getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (params.width * density),
                (int) (params.height * density), Gravity.CENTER);
        if (container != null) {
            container.addView(view, lp);
        } else {
            activity.addContentView(view, lp);
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdExposure();
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
