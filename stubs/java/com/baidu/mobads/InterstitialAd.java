// STAND-IN for the vendor ad SDK, written from this project's call sites: not the vendor's code.
package com.baidu.mobads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.fenvezo.stub.StandIn;

/**
 * Interstitial: loadAd gives onAdReady; showAd opens the ad in a dialog: onAdPresent, onAdClick on a
 * click, onAdDismissed when the dialog is closed.
 */
public class InterstitialAd {
    private final String slotId;
    private InterstitialAdListener listener;
    private boolean destroyed;

    public InterstitialAd(Context context, String slotId) {
        this.slotId = slotId;
    }

    public void setListener(InterstitialAdListener l) {
        listener = l;
    }

    public void loadAd() {
        StandIn.post(() -> {
            if (destroyed) {
                return;
            }
            if (StandIn.fails(slotId)) {
                listener.onAdFailed("no ad for slot " + slotId);
            } else {
                listener.onAdReady();
            }
        });
    }

    public void showAd(Activity activity) {
        View ad = StandIn.view(activity, StandIn.title("baidu", slotId));
        ad.setOnClickListener(v -> listener.onAdClick(this));
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(ad);
        dialog.setOnDismissListener(d -> listener.onAdDismissed());
        dialog.show();
        StandIn.post(listener::onAdPresent);
    }

    public void destroy() {
        destroyed = true;
    }
}
