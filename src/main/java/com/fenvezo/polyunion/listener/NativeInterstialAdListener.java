package com.fenvezo.polyunion.listener;

/**
 * Callbacks for a native interstitial ad; onError is separate from onAdFailed.
 */
public interface NativeInterstialAdListener {

    /**
     * call back when ad is ready
     */
    void onAdReady();

    /**
     * call back when ad is shown on screen
     */
    void onAdShow();

    /**
     * call back if user click the ad
     */
    void onAdClick(String str);

    /**
     * call back when ad request failed
     * @param msg
     */
    void onAdFailed(String msg);

    /**
     * call back when an error occurs
     */
    void onError(String msg);

    /**
     * call back when ad is closed. called when user closed ad.
     */
    void onAdDismissed();
}
