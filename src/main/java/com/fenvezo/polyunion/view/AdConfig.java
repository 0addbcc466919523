/*
 * Shared integer and string constants for the ad SDK: a manifest key for the app id, ad type
 * codes, tracking keys and labels, native interaction and interstitial style codes, network type
 * codes, refresh intervals, storage paths and material types. Nothing here holds state.
 * AdRequestConfig and InitSDKConfig take some of their defaults from these values, such as
 * AD_TYPE_SPLASH for the ad size and NETWORK_TYPE_3G for tt downloads.
 */
package com.fenvezo.polyunion.view;

public class AdConfig {

    public static final String APPID_MANIFEST = "FENVEZO_POLY_APPID";
    /**
     * The five ad type codes are consecutive integers, so each type is matched by exact value.
     * AdRequestConfig.Builder.AdSize stores whatever int it gets without checking it against
     * these.
     */
    public static final int AD_TYPE_BANNER = 20151018;
    public static final int AD_TYPE_SPLASH = 20151019;
    public static final int AD_TYPE_INTERSTITIAL = 20151020;
    public static final int AD_TYPE_REWARDVIDEO = 20151021;
    public static final int AD_TYPE_NATIVEINTERSTIAL = 20151022;

    public static final String TRACK_URL_IMEI = "imei_sub";
    public static final String TRACK_URL_MAC = "mac_sub";
    public static final String TRACK_URL_ANDROIDID = "androidid_sub";
    public static final String TRACK_URL_CHIPID = "chipid_sub";

    public static final int NATIVE_INTERACTION_TYPE_UNKNOWN = 0;    //默认类型
    public static final int NATIVE_INTERACTION_TYPE_LANDINGPAGE = 1;    //打开落地页
    public static final int NATIVE_INTERACTION_TYPE_DOWNLOAD = 2;    //开始下载
    public static final int NATIVE_INTERACTION_TYPE_CALL = 3;   //拨号

    public static final int REWARD_VIDEO_SCREEN_VERTICAL = 1;
    public static final int REWARD_VIDEO_SCREEN_HORIZONTAL = 2;

    /**
     * Network type codes run from 1 to 5. InitSDKConfig uses NETWORK_TYPE_3G, which is 4, as its
     * default list of allowed tt download networks.
     */
    public static final int NETWORK_TYPE_WIFI = 1;
    public static final int NETWORK_TYPE_UNKNONW = 2;
    public static final int NETWORK_TYPE_2G = 3;
    public static final int NETWORK_TYPE_3G = 4;
    public static final int NETWORK_TYPE_4G = 5;

    /**
     * Both intervals are in milliseconds: 30 * 1000 gives 30000 and 2 * 1000 gives 2000.
     */
    public static final int SWITCH_INTERVAL_NORMAL = 30 * 1000;
    public static final int SWITCH_INTERVAL = 2 * 1000;

    public static final String SDK_PARENT_PATH = "/fenvezo.sdk"; // sdk root path
    public static final String SDK_OTASPLASH_PATH = "/.fenvezo.ota.splashad";
    public static final String SDK_LOG_CONFIG_NAME = "fenvezo.config";

    //原生插屏广告样式
    public static final int NATIVE_INTERSTIALAD_TYPE1 = 1;
    /**
     * Style codes run from 1 to 6. AdRequestConfig starts with TYPE1, and its builder sets the
     * field from NativeInterstialAdType.getValue().
     */
    public static final int NATIVE_INTERSTIALAD_TYPE2 = 2;
    public static final int NATIVE_INTERSTIALAD_TYPE3 = 3;
    public static final int NATIVE_INTERSTIALAD_TYPE4 = 4;
    public static final int NATIVE_INTERSTIALAD_TYPE5 = 5;
    public static final int NATIVE_INTERSTIALAD_TYPE6 = 6;

    public static final String VIEWTRACK_URL_ID = "viewTrackUrl";
    public static final String CLICKTRACK_URL_ID = "clickTrackUrl";
    public static final String CLOSETRACK_URL_ID = "closeTrackUrl";
    public static final String ADREQTRACK_URL_ID = "adreqTrackUrl";
    public static final String HOMETRACK_URL_ID = "homequitTrackUrl";
    public static final String REALREQ_TRACK_URL_ID = "realreqTrackUrl";
    public static final String REALRES_TRACK_URL_ID = "realresTrackUrl";

    public static final String TRACKTYPE_REQ = "REQ";
    public static final String TRACKTYPE_RES = "RES";
    public static final String TRACKTYPE_ADREQ = "ADREQ";
    public static final String TRACKTYPE_VIEW = "VIEW";
    public static final String TRACKTYPE_CLOSE = "CLOSE";
    public static final String TRACKTYPE_CLICK = "CLICK";
    public static final String TRACKTYPE_HOMEQUIT = "HOMEQUIT";

    /**
     * Material types start at -1 for unknown, so an int field left at its default of 0 reads as
     * MATERIAL_TEXT, not as unknown.
     */
    public static final int MATERIAL_TYPE_UNKNOWN = -1;
    public static final int MATERIAL_TEXT = 0;
    public static final int MATERIAL_TYPE_IMAGE = 1;
    public static final int MATERIAL_TYPE_GIF = 2;
    public static final int MATERIAL_TYPE_VIDEO = 3;


}
