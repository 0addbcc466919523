package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * STAND-IN for the vendor SDK, not the vendor's code: the entry point. The stand-in needs no
 * initialisation, so getAdManager() works at any time and init has nothing to do.
 */
public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig) {
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
