package com.fenvezo.polyunion.listener;

/**
 * Callbacks for a native banner ad's display and closing.
 */
public interface NativeBannerListener {

    // called when ad is full shown on screen
    void onAdShow();

    // called when user click the native ad.
    void onAdClick();

    // called when ad error
    void onAdFailed(String msg);

    void onAdClosed(String msg);
}
