/*
 * Entry point for loading native ads for one app and ad slot. The constructors only store
 * settings. The loader that does the work is built in setListener, so that call must come before
 * any loading, and onDestroyAd releases the loader.
 */
package com.fenvezo.union;

import android.content.Context;

public final class NativeAds {
    private Context context;
    private String slotId;
    private String appId;
    private NativeAdsListener listener;
    private int adType = 1;
    private NativeAdLoader2 loader;
    String extra = "";

    public NativeAds(Context context, String appId, String slotId, int adType) {
        this(context,appId,slotId,adType,"");
    }
    public NativeAds(Context context, String appId, String slotId, int adType,String extra) {
        this.context = context;
        this.appId = appId;
        this.slotId = slotId;
        this.adType = adType;
        this.extra = extra;
    }

    /**
     * 必须实现
     */
    public void setListener(NativeAdsListener listener) {
        this.listener = listener;
        // Each call builds a new loader from the current settings and the given listener.
        loader = new NativeAdLoader2(context,this,appId,slotId,listener,adType,extra);
    }

    /**
     * 按广告位设置广告尺寸
     */
    public void setAdSize(int width, int height) {
        // A static call keyed by the slot ID, so it does not depend on setListener having been
        // called.
        NativeAdLoader2.setAdSize(slotId,width,height);
    }



    /**
     * 页面结束时候调用
     */
    public void onDestroyAd() {
        if (loader != null) {
            // Clearing the reference makes a second call do nothing.
            loader.onDestroy();
            loader = null;
        }
    }
}
