// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.kwad.sdk.api;

import android.app.Activity;

import com.fenvezo.stub.StandIn;

/**
 * What the full-screen and the reward video share: a loaded video ad that plays StandIn.VIDEO_MS
 * over the activity (StandIn.FullScreen).
 */
abstract class KsVideoAd extends StandIn.FullScreen {
    private final long posId;

    KsVideoAd(long posId) {
        this.posId = posId;
    }

    /** Only loaded ads exist here, and a stand-in ad does not expire. */
    public boolean isAdEnable() {
        return true;
    }

    public int getECPM() {
        return 0;
    }

    void play(Activity activity) {
        play(activity, StandIn.title("KS", String.valueOf(posId)), StandIn.VIDEO_MS);
    }
}
