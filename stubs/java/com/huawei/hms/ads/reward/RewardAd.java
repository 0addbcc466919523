// STAND-IN for the vendor ad SDK, written from this project's call sites: not the vendor's code.
package com.huawei.hms.ads.reward;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import com.fenvezo.stub.StandIn;
import com.huawei.hms.ads.AdParam;

/**
 * Reward video: loadAd gives onRewardedLoaded, then isLoaded is true; show plays the ad in a
 * dialog: onRewardAdOpened, onRewarded after StandIn.VIDEO_MS, onRewardAdClosed when the dialog is closed.
 */
public class RewardAd {
    private final String slotId;
    private boolean loaded;
    private boolean destroyed;

    public RewardAd(Context context, String slotId) {
        this.slotId = slotId;
    }

    public void loadAd(AdParam param, final RewardAdLoadListener listener) {
        StandIn.load(slotId, () -> {
            if (destroyed) {
                return;
            }
            loaded = true;
            listener.onRewardedLoaded();
        }, () -> {
            if (!destroyed) listener.onRewardAdFailedToLoad(3);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, final RewardAdStatusListener listener) {
        loaded = false;
        final Dialog dialog = StandIn.dialog(activity, 0, StandIn.view(activity, StandIn.title("huawei", slotId)),
                ViewGroup.LayoutParams.MATCH_PARENT, () -> listener.onRewardAdClosed());
        StandIn.post(listener::onRewardAdOpened);
        StandIn.postDelayed(() -> {
            if (dialog.isShowing()) listener.onRewarded(new Reward());
        }, StandIn.VIDEO_MS);
    }

    public void destroy() {
        destroyed = true;
    }
}
