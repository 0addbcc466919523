/*
 * Lists the ad platforms with the numeric codes used in request JSON and a lowercase name.
 * getAdSourceByCode maps a code to a constant only when that platform's SDK is present.
 * isAdSourceInstalled checks this by referencing an SDK class and caching the answer on the
 * constant.
 */
package com.fenvezo.polyunion.bean;

import com.fenvezo.union.AdView;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.huawei.hms.ads.HwAds;
import com.jd.ad.sdk.JadYunSdk;
import com.kwad.sdk.api.KsAdSDK;
import com.qq.e.comm.managers.GDTADManager;
import com.sogou.feedads.api.AdClient;

/**
 * 广告渠道平台
 */
public enum AdSource {

    /**
     * Code 0. AdRequestInfo.createItem also assigns this source to every API item whatever its
     * channel.
     */
    FENVEZO(0,"fenvezo"),

    /**
     * 百度
     */
    BAIDU(32,"baidu"),

    /**
     * 广点通
     */
    GDT(34,"gdt"),

    /**
     * 搜狗
     */
    SOUGOU(35,"sougou"),

    /**
     * 字节
     */
    TOUTIAO(57,"toutiao"),

    /**
     * 快手
     */
    KUAISHOU(85,"kuaishou"),

    /**
     * 华为
     */
    HUAWEI(104,"huawei"),

    /**
     * 京准通
     */
    JD(105,"jingdong"),
    ;

    private final int code;

    private final String name;

    /**
     * Null until the first check. After that the answer is fixed for the life of the process,
     * because enum constants are shared singletons.
     */
    private Boolean installed = null;

    AdSource(int code,String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Compares only the raw code and does not check whether the SDK is installed.
     */
    public static boolean isAdSource(int configCode,AdSource adSource){
       return configCode==adSource.code;
    }

    /**
     * A linear scan that returns null for an unknown code and also for a known code whose SDK is
     * missing.
     */
    public static AdSource getAdSourceByCode(int code) {
        for (AdSource adSource : AdSource.values()) {
            if (code == adSource.code && adSource.isAdSourceInstalled()) {
                return adSource;
            }
        }
        return null;
    }

    public boolean isAdSourceInstalled(){
        try {
            if(installed==null){
                // Referencing a class literal whose class cannot be loaded throws
                // NoClassDefFoundError, so each case works as a presence probe for one SDK.
                switch (this){
                    case FENVEZO:
                        installed = (AdView.class!=null);
                        break;
                    case BAIDU:
                        installed = (com.baidu.mobads.AdView.class!=null);
                        break;
                    case GDT:
                        installed = (GDTADManager.class!=null);
                        break;
                    case SOUGOU:
                        installed = (AdClient.class!=null);
                        break;
                    case TOUTIAO:
                       installed = (TTAdSdk.class!=null);
                        break;
                    case KUAISHOU:
                        installed = (KsAdSDK.class!=null);
                        break;
                    case JD:
                        installed = (JadYunSdk.class!=null);
                        break;
                    case HUAWEI:
                        installed = (HwAds.class!=null);
                        break;
                    default:
                        installed=false;
                         break;
                }
            }
        }catch (Throwable e){
            // Any Throwable, including NoClassDefFoundError, records the platform as not
            // installed, and that result is cached as well.
            installed=false;
        }
        return installed==null?false:installed;
    }
}
