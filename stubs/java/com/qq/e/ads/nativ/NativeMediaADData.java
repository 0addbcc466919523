// STAND-IN for the vendor ad SDK (com.qq.e), not the vendor's code: written from the calls in com.fenvezo.polyunion.
package com.qq.e.ads.nativ;

/** A native video ad of an older kind; nothing in the code produces one. */
public interface NativeMediaADData {
    void bindView(MediaView view, boolean autoPlay);

    void setMediaListener(MediaListener listener);

    void preLoadVideo();

    boolean isVideoLoaded();

    boolean isPlaying();

    void setVolumeOn(boolean on);

    void play();

    void stop();

    void resume();

    void destroy();
}
