// STAND-IN for the vendor ad SDK, written from this project's call sites: not the vendor's code.
package com.huawei.hms.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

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
        StandIn.load(adId, () -> listener.onAdLoaded(), () -> listener.onAdFailed(3));
    }

    public void show() {
        View ad = StandIn.view(context, StandIn.title("huawei", adId));
        ad.setOnClickListener(v -> listener.onAdClicked());
        StandIn.dialog(context, 0, ad, ViewGroup.LayoutParams.MATCH_PARENT, () -> listener.onAdClosed());
        StandIn.post(listener::onAdImpression);
    }
}
