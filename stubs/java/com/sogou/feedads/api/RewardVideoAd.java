// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.sogou.feedads.api;

import android.app.Activity;

import com.fenvezo.stub.StandIn;
import com.sogou.feedads.api.opensdk.SGAdError;

import java.util.List;

/**
 * A reward video. loadAd answers onAdLoad and onVideoCached (onAdError for a failing slot id);
 * showAd puts its view over the activity and reports onAdShow, then after 5 seconds onReward and
 * onVideoComplete. A click reports onAdClick; a long click closes it (onAdClose), with no reward
 * if the video had not ended.
 */
public class RewardVideoAd extends StandIn.FullScreen {
    private final String slotId;
    private final Activity activity;
    private final RewardVideoAdViewListener listener;

    public RewardVideoAd(String appId, String slotId, List<Integer> templates, Activity activity,
                         RewardVideoAdViewListener listener) {
        this.slotId = slotId;
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.load(slotId, () -> {
            listener.onAdLoad();
            listener.onVideoCached();
        }, () -> listener.onAdError(new SGAdError(1, "no ad for " + slotId)));
    }

    public void showAd() {
        play(activity, StandIn.title("SG", slotId), StandIn.VIDEO_MS);
    }

    @Override
    protected void onShow() {
        listener.onAdShow();
    }

    @Override
    protected void onClick() {
        listener.onAdClick();
    }

    @Override
    protected void onEnd() {
        listener.onReward();
        listener.onVideoComplete();
    }

    @Override
    protected void onClose() {
        listener.onAdClose();
    }
}
