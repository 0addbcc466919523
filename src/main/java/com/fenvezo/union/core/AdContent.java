/*
 * Holds one HTML ad payload together with the time it was first shown, where a time of 0 means it
 * has not been shown yet.
 */
package com.fenvezo.union.core;

public class AdContent {
    private String content = "";
    private long lastShowTime = 0;

    public AdContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return content + " [lastShowTime:]" + lastShowTime;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

}
