// STAND-IN for the vendor ad SDK, written from this project's call sites: not the vendor's code.
package com.huawei.hms.ads;

/** A class with empty methods: the code's listeners call super. */
public class AdListener {
    public void onAdClosed() {
    }

    /** The stand-ins give errorCode 3 for "no ad". */
    public void onAdFailed(int errorCode) {
    }

    public void onAdLeave() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
