// STAND-IN for the vendor ad SDK, written from this project's call sites: not the vendor's code.
package com.huawei.hms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenvezo.stub.StandIn;

/**
 * Used in layouts by class name. Once setNativeAd has given it an ad, a click on it or on its call
 * to action reports onAdClicked, and being in a window reports the impression.
 */
public class NativeView extends RelativeLayout {
    private View titleView;
    private View adSourceView;
    private View callToActionView;

    public NativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleView(View v) {
        titleView = v;
    }

    public View getTitleView() {
        return titleView;
    }

    public void setAdSourceView(View v) {
        adSourceView = v;
    }

    public View getAdSourceView() {
        return adSourceView;
    }

    public void setCallToActionView(View v) {
        callToActionView = v;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    /** The media view shows its content by itself. */
    public void setMediaView(MediaView v) {
    }

    /** The stand-in offers no dislike menu. */
    public void setDislikeAdListener(DislikeAdListener l) {
    }

    public void setNativeAd(final NativeAd ad) {
        OnClickListener click = v -> ad.clicked();
        setOnClickListener(click);
        if (callToActionView != null) {
            callToActionView.setOnClickListener(click);
        }
        StandIn.whenShown(this, ad::shown);
    }
}
