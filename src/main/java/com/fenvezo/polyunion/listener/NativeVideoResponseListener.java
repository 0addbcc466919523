/*
 * Callbacks for one native video response, covering display, clicks, each video playback stage and
 * errors with a reason text.
 */
package com.fenvezo.polyunion.listener;

public interface NativeVideoResponseListener {

    void onAdShow();
    void onAdClick();

    void onVideoLoaded();
    void onVideoReady(long duration);
    void onVideoStartPlay();
    void onVideoResume();
    void onVideoPause();
    void onVideoPlayComplete();
    void onError(String reason);

}
