/*
 * Names video layout modes, each carrying a fixed int code from Custom at 0 to LandspaceFullScreen
 * at 4, returned by getValue.
 */
package com.fenvezo.union;

public enum VideoLayoutType {

    Custom(0),

    Normal(1),

    PortraitFullScreen(2),

    PortraitFullScreenAboveLandingPage(3),

    LandspaceFullScreen(4),
    ;

    private int value = 0;

    VideoLayoutType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
