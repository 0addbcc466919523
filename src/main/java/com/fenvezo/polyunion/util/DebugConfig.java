package com.fenvezo.polyunion.util;

/**
 * The debug switch of InitSDKConfig; sent as "debug" with the strategy request, so the server may
 * answer with test slots.
 */
public class DebugConfig {

    public static boolean isDebugMode() {
        // This reads PolyConfig on every call, so it follows a later initSDK.
        return PolyConfig.isDebug();
    }
}
