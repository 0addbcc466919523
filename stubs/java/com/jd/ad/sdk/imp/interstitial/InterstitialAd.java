// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.jd.ad.sdk.imp.interstitial;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvezo.stub.StandIn;
import com.jd.ad.sdk.imp.JadBaseAd;
import com.jd.ad.sdk.imp.JadListener;
import com.jd.ad.sdk.work.JadPlacementParams;

/**
 * An interstitial: loadAd answers onAdLoadSuccess, then onAdRenderSuccess; showAd puts the view
 * (of the requested size in dp) over the activity, or into the container given, and reports
 * onAdExposure. A click reports onAdClicked; a long click closes it (onAdDismissed). A failing
 * placement id answers onAdLoadFailed.
 */
public class InterstitialAd extends JadBaseAd {
    public InterstitialAd(Activity activity, JadPlacementParams params, JadListener listener) {
        super(activity, params, listener);
    }

    /** A long click closes it, whether or not the close is hidden. */
    @Override
    protected boolean closed(View v) {
        ((ViewGroup) v.getParent()).removeView(v);
        if (listener != null) listener.onAdDismissed();
        return true;
    }

    public void showAd(ViewGroup container) {
        if (view == null || view.getParent() != null) return;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(px(params.width), px(params.height), Gravity.CENTER);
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
}
