/*
 * Value holder that pairs an ad template type, one of the int constants below, with a requested
 * width and height. The constructor sets all three values once, and the getters read them back.
 */
package com.fenvezo.polyunion.bean;

public class AdTemplate {
    public static final int BIG_IMG = 1;
    public static final int SMALL_IMG = 2;
    public static final int THREE_IMG = 3;
    public static final int SPLASH_VERTICAL = 5;
    public static final int SPLASH_NORMAL = 4;
    public static final int SPLASH_DOWNLOAD_BIGIMG = 6;
    public static final int DOWNLOAD_SPLASH = 7;

    int templateType;
    int width;
    int height;

    public AdTemplate(int templateType, int width, int height) {
        this.width = width;
        this.height = height;
        this.templateType = templateType;
    }

    public int getAdTemplate() {
        return templateType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

}
