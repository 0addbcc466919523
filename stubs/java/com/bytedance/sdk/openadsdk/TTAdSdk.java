package com.bytedance.sdk.openadsdk;

/**
 * STAND-IN for the vendor SDK, not the vendor's code: the entry point. The stand-in needs no
 * initialisation, so getAdManager() works at any time.
 */
public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
