// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import com.fenvezo.stub.StandIn;

/**
 * A loaded feed (express) ad. Once its view is handed out and a listener is set, it reports
 * onAdShow; a click on the view reports onAdClicked, a long click onDislikeClicked.
 */
public class KsFeedAd {
    private final long posId;
    private final int index;
    private View view;
    private AdInteractionListener listener;
    private boolean shown;

    KsFeedAd(long posId, int index) {
        this.posId = posId;
        this.index = index;
    }

    /** The stand-in's ads play no sound. */
    public void setVideoSoundEnable(boolean enable) {
    }

    public View getFeedView(Context context) {
        if (view == null) {
            view = StandIn.view(context, StandIn.title("KS", String.valueOf(posId)) + " " + (index + 1));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onAdClicked();
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener == null) return false;
                    listener.onDislikeClicked();
                    return true;
                }
            });
            showOnce();
        }
        return view;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        showOnce();
    }

    public int getECPM() {
        return 0;
    }

    private void showOnce() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (shown || view == null || listener == null) return;
                shown = true;
                listener.onAdShow();
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onDislikeClicked();
    }
}
