/*
 * Playback callbacks; NativeVideoView calls the start, pause and end methods.
 */
package com.fenvezo.union;

public interface VideoPlayListener {

    void onVideoPlayStart();

    void onVideoPlayPause();

    void onVideoPlayEnd();

    void onVideoError();

}
