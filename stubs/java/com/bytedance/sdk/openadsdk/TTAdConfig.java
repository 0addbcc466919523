package com.bytedance.sdk.openadsdk;

/**
 * STAND-IN for the vendor SDK, not the vendor's code: the settings that TTAdSdk.init takes. The
 * stand-in needs none of them.
 */
public final class TTAdConfig {
    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
