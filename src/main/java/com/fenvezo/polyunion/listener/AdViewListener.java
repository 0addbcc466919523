/*
 * Receives ad view lifecycle events; click, failure and dismissal each carry a string.
 */
package com.fenvezo.polyunion.listener;

public interface AdViewListener {
    void onAdReady();

    void onAdShow();

    void onAdClick(String str);

    void onAdFailed(String str);

    void onAdSwitch();

    void onAdDismissed(String str);
}
