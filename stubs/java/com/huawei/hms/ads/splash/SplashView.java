// STAND-IN for the vendor ad SDK, written from this project's call sites: not the vendor's code.
package com.huawei.hms.ads.splash;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvezo.stub.StandIn;
import com.huawei.hms.ads.AdParam;

/**
 * Splash, added to the screen by the caller: load answers at once (well inside the caller's
 * 3500 ms) with onAdLoaded or onAdFailedToLoad; then onAdShowed once the ad is in a window,
 * onAdClick on a click, and onAdDismissed StandIn.SHOW_MS after it was shown.
 */
public class SplashView extends FrameLayout {
    private SplashAdDisplayListener displayListener;
    private boolean destroyed;

    public SplashView(Context context) {
        super(context);
    }

    /** The stand-in plays no sound. */
    public void setAudioFocusType(int type) {
    }

    public void setAdDisplayListener(SplashAdDisplayListener l) {
        displayListener = l;
    }

    public void load(final String slotId, int orientation, AdParam param, final SplashAdLoadListener listener) {
        StandIn.load(slotId, () -> {
            if (destroyed) {
                return;
            }
            TextView ad = StandIn.view(getContext(), StandIn.title("huawei", slotId));
            ad.setOnClickListener(v -> displayListener.onAdClick());
            StandIn.whenShown(ad, () -> {
                if (!destroyed) displayListener.onAdShowed();
                StandIn.postDelayed(() -> {
                    if (!destroyed) listener.onAdDismissed();
                }, StandIn.SHOW_MS);
            });
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.onAdLoaded();
        }, () -> {
            if (!destroyed) listener.onAdFailedToLoad(3);
        });
    }

    public void resumeView() {
    }

    public void pauseView() {
    }

    public void destroyView() {
        destroyed = true;
    }

    /** A class with empty methods: the code's listener calls super. */
    public static class SplashAdLoadListener {
        public void onAdFailedToLoad(int errorCode) {
        }

        public void onAdLoaded() {
        }

        public void onAdDismissed() {
        }
    }
}
