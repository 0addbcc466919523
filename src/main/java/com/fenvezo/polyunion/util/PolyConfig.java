package com.fenvezo.polyunion.util;

import com.fenvezo.polyunion.view.InitSDKConfig;
import com.fenvezo.union.OaidProvider;

/**
 * The settings given to AdView.initSDK, held for the controllers and the SDK initialiser. Until
 * initSDK runs, the defaults of an empty InitSDKConfig apply.
 */
public class PolyConfig {

    /**
     * Not null before initSDK, so every getter works from the start.
     */
    private static InitSDKConfig config = new InitSDKConfig.Builder().build();

    /**
     * Read on every OAID query of a vendor SDK; null until a provider is configured.
     */
    public static OaidProvider oaidProvider;

    public static void applyConfig(InitSDKConfig initSDKConfig) {
        // The whole config is replaced, so settings of an earlier initSDK do not carry over.
        config = initSDKConfig;
        // This is copied out into a public field so vendor callbacks read it without going through
        // config.
        oaidProvider = initSDKConfig.getOaidProvider();
    }

    public static String getAppId() {
        return config.getAppId();
    }

    public static String getTtAppName() {
        return config.getTtAppName();
    }

    public static int getTtAdLoadingPageTheme() {
        return config.getTtAdLoadingPageTheme();
    }

    public static int[] getTtAllowedNetworkTypes() {
        return config.getTtAllowedNetworkTypes();
    }

    public static int getRewardVideoScreenDirection() {
        return config.getRewardVideoScreenDirection();
    }

    public static boolean isShowSGNotifyDownLoadStatus() {
        return config.isShowSGNotifyDownLoadStatus();
    }

    public static String getClientId() {
        return config.getClientId();
    }

    public static String getChannelId() {
        return config.getChannelId();
    }

    public static boolean isDebug() {
        return config.isDebug();
    }

    public static int[] getApiDirectDownloadNetworkTypes() {
        return config.getAPIDirectDownloadNetworkTypes();
    }
}
