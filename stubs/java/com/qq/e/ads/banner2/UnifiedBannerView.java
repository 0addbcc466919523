// STAND-IN for the vendor ad SDK (com.qq.e), not the vendor's code: written from the calls in com.fenvezo.polyunion.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvezo.stub.StandIn;
import com.qq.e.comm.util.AdError;

/**
 * loadAD answers onADReceive (or onNoAD for a failing slot id) and shows the ad in this view;
 * onADExposure follows once the view is on screen, and a reload every setRefresh seconds after
 * that. A tap on the ad gives onADClicked, a tap on its x gives onADClosed.
 */
public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;
    private int refreshSeconds = 30;
    private int loads;
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    /** Seconds between reloads once shown; 0 turns reloading off. */
    public void setRefresh(int seconds) {
        // Any positive value is taken as given here, and a reload follows that many seconds later.
        // The real view accepts only 30 to 120 seconds, with 0 turning reloading off.
        refreshSeconds = seconds;
    }

    public void loadAD() {
        final int load = ++loads;
        StandIn.load(posId, () -> {
            if (destroyed || load != loads) {
                return;
            }
            removeAllViews();
            View ad = StandIn.view(getContext(), StandIn.title("GDT", posId));
            ad.setOnClickListener(v -> listener.onADClicked());
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * getResources().getDisplayMetrics().density)));
            addView(StandIn.closeMark(getContext(), " x ", v -> {
                loads++;
                removeAllViews();
                listener.onADClosed();
            }), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            listener.onADReceive();
            StandIn.whenShown(this, () -> {
                if (destroyed || load != loads) {
                    return;
                }
                listener.onADExposure();
                if (refreshSeconds > 0) {
                    StandIn.postDelayed(() -> {
                        if (load == loads) {
                            loadAD();
                        }
                    }, refreshSeconds * 1000L);
                }
            });
        }, () -> {
            if (!destroyed && load == loads) {
                listener.onNoAD(new AdError(404, "no ad for slot " + posId));
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
