// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.sogou.feedads.api;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fenvezo.stub.StandIn;
import com.sogou.feedads.api.opensdk.SGAdError;

import java.util.List;

/**
 * A reward video. loadAd answers onAdLoad and onVideoCached (onAdError for a failing slot id);
 * showAd puts its view over the activity and reports onAdShow, then after 5 seconds onReward and
 * onVideoComplete. A click reports onAdClick; a long click closes it (onAdClose), with no reward
 * if the video had not ended.
 */
public class RewardVideoAd {
    private static final long VIDEO_MS = 5000;

    private final String slotId;
    private final Activity activity;
    private final RewardVideoAdViewListener listener;
    private boolean ended;

    public RewardVideoAd(String appId, String slotId, List<Integer> templates, Activity activity,
                         RewardVideoAdViewListener listener) {
        this.slotId = slotId;
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (StandIn.fails(slotId)) {
                    listener.onAdError(new SGAdError(1, "no ad for " + slotId));
                    return;
                }
                listener.onAdLoad();
                listener.onVideoCached();
            }
        });
    }

    public void showAd() {
        View view = StandIn.view(activity, StandIn.title("SG", slotId));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ended = true;
                ((ViewGroup) v.getParent()).removeView(v);
                listener.onAdClose();
                return true;
            }
        });
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
            }
        });
        StandIn.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ended) return;
                ended = true;
                listener.onReward();
                listener.onVideoComplete();
            }
        }, VIDEO_MS);
    }
}
