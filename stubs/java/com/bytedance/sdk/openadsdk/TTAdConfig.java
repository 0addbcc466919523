package com.bytedance.sdk.openadsdk;

/**
 * STAND-IN for the vendor SDK, not the vendor's code: the settings that TTAdSdk.init takes.
 */
public final class TTAdConfig {
    String appId;
    String appName;
    int titleBarTheme;
    int[] directDownloadNetworkTypes = new int[0];

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder titleBarTheme(int theme) {
            config.titleBarTheme = theme;
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            config.directDownloadNetworkTypes = types;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
