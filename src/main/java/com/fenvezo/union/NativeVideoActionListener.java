/*
 * Callbacks for a native video ad's source preparation, playback state changes, exposure and
 * click, each taking at most one message string.
 */
package com.fenvezo.union;

public interface NativeVideoActionListener {
    void onVideoSourceSuccess();
    void onVideoSourceFailed(String s);
    void onVideoReadyPlay();
    void onVideoStartPlay();
    void onVideoError(String s);
    void onAdShow();
    void onAdClick(String s);
    void onVideoPlayPause();
    void onVideoResumePlay();
    void onVideoPlayComplete();
}
