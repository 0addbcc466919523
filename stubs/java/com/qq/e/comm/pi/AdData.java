// STAND-IN for the vendor ad SDK (com.qq.e), not the vendor's code: written from the calls in com.fenvezo.polyunion.
package com.qq.e.comm.pi;

/** The data bound to a template (express) ad view. Pattern types: 1 large image, 2 video, 3 three images, 4 small image. */
public interface AdData {
    String getTitle();

    String getDesc();

    int getECPM();

    String getECPMLevel();

    int getAdPatternType();

    int getVideoDuration();

    boolean equalsAdData(AdData other);
}
