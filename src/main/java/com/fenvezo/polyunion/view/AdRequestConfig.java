/*
 * Holds the per-request ad settings, which are filled in through the nested Builder and read back
 * by getters. The constructor is private, so Builder is the only way to get an instance. Each
 * Builder creates one config up front, its setters write straight into it, and build() hands back
 * that same object, so calls made on the builder afterwards still change it. A few setters check
 * ranges and keep the old value when a number falls outside them. Some getters adjust values when
 * read, such as a request count below 1 or a null package name.
 */
package com.fenvezo.polyunion.view;

import android.widget.RelativeLayout;

import com.fenvezo.polyunion.bean.AdSource;
import com.fenvezo.polyunion.util.NativeInterstialAdType;
import com.fenvezo.polyunion.util.AdUtils;
import com.baidu.mobad.feeds.RequestParameters;
import com.sogou.feedads.api.ExtraDatas;

import java.util.ArrayList;

/**
 * 加载广告时的配置类
 */
public class AdRequestConfig {

    private int requestAdCount = 1; //一次请求的广告数量
    private int widthDp; // 广告容器宽 dp
    private int heightDp;  // 广告容器高 dp
    private int widthPX;   // 广告容器宽 px
    private int heightPX; //  广告容器高 px
    private VideoAutoPlayPolicy videoAutoPlayPolicy = VideoAutoPlayPolicy.ALWAYS; //视频自动播放策略
    private String realPkg = "";
    private String slotId = ""; // 广告位Id
    private String extraInfo = "";
    /**
     * These three fields stay null until setDefAdSourceParam receives non-blank values, and
     * isDefAdSourceParamValid requires all of them.
     */
    private String defThirdAppId = null;
    private String defThirdSlotId = null;
    private AdSource defAdSource = null;
    private boolean tryOtherSources = true;
    private boolean videoVoiceOn = false;
    /**
     * Defaults to 5000 ms. requestTimeOutMillis replaces it without any range check.
     */
    private long requestTimeout = 5 * 1000;  //请求超时时间
    private boolean confirmDownloadNoWifi = true; //没Wifi的时候弹框确认
    private int adSize = AdConfig.AD_TYPE_SPLASH;
    private boolean floatWindowAd;
    private RelativeLayout splashContainer;
    private int bannerInterval = 0;     //banner的间隔，只能是0或者30-120之间，默认不刷新
    /**
     * The three splash timeouts default to 3600 ms, which lies inside every range their setters
     * accept, so a rejected setter call still leaves a usable value.
     */
    private long gdtSplashTimeoutMillis = 3600;     //广点通开屏请求的超时时间
    private long toutiaoSplashTimeoutMillis = 3600;     //头条开屏请求的超时时间
    private long sougouSplashTimeoutMillis = 3600;     //搜狗开屏请求的超时时间，范围为2000~5000ms

    private ArrayList<Integer> sougouAdTemplates; //搜狗的广告模板
    private ExtraDatas sougouExtraDatas;    //搜狗的信息流

    private int nativeInterstialAdShowType = AdConfig.NATIVE_INTERSTIALAD_TYPE1; //原生插屏广告的样式
    private int countdownTime = 5;   //倒计时的时间
    private boolean showCountdown; //原生插屏是否显示倒计时按钮

    private boolean adDetailPageEnabled = true;
    /**
     * 百度的 info-flow 广告原始请求参数
     */
    private RequestParameters baiduNativeRequestParameters;

    /**
     * 京东广告的宽高比
     */
    private float jdAdAspectRatio = -1;

    public int getNativeInterstialAdShowType() {
        return nativeInterstialAdShowType;
    }

    public int getCountdownTime() {
        return countdownTime;
    }

    public boolean isShowCountdown() {
        return showCountdown;
    }

    public ExtraDatas getSougouExtraDatas() {
        return sougouExtraDatas;
    }

    public ArrayList<Integer> getSougouAdTemplates() {
        return sougouAdTemplates;
    }

    public long getSougouSplashTimeoutMillis() {
        return sougouSplashTimeoutMillis;
    }

    public long getGdtSplashTimeoutMillis() {
        return gdtSplashTimeoutMillis;
    }

    /**
     * Cast from the stored long. Every value the setter accepts fits in an int, as does the 3600
     * default.
     */
    public int getToutiaoSplashTimeoutMillis() {
        return (int) toutiaoSplashTimeoutMillis;
    }

    public RelativeLayout getSplashContainer() {
        return splashContainer;
    }

    public int getBannerInterval() {
        return bannerInterval;
    }

    public boolean isFloatWindowAd() {
        return floatWindowAd;
    }

