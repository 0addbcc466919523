// STAND-IN for the vendor ad SDK, written from this project's call sites: not the vendor's code.
package com.baidu.mobads.rewardvideo;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.fenvezo.stub.StandIn;

/**
 * Reward video: load gives onVideoDownloadSuccess, then isReady is true; show plays the ad in a
 * dialog: onAdShow, onAdClick on a click, playCompletion after VIDEO_MS, and onAdClose with the
 * part played when the dialog is closed.
 */
public class RewardVideoAd {
    private static final long VIDEO_MS = 5000;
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
        StandIn.post(() -> {
            if (StandIn.fails(slotId)) {
                listener.onAdFailed("no ad for slot " + slotId);
                return;
            }
            ready = true;
            listener.onVideoDownloadSuccess();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        final long start = SystemClock.uptimeMillis();
        View ad = StandIn.view(context, StandIn.title("baidu", slotId));
        ad.setOnClickListener(v -> listener.onAdClick());
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(ad);
        dialog.setOnDismissListener(d ->
                listener.onAdClose(Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) VIDEO_MS)));
        dialog.show();
        StandIn.post(listener::onAdShow);
        StandIn.postDelayed(() -> {
            if (dialog.isShowing()) listener.playCompletion();
        }, VIDEO_MS);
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
