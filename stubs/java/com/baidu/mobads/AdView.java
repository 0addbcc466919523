// STAND-IN for the vendor ad SDK, written from this project's call sites: not the vendor's code.
package com.baidu.mobads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvezo.stub.StandIn;

/**
 * Banner: loads on its own once built, then onAdReady; onAdShow once the ad is in a window;
 * onAdClick when the ad is clicked.
 */
public class AdView extends FrameLayout {
    private final String slotId;
    private AdViewListener listener;
    private boolean destroyed;

    public AdView(Context context, String slotId) {
        super(context);
        this.slotId = slotId;
        StandIn.load(slotId, this::load, () -> {
            if (!destroyed) {
                listener.onAdFailed("no ad for slot " + slotId);
            }
        });
    }

    /** The stand-in serves any app id. */
    public static void setAppSid(Context context, String sid) {
    }

    public void setListener(AdViewListener l) {
        listener = l;
    }

    public void destroy() {
        destroyed = true;
    }

    private void load() {
        if (destroyed) {
            return;
        }
        TextView ad = StandIn.view(getContext(), StandIn.title("baidu", slotId));
        ad.setOnClickListener(v -> listener.onAdClick(null));
        StandIn.whenShown(ad, () -> listener.onAdShow(null));
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listener.onAdReady(this);
    }
}
