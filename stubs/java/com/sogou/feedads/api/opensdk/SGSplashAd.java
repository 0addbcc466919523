// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.sogou.feedads.api.opensdk;

import android.app.Activity;
import android.view.View;

import com.fenvezo.stub.StandIn;

/**
 * A loaded splash. getSGSplashView gives the view for the host to add and reports onAdShow; a
 * click reports onAdClick; a long click skips (onAdClickSkip, when skipping is allowed), and the
 * end of the countdown reports onAdTimeOver; either way onNext follows.
 */
public class SGSplashAd {
    private final Activity activity;
    private final String slotId;
    private int countDownSeconds = 5;
    private boolean canSkip;
    private boolean ended;

    SGSplashAd(Activity activity, String slotId) {
        this.activity = activity;
        this.slotId = slotId;
    }

    public SGSplashAd setCountDownTime(int seconds) {
        countDownSeconds = seconds;
        return this;
    }

    public SGSplashAd setCanSkip(boolean canSkip) {
        this.canSkip = canSkip;
        return this;
    }

    public View getSGSplashView(final AdInteractionListener listener) {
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
                if (!canSkip || ended) return false;
                ended = true;
                listener.onAdClickSkip();
                listener.onNext();
                return true;
            }
        });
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
                listener.onAdTimeOver();
                listener.onNext();
            }
        }, countDownSeconds * 1000L);
        return view;
    }

    public interface AdInteractionListener {
        void onAdClickSkip();

        void onAdTimeOver();

        void onAdTick(int time);

        void onNext();

        void onAdClick();

        void onAdShow();

        void onAdClose();

        void onAdClickDownLoad();

        void onAdError(SGAdError error);
    }
}
