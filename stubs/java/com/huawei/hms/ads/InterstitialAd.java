// STAND-IN for the vendor ad SDK, written from this project's call sites: not the vendor's code.
package com.huawei.hms.ads;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.fenvezo.stub.StandIn;

/**
 * Interstitial: loadAd gives onAdLoaded (or onAdFailed); show opens the ad in a dialog:
 * onAdImpression, onAdClicked on a click, onAdClosed when the dialog is closed.
 */
public class InterstitialAd {
    private final Context context;
    private String adId;
    private AdListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdId(String slotId) {
        adId = slotId;
    }

    public void setAdListener(AdListener l) {
        listener = l;
    }

    public void loadAd(AdParam param) {
        StandIn.post(() -> {
            if (StandIn.fails(adId)) {
                listener.onAdFailed(3);
            } else {
                listener.onAdLoaded();
            }
        });
    }

    public void show() {
        View ad = StandIn.view(context, StandIn.title("huawei", adId));
        ad.setOnClickListener(v -> listener.onAdClicked());
        Dialog dialog = new Dialog(context);
        dialog.setContentView(ad);
        dialog.setOnDismissListener(d -> listener.onAdClosed());
        dialog.show();
        StandIn.post(listener::onAdImpression);
    }
}
