// STAND-IN for the vendor ad SDK, written from this project's call sites: not the vendor's code.
package com.huawei.hms.ads;

/** The stand-in's native ads have no video, so no lifecycle event is ever played. */
public class VideoOperator {
    /**
     * Always false here, unlike the real VideoOperator, which reports whether the native ad
     * carries a video.
     */
    public boolean hasVideo() {
        return false;
    }

    public void setVideoLifecycleListener(VideoLifecycleListener l) {
    }

    /** A class with empty methods: the code's listener calls super. */
    public static class VideoLifecycleListener {
        public void onVideoStart() {
        }

        public void onVideoPlay() {
        }

        public void onVideoPause() {
        }

        public void onVideoEnd() {
        }

        public void onVideoMute(boolean isMute) {
        }
    }
}
