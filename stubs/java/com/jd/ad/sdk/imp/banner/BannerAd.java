// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.jd.ad.sdk.imp.banner;

import android.app.Activity;
import android.view.ViewGroup;

import com.jd.ad.sdk.imp.JadBaseAd;
import com.jd.ad.sdk.imp.JadListener;
import com.jd.ad.sdk.work.JadPlacementParams;

/**
 * A banner: loadAd answers onAdLoadSuccess, then onAdRenderSuccess with a view of the requested
 * size (dp) for the host to add, then onAdExposure. A click on the view reports onAdClicked; a
 * long click closes it (onAdDismissed) unless the close is hidden. A failing placement id answers
 * onAdLoadFailed.
 */
public class BannerAd extends JadBaseAd {
    public BannerAd(Activity activity, JadPlacementParams params, JadListener listener) {
        super(activity, params, listener);
    }

    @Override
    protected void rendered() {
        view.setLayoutParams(new ViewGroup.LayoutParams(px(params.width), px(params.height)));
        listener.onAdRenderSuccess(view);
        if (listener != null) listener.onAdExposure();
    }
}
