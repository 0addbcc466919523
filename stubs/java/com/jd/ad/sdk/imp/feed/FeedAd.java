// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.jd.ad.sdk.imp.feed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvezo.stub.StandIn;
import com.jd.ad.sdk.imp.JadListener;
import com.jd.ad.sdk.work.JadPlacementParams;

/**
 * A feed (express) ad: loadAd answers onAdLoadSuccess, then onAdRenderSuccess with a view of the
 * requested size (dp) for the host to add, then onAdExposure once that view is in a window. A
 * click on the view reports onAdClicked; a long click closes it (onAdDismissed) unless the close
 * is hidden. A failing placement id answers onAdLoadFailed.
 */
public class FeedAd {
    private final Activity activity;
    private final JadPlacementParams params;
    private JadListener listener;

    public FeedAd(Activity activity, JadPlacementParams params, JadListener listener) {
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
                float density = activity.getResources().getDisplayMetrics().density;
                TextView view = StandIn.view(activity, StandIn.title("JD", params.placementId));
                view.setLayoutParams(new ViewGroup.LayoutParams((int) (params.width * density), (int) (params.height * density)));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onAdClicked();
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (params.closeHide || listener == null) return false;
                        listener.onAdDismissed();
                        return true;
                    }
                });
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        v.removeOnAttachStateChangeListener(this);
                        if (listener != null) listener.onAdExposure();
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
                listener.onAdRenderSuccess(view);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
