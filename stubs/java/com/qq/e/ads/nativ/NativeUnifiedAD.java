// STAND-IN for the vendor ad SDK (com.qq.e), not the vendor's code: written from the calls in com.fenvezo.polyunion.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.fenvezo.stub.StandIn;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * loadData(count) answers onADLoaded with count self-render ads (or onNoAD for a failing slot id).
 * A slot id that contains "video" serves videos (pattern 2), otherwise the ads take patterns 1, 3,
 * 4 in turn; a slot id that contains "app" serves app ads.
 */
public class NativeUnifiedAD {
    private final Context context;
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    // The stand-in downloads nothing and its "video" plays when shown, so these settings change nothing.
    public void setVideoPlayPolicy(int policy) {
    }

    public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy) {
    }

    public void setVideoADContainerRender(int render) {
    }

    public void loadData(final int count) {
        StandIn.load(posId, () -> {
            List<NativeUnifiedADData> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ads.add(new NativeUnifiedADData(posId, i + 1, pattern(posId, i), posId.contains("app")));
            }
            listener.onADLoaded(ads);
        }, () -> listener.onNoAD(new AdError(404, "no ad for slot " + posId)));
    }

    /** The pattern of the slot's index-th ad: 2 (video) for a slot id with "video", else 1, 3, 4 in turn. */
    static int pattern(String posId, int index) {
        return posId.contains("video") ? 2 : new int[]{1, 3, 4}[index % 3];
    }
}
