// STAND-IN for the vendor ad SDK, written from this project's call sites: not the vendor's code.
package com.baidu.mobads.rewardvideo;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.fenvezo.stub.StandIn;

/**
 * Reward video: load gives onVideoDownloadSuccess, then isReady is true; show plays the ad in a
 * dialog: onAdShow, onAdClick on a click, playCompletion after StandIn.VIDEO_MS, and onAdClose with the
 * part played when the dialog is closed.
 */
public class RewardVideoAd {
    private final Context context;
    private final String slotId;
    private final RewardVideoAdListener listener;
    private boolean ready;

    public RewardVideoAd(Context context, String slotId, RewardVideoAdListener listener, boolean b) {
        this.context = context;
        this.slotId = slotId;
        this.listener = listener;
    }

    public void load() {
        StandIn.load(slotId, () -> {
            ready = true;
            listener.onVideoDownloadSuccess();
        }, () -> listener.onAdFailed("no ad for slot " + slotId));
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        final long start = SystemClock.uptimeMillis();
        View ad = StandIn.view(context, StandIn.title("baidu", slotId));
        ad.setOnClickListener(v -> listener.onAdClick());
        final Dialog dialog = StandIn.dialog(context, 0, ad, ViewGroup.LayoutParams.MATCH_PARENT, () ->
                listener.onAdClose(Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) StandIn.VIDEO_MS)));
        StandIn.post(listener::onAdShow);
        StandIn.postDelayed(() -> {
            if (dialog.isShowing()) listener.playCompletion();
        }, StandIn.VIDEO_MS);
    }

    public interface RewardVideoAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClose(float playProgress);

        void onAdFailed(String reason);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();
    }
}
