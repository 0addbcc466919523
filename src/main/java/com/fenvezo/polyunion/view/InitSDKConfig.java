/*
 * Holds the settings used to initialize the SDK: the app id, the tt and ks app names, the tt
 * loading page theme and download networks, reward video orientation, log and debug switches,
 * client and channel ids, API direct-download networks and an OaidProvider. Like AdRequestConfig,
 * it has a private constructor and a nested Builder whose setters write into one instance, which
 * build() returns as is. Getters hand back the stored values directly, including the network type
 * arrays.
 */
package com.fenvezo.polyunion.view;

import com.fenvezo.polyunion.FenveZoPolyConstant;
import com.fenvezo.union.OaidProvider;

public class InitSDKConfig {

    private String appId                    = "";
    private String ttAppName                = "";
    private String ksAppName                = "";
    private int ttAdLoadingPageTheme        = 0;
    /**
     * Toutiao download networks default to {NETWORK_TYPE_3G}. This uses AdConfig codes, whereas
     * the API default below uses FenveZoPolyConstant.
     */
    private int[] ttAllowedNetworkTypes = {AdConfig.NETWORK_TYPE_3G};
    /**
     * Defaults to AdConfig.REWARD_VIDEO_SCREEN_VERTICAL, which is 1. The builder stores any int
     * without checking it against the two AdConfig orientation codes.
     */
    private int rewardVideoScreenDirection  = AdConfig.REWARD_VIDEO_SCREEN_VERTICAL;
    private boolean logSwitchOn             = false;
    private boolean showSGNotifyDownLoadStatus = false;
    private boolean debug                   = false;
    /**
     * clientId and channelId stay null unless set, unlike the string fields above, which start
     * empty.
     */
    private String clientId;
    private String channelId;
    private int[] apiDirectDownloadNetworkTypes = {FenveZoPolyConstant.NETWORK_TYPE_WIFI};

    private OaidProvider oaidProvider;
    private InitSDKConfig()
    {
        // The provider starts null and stays null unless setOaidProvider is called, so
        // getOaidProvider can return null.
        this.oaidProvider = null;
    }

    public boolean isShowSGNotifyDownLoadStatus() {
        return showSGNotifyDownLoadStatus;
    }

    public boolean isLogSwitchOn() {
        return logSwitchOn;
    }

    public String getAppId() {
        return appId;
    }

    public String getTtAppName() {
        return ttAppName;
    }

    public String getKsAppName() {
        return ksAppName;
    }

    public int getTtAdLoadingPageTheme() {
        return ttAdLoadingPageTheme;
    }

    public int[] getTtAllowedNetworkTypes() {
        // Returns the stored array itself, so changes made to the result show up in the config.
        return ttAllowedNetworkTypes;
    }

    public int getRewardVideoScreenDirection() {
        return rewardVideoScreenDirection;
    }

    public String getClientId() {
        return clientId;
    }

    public String getChannelId() {
        return channelId;
    }

    public boolean isDebug() {
        return debug;
    }

    public int[] getAPIDirectDownloadNetworkTypes() {
        return apiDirectDownloadNetworkTypes;
    }



    public OaidProvider getOaidProvider()
    {
        return oaidProvider;
    }

    public static class Builder{

        private InitSDKConfig config;

        public Builder() {
            // One config per builder. Every setter below writes into it.
            this.config = new InitSDKConfig();
        }

        public Builder AppId(String appId){
            this.config.appId = appId;
            return this;
        }

        public Builder TTAppName(String appName){
            this.config.ttAppName = appName;
            return this;
        }

        public Builder KSAppName(String appName){
            this.config.ksAppName = appName;
            return this;
        }

        public Builder TTAdLoadingPageTheme(int ttAdLoadingPageTheme){
            this.config.ttAdLoadingPageTheme = ttAdLoadingPageTheme;
            return this;
        }

        public Builder TTAllowDownloadNetworkTypes(int ... ttAllowDownloadNetworkTypes){
            // Varargs are stored as the array Java builds for the call.
            // TTAllowDownloadNetworkTypes() with no arguments stores an empty array in place of
            // the NETWORK_TYPE_3G default, and an array passed in is kept by reference.
            this.config.ttAllowedNetworkTypes = ttAllowDownloadNetworkTypes;
            return this;
        }

        public Builder RewardVideoScreenDirection(int rewardVideoScreenDirection){
            this.config.rewardVideoScreenDirection = rewardVideoScreenDirection;
            return this;
        }

        public Builder LogSwitch(boolean openLog){
            this.config.logSwitchOn = openLog;
            return this;
        }

        public Builder ShowSGNotifyDownLoadStatus(boolean show){
            this.config.showSGNotifyDownLoadStatus = show;
            return this;
        }

        public Builder setClientId(String clientId){
            this.config.clientId = clientId;
            return this;
        }

        public Builder setChannel(String channelId){
            this.config.channelId = channelId;
            return this;
        }

        public Builder setOaidProvider(OaidProvider oaidProvider){
            this.config.oaidProvider = oaidProvider;
            return this;
        }

        public Builder debug(boolean debug){
            config.debug = debug;
            return this;
        }

        public Builder setAPIDirectDownloadNetworkTypes(int ... networkTypes){
            // Same varargs rule as TTAllowDownloadNetworkTypes: calling it with no arguments
            // stores an empty array in place of the WIFI default.
            this.config.apiDirectDownloadNetworkTypes = networkTypes;
            return this;
        }

        public InitSDKConfig build(){

            // Returns the builder's own instance, not a copy.
            return this.config;
        }
    }

}
