// STAND-IN for the vendor ad SDK, written from this project's call sites: not the vendor's code.
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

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
        StandIn.load(slotId, () -> {
            if (!destroyed) listener.onAdReady();
        }, () -> {
            if (!destroyed) listener.onAdFailed("no ad for slot " + slotId);
        });
    }

    public void showAd(Activity activity) {
        View ad = StandIn.view(activity, StandIn.title("baidu", slotId));
        ad.setOnClickListener(v -> listener.onAdClick(this));
        StandIn.dialog(activity, 0, ad, ViewGroup.LayoutParams.MATCH_PARENT, () -> listener.onAdDismissed());
        StandIn.post(listener::onAdPresent);
    }

    public void destroy() {
        destroyed = true;
    }
}
