package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/** STAND-IN for the vendor SDK, not the vendor's code. The stand-in never hands one out. */
public interface TTInteractionAd {
    void showInteractionAd(Activity activity);
}
