// STAND-IN for the vendor ad SDK (com.qq.e), not the vendor's code: written from the calls in com.fenvezo.polyunion.
package com.qq.e.ads.rewardvideo;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.fenvezo.stub.StandIn;
import com.qq.e.comm.util.AdError;

/**
 * loadAD answers onADLoad then onVideoCached (or onError for a failing slot id); the ad expires
 * 30 minutes later on the elapsedRealtime clock. showAD opens a full-screen dialog with the ad and
 * plays onADShow, onADExpose, then onReward and onVideoComplete after the 5 s video; a tap gives
 * onADClick, dismissing the dialog gives onADClose.
 */
public class RewardVideoAD {
    private static final long EXPIRE_MS = 30 * 60 * 1000;

    private final Context context;
    private final String posId;
    private final RewardVideoADListener listener;
    private long expireTimestamp;
    private boolean shown;

    /**
     * volumeOn is ignored here. In the real SDK it sets whether the video plays with its sound on.
     */
    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        StandIn.load(posId, () -> {
            expireTimestamp = SystemClock.elapsedRealtime() + EXPIRE_MS;
            shown = false;
            listener.onADLoad();
            StandIn.post(listener::onVideoCached);
        }, () -> listener.onError(new AdError(404, "no ad for slot " + posId)));
    }

    public void showAD() {
        if (shown || expireTimestamp == 0) {
            return;
        }
        shown = true;
        View ad = StandIn.view(context, StandIn.title("GDT", posId));
        ad.setOnClickListener(v -> listener.onADClick());
        final Dialog player = StandIn.dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen, ad,
                ViewGroup.LayoutParams.MATCH_PARENT, () -> listener.onADClose());
        StandIn.post(() -> {
            listener.onADShow();
            listener.onADExpose();
        });
        StandIn.postDelayed(() -> {
            if (player.isShowing()) {
                listener.onReward();
                listener.onVideoComplete();
            }
        }, StandIn.VIDEO_MS);
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public int getECPM() {
        return 100;
    }

    public String getECPMLevel() {
        return "A";
    }

    public int getVideoDuration() {
        return StandIn.VIDEO_MS;
    }
}
