/*
 * Callbacks an ad view reports through, from readiness and display to click, skip, dismissal and
 * playback completion.
 */
package com.fenvezo.union;

public interface AdViewListener {

	 void onAdReady();
	 void onAdSwitch();
	 void onAdShow();
	 void onAdClick(String args);
	 void onAdFailed(String reason);
	 void onAdDismissed();
	 void onAdSkip();
	 void onPlayCompleted();
}