    /**
     * 获取请求广告数量， 数量不能小于1
     *
     * @return
     */
    public int getRequestAdCount() {
        // Example: a builder given requestCount(0) or requestCount(-3) still yields 1 here, while
        // the field keeps the raw value.
        return requestAdCount < 1 ? 1 : requestAdCount;
    }

    public int getWidthDp() {
        return widthDp;
    }

    public int getHeightDp() {
        return heightDp;
    }

    public int getWidthPX() {
        return widthPX;
    }

    public int getHeightPX() {
        return heightPX;
    }

    public VideoAutoPlayPolicy getVideoAutoPlayPolicy() {
        return videoAutoPlayPolicy;
    }

    public String getRealPkg() {
        // Falls back to an empty string when otaRealPkg was given null, so callers can use the
        // result without a null check.
        return realPkg == null ? "" : realPkg;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getDefThirdAppId() {
        return defThirdAppId;
    }

    public String getDefThirdSlotId() {
        return defThirdSlotId;
    }

    public AdSource getDefAdSource() {
        return defAdSource;
    }

    public boolean isTryOtherSource() {
        return tryOtherSources;
    }


    public boolean isVideoVoiceOn() {
        return videoVoiceOn;
    }


    public long getRequestTimeout() {
        return requestTimeout;
    }


    public boolean confirmDownloadWhenNoWifi() {
        return confirmDownloadNoWifi;
    }

    public boolean isAdDetailPageEnabled() {
        return adDetailPageEnabled;
    }

    /**
     * Private, so instances come only from Builder.
     */
    private AdRequestConfig() {

    }

    public int getAdSize() {
        return adSize;
    }

    public RequestParameters getBaiduNativeRequestParameters() {
        return baiduNativeRequestParameters;
    }

    public float getJDAdAspectRatio() {
        return jdAdAspectRatio;
    }

    public static class Builder {

        private AdRequestConfig config;

        /**
         * The config is created here, once per builder, and every setter below writes into it.
         */
        public Builder() {
            this.config = new AdRequestConfig();
        }

        public Builder requestCount(int count) {
            this.config.requestAdCount = count;
            return this;
        }

        /**
         * 设置广告容器的宽，单位是dp
         *
         * @param width
         * @return
         */
        public Builder widthDp(int width) {
            this.config.widthDp = width;
            return this;
        }

        /**
         * 设置广告容器的高，单位是dp
         *
         * @param height
         * @return
         */
        public Builder heightDp(int height) {
            this.config.heightDp = height;
            return this;
        }

        /**
         * 设置广告容器的宽，单位是px
         *
         * @param width
         * @return
         */
        public Builder widthPX(int width) {
            this.config.widthPX = width;
            return this;
        }

        /**
         * 设置广告容器的高，单位是px
         *
         * @param height
         * @return
         */
        public Builder heightPX(int height) {
            this.config.heightPX = height;
            return this;
        }

        public Builder videoAutoPlayPolicy(VideoAutoPlayPolicy policy) {
            this.config.videoAutoPlayPolicy = policy;
            return this;
        }

        /**
         * 设置广告位Id
         *
         * @param slotId
         * @return
         */
        public Builder slotId(String slotId) {
            this.config.slotId = slotId;
            return this;
        }

        /**
         * Each argument overwrites its field only when it is non-blank or non-null. A blank id or
         * a null source leaves the earlier value in place, so this method cannot clear these
         * fields back to null.
         */
        public Builder setDefAdSourceParam(String thirdAppId, String thirdSlotId, AdSource adSource) {
            if (AdUtils.isNotBlank(thirdAppId))
                this.config.defThirdAppId = thirdAppId;

            if (AdUtils.isNotBlank(thirdSlotId))
                this.config.defThirdSlotId = thirdSlotId;

            if (adSource != null)
                this.config.defAdSource = adSource;

            return this;
        }

        public Builder otaRealPkg(String realPkg) {
            this.config.realPkg = realPkg;
            return this;
        }

        public Builder tryOtherSources(boolean tryOtherSources) {
            this.config.tryOtherSources = tryOtherSources;
            return this;
        }

        public Builder requestTimeOutMillis(long ms) {
            this.config.requestTimeout = ms;
            return this;
        }

        public Builder isVideoVoiceOn(boolean isVideoVoiceOn) {
            this.config.videoVoiceOn = isVideoVoiceOn;
            return this;
        }

        public Builder showConfirmDownloadNoWifi(boolean showConfirmDownloadNoWifi) {
            this.config.confirmDownloadNoWifi = showConfirmDownloadNoWifi;
            return this;
        }

        public Builder isFloatWindowAd(boolean isFloatWindowAd){
            this.config.floatWindowAd = isFloatWindowAd;
            return this;
        }

        public Builder splashContainer(RelativeLayout layout){
            this.config.splashContainer = layout;
            return this;
        }

        public Builder bannerInterval(int time){
            // Values other than 0 or 30 to 120 are dropped silently, with no log. For example,
            // bannerInterval(20) leaves the previous value (0 by default), while
            // bannerInterval(60) stores 60.
            if (time == 0 || (time >= 30 && time <=120)) {
                this.config.bannerInterval = time;
            }
            return this;
        }

        public Builder gdtSplashTimeoutMillis(int timeoutMillis){
            // Out-of-range values are logged and ignored. For example,
            // gdtSplashTimeoutMillis(2500) keeps 3600, while 4000 replaces it. The Toutiao setter
            // below follows the same 3000 to 5000 rule.
            if (timeoutMillis >= 3000 && timeoutMillis <=5000) {
                this.config.gdtSplashTimeoutMillis = timeoutMillis;
            }else{
                Log.e("gdtSplashTimeoutMillis只接受3000~5000");
            }
            return this;
        }

        public Builder toutiaoSplashTimeoutMillis(int timeoutMillis){
            if (timeoutMillis >= 3000 && timeoutMillis <=5000) {
                this.config.toutiaoSplashTimeoutMillis = timeoutMillis;
            }else{
                Log.e("toutiaoSplashTimeoutMillis只接受3000~5000");
            }
            return this;
        }

        public Builder sougouSplashTimeoutMillis(int millis){
            // The lower bound here is wider than for the other two splash setters: 2000 is
            // accepted here but would be rejected by the GDT and Toutiao setters.
            if (millis >= 2000 && millis <=5000) {
                this.config.sougouSplashTimeoutMillis = millis;
            }else{
                Log.e("sougouSplashTimeoutMillis只接受2000~5000");
            }
            return this;
        }

        public Builder addSougouAdTemplate(int template){
            // The list is created on the first add, so getSougouAdTemplates returns null until a
            // template is added. Duplicates are kept, in call order.
            if (config.sougouAdTemplates == null){
                config.sougouAdTemplates = new ArrayList<>();
            }
            config.sougouAdTemplates.add(template);
            return this;
        }

        public Builder setSougouExtraDatas(ExtraDatas sougouExtraDatas){
            config.sougouExtraDatas = sougouExtraDatas;
            return this;
        }


        /**
         * Stored without checking it against the AdConfig.AD_TYPE_* codes. Before this call the
         * value is AD_TYPE_SPLASH.
         */
        public Builder AdSize(int adSize) {
            this.config.adSize = adSize;
            return this;
        }

        public Builder setShowCountdown(boolean showCountdown){
            this.config.showCountdown = showCountdown;
            return this;
        }

        public Builder setCountdownTime(int second){
            // Stored unchecked. The field starts at 5.
            this.config.countdownTime = second;
            return this;
        }

        public Builder setNativeInterstialAdShowType(NativeInterstialAdType type){
            // Reads the int code from the enum, so a null type throws NullPointerException here.
            this.config.nativeInterstialAdShowType = type.getValue();
            return this;
        }

        public Builder setEnableDetailPage(boolean enable) {
            this.config.adDetailPageEnabled = enable;
            return this;
        }

        public Builder setBaiduNativeRequestParameters(RequestParameters rp) {
            this.config.baiduNativeRequestParameters = rp;
            return this;
        }

        public Builder setJDAdAspectRatio(float aspectRatio) {
            // The field starts at -1 and keeps that value unless this is called. No range check is
            // made.
            this.config.jdAdAspectRatio = aspectRatio;
            return this;
        }

        public AdRequestConfig build() {
            // Returns the builder's own instance, not a copy, so a second build() returns the same
            // object.
            return this.config;
        }
    }

    public boolean isDefAdSourceParamValid() {
        // True only when both third-party ids are non-blank, a source is set and AdSource reports
        // it as installed. The checks run in that order and stop at the first failure, so
        // isAdSourceInstalled is never called on a null source.
        return AdUtils.isNotBlank(defThirdAppId)
                && AdUtils.isNotBlank(defThirdSlotId)
                && null != defAdSource
                && defAdSource.isAdSourceInstalled();
    }

    /**
     * ALWAYS is the default set on the field above. Only WIFI and ALWAYS carry notes.
     */
    public enum VideoAutoPlayPolicy {
        WIFI,//仅wifi下自动播放
        ALWAYS,//总是自动播放
        NEVER,
    }


}
