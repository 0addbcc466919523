// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import com.fenvezo.stub.StandIn;

/**
 * A loaded splash. getView gives the view for the host to add and reports onAdShowStart; a click
 * reports onAdClicked; a long click skips (onSkippedAd); otherwise onAdShowEnd after 5 seconds.
 */
public class KsSplashScreenAd {
    private static final long SHOW_MS = 5000;

    private final long posId;
    private boolean ended;

    KsSplashScreenAd(long posId) {
        this.posId = posId;
    }

    public View getView(Context context, final SplashScreenAdInteractionListener listener) {
        View view = StandIn.view(context, StandIn.title("KS", String.valueOf(posId)));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (ended) return false;
                ended = true;
                listener.onSkippedAd();
                return true;
            }
        });
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShowStart();
            }
        });
        StandIn.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ended) return;
                ended = true;
                listener.onAdShowEnd();
            }
        }, SHOW_MS);
        return view;
    }

    /** A loaded stand-in splash stays usable. */
    public boolean isAdEnable() {
        return true;
    }

    /** The stand-in's splash is an image. */
    public boolean isVideo() {
        return false;
    }

    public interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowError(int code, String extra);

        void onAdShowEnd();

        void onAdShowStart();

        void onSkippedAd();
    }
}
