// STAND-IN for the vendor ad SDK (com.qq.e), not the vendor's code: written from the calls in com.fenvezo.polyunion.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.fenvezo.stub.StandIn;
import com.qq.e.comm.util.AdError;

/**
 * fetchAndShowIn puts the splash view into the container and plays onADLoaded, onADPresent, then
 * onADExposure once the view is on screen, a tick each second and onADDismissed after 5 s;
 * a tap gives onADClicked. A failing slot id gets onNoAD.
 */
public class SplashAD {
    private static final long EXPIRE_MS = 30 * 60 * 1000;

    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;

    /**
     * fetchDelayMs is ignored here. In the real SDK it caps how long fetching the splash ad may
     * take.
     */
    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelayMs) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        StandIn.load(posId, () -> {
            final View view = StandIn.view(activity, StandIn.title("GDT", posId));
            view.setOnClickListener(v -> listener.onADClicked());
            StandIn.whenShown(view, () -> {
                listener.onADExposure();
                tick(view, StandIn.SHOW_MS);
            });
            listener.onADLoaded(SystemClock.elapsedRealtime() + EXPIRE_MS);
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADPresent();
        }, () -> listener.onNoAD(new AdError(404, "no ad for slot " + posId)));
    }

    private void tick(final View view, final long left) {
        listener.onADTick(left);
        if (left > 0) {
            StandIn.postDelayed(() -> tick(view, left - 1000), 1000);
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        listener.onADDismissed();
    }

    public String getECPMLevel() {
        return "A";
    }
}
