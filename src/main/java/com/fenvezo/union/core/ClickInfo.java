package com.fenvezo.union.core;

/**
 * One click on an ad view: where it went down and up (view pixels), the view's size, how long the
 * press lasted and how long after the ad was shown (or loaded) it came. Click urls take these as macros.
 */
public class ClickInfo {
    private final int downX;
    private final int downY;
    private final int upX;
    private final int upY;
    private final int width;
    private final int height;
    private final long clickDuration;
    private final long showDelay;

    /**
     * The order is down point, up point, view size, then the two durations. Every field is final,
     * so one click's values never change.
     */
    public ClickInfo(int downX, int downY, int upX, int upY, int width, int height, long clickDuration, long showDelay) {
        this.downX = downX;
        this.downY = downY;
        this.upX = upX;
        this.upY = upY;
        this.width = width;
        this.height = height;
        this.clickDuration = clickDuration;
        this.showDelay = showDelay;
    }

    public int getDownX() {
        return downX;
    }

    public int getDownY() {
        return downY;
    }

    public int getUpX() {
        return upX;
    }

    public int getUpY() {
        return upY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getClickDuration() {
        return clickDuration;
    }

    /**
     * This is counted from the show, or from the load when the ad was never shown.
     */
    public long getShowDelay() {
        return showDelay;
    }
}
