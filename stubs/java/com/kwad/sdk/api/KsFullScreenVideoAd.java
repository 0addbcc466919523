// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.kwad.sdk.api;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fenvezo.stub.StandIn;

/**
 * A loaded full-screen video (the interstitial). showFullScreenVideoAd puts its view over the
 * activity and reports onVideoPlayStart, then onVideoPlayEnd after 5 seconds. A click reports
 * onAdClicked; a long click closes it: onSkippedVideo if the video had not ended, then
 * onPageDismiss.
 */
public class KsFullScreenVideoAd {
    private static final long VIDEO_MS = 5000;

    private final long posId;
    private FullScreenVideoAdInteractionListener listener;
    private boolean ended;

    KsFullScreenVideoAd(long posId) {
        this.posId = posId;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /** Only loaded ads exist here, and a stand-in ad does not expire. */
    public boolean isAdEnable() {
        return true;
    }

    public int getECPM() {
        return 0;
    }

    /** The stand-in's view fills the activity whatever the configuration. */
    public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
        View view = StandIn.view(activity, StandIn.title("KS", String.valueOf(posId)));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!ended) {
                    ended = true;
                    listener.onSkippedVideo();
                }
                ((ViewGroup) v.getParent()).removeView(v);
                listener.onPageDismiss();
                return true;
            }
        });
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoPlayStart();
            }
        });
        StandIn.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ended) return;
                ended = true;
                listener.onVideoPlayEnd();
            }
        }, VIDEO_MS);
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onSkippedVideo();
    }
}
