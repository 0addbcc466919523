// STAND-IN for the vendor ad SDK, written from this project's call sites: not the vendor's code.
package com.baidu.mobads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvezo.stub.StandIn;

/**
 * Splash: building it loads and shows the ad in the container: onADLoaded, onAdPresent once the ad
 * is in a window, onAdClick on a click, onAdDismissed SHOW_MS after it was presented.
 */
public class SplashAd {
    private static final long SHOW_MS = 5000;
    private boolean destroyed;

    public SplashAd(final Context context, final ViewGroup container, final SplashLpCloseListener listener,
                    final String slotId, boolean b) {
        StandIn.post(() -> {
            if (destroyed) {
                return;
            }
            if (StandIn.fails(slotId)) {
                listener.onAdFailed("no ad for slot " + slotId);
                return;
            }
            TextView ad = StandIn.view(context, StandIn.title("baidu", slotId));
            ad.setOnClickListener(v -> listener.onAdClick());
            ad.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    StandIn.post(() -> {
                        if (!destroyed) listener.onAdPresent();
                    });
                    StandIn.postDelayed(() -> {
                        if (!destroyed) listener.onAdDismissed();
                    }, SHOW_MS);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADLoaded();
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
