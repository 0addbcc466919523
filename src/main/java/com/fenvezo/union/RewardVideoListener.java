/*
 * Receives reward video ad events: readiness, display, click, failure, dismissal, skip and
 * completion.
 */
package com.fenvezo.union;

public interface RewardVideoListener {
    void onAdReady();
    void onAdShow();
    void onAdClick(String url);
    void onAdFailed(String msg);
    void onAdDismiss();
    void onAdSkip();
    void onPlayCompleted();
}
