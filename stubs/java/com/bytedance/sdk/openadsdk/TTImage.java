package com.bytedance.sdk.openadsdk;

/** STAND-IN for the vendor SDK, not the vendor's code. The stand-in's ads carry no images. */
public interface TTImage {
    String getImageUrl();
}
