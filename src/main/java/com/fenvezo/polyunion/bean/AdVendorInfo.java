package com.fenvezo.polyunion.bean;

/**
 * App identity and channel for the vendor.
 */
public class AdVendorInfo {

    private String appId = "";
    private String appKey = "";
    private String appVersion = "";
    //默认的渠道
    private String channel = "FenveZo";

    /**
     * Passed values replace the defaults, even when null, so the FenveZo channel only holds until
     * construction.
     */
    public AdVendorInfo(String appId, String appKey, String appVersion, String channel) {
        this.appId = appId;
        this.appKey = appKey;
        this.appVersion = appVersion;
        this.channel = channel;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getChannel() {
        return channel;
    }
}
