// STAND-IN for the vendor ad SDK, written from this project's call sites: not the vendor's code.
package com.baidu.mobads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvezo.stub.StandIn;

/**
 * Splash: building it loads and shows the ad in the container: onADLoaded, onAdPresent once the ad
 * is in a window, onAdClick on a click, onAdDismissed StandIn.SHOW_MS after it was presented.
 */
public class SplashAd {
    private boolean destroyed;

    public SplashAd(final Context context, final ViewGroup container, final SplashLpCloseListener listener,
                    final String slotId, boolean b) {
        StandIn.load(slotId, () -> {
            if (destroyed) {
                return;
            }
            TextView ad = StandIn.view(context, StandIn.title("baidu", slotId));
            ad.setOnClickListener(v -> listener.onAdClick());
            StandIn.whenShown(ad, () -> {
                if (!destroyed) listener.onAdPresent();
                StandIn.postDelayed(() -> {
                    if (!destroyed) listener.onAdDismissed();
                }, StandIn.SHOW_MS);
            });
            container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADLoaded();
        }, () -> {
            if (!destroyed) listener.onAdFailed("no ad for slot " + slotId);
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
