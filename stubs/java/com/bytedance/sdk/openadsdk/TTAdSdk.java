package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * STAND-IN for the vendor SDK, not the vendor's code: the entry point. The stand-in needs no
 * initialisation, so getAdManager() works at any time; init keeps the config it was given.
 */
public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    private static TTAdConfig config;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
