package com.bytedance.sdk.openadsdk;

/** STAND-IN for the vendor SDK, not the vendor's code. The URL of one of a stand-in ad's images. */
public interface TTImage {
    String getImageUrl();
}
