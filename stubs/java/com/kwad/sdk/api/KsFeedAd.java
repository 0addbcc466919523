// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import com.fenvezo.stub.StandIn;

/**
 * A loaded feed (express) ad. Once its view is handed out and a listener is set, it reports
 * onAdShow; a click on the view reports onAdClicked, a long click onDislikeClicked.
 */
public class KsFeedAd extends StandIn.Express<KsFeedAd.AdInteractionListener> {
    private final long posId;
    private final int index;

    KsFeedAd(long posId, int index) {
        this.posId = posId;
        this.index = index;
    }

    /** The stand-in's ads play no sound. */
    public void setVideoSoundEnable(boolean enable) {
    }

    public View getFeedView(Context context) {
        return view(context, StandIn.title("KS", String.valueOf(posId)) + " " + (index + 1));
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        listen(listener);
    }

    public int getECPM() {
        return 0;
    }

    @Override
    protected void onClick(AdInteractionListener listener) {
        listener.onAdClicked();
    }

    @Override
    protected void onShow(AdInteractionListener listener) {
        listener.onAdShow();
    }

    @Override
    protected void onClose(AdInteractionListener listener) {
        listener.onDislikeClicked();
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onDislikeClicked();
    }
}
