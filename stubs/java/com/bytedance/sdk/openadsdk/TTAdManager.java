package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** STAND-IN for the vendor SDK, not the vendor's code: hands out ad loaders. */
public class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
