// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.sogou.feedads.api.opensdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fenvezo.stub.StandIn;

/**
 * A loaded interstitial. showSGInsertView puts its view over the activity and reports onAdShow; a
 * click reports onAdClick; a long click closes it (onAdClose) when closing is allowed.
 */
public class SGInsertAd {
    private final Activity activity;
    private final String slotId;
    private boolean canClose;
    private AdInteractionListener listener;

    SGInsertAd(Activity activity, String slotId) {
        this.activity = activity;
        this.slotId = slotId;
    }

    public void setCanClose(boolean canClose) {
        this.canClose = canClose;
    }

    public void setSGInsertInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void showSGInsertView() {
        View view = StandIn.view(activity, StandIn.title("SG", slotId));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClick();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!canClose) return false;
                ((ViewGroup) v.getParent()).removeView(v);
                if (listener != null) listener.onAdClose();
                return true;
            }
        });
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdShow();
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    public interface AdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClickDownLoad();

        void onAdClose();

        void onAdError(SGAdError error);
    }
}
