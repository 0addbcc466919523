package com.bytedance.sdk.openadsdk;

/** STAND-IN for the vendor SDK, not the vendor's code: the constants the code uses. */
public class TTAdConstant {
    public static final int VERTICAL = 1;
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;
    public static final int IMAGE_MODE_VIDEO = 5;
    public static final int IMAGE_MODE_VIDEO_VERTICAL = 15;
}
