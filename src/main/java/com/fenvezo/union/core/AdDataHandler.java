/*
 * Turns one raw ad JSON object into a click-info object and a buffer of impression URLs, and picks
 * which ads to show. fillAdInfo copies fields from the nested ad_appinfo object onto the ad
 * itself, builds clickInfo from the result, and refreshes impressionUrls. reportImpressions then
 * sends and empties that buffer, so the same instance carries state between the two calls.
 * selectAds is static and independent of that state.
 */
package com.fenvezo.union.core;

import android.content.Context;

import com.fenvezo.union.util.AdUtil;
import com.fenvezo.union.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告数据处理器：封装点击信息并上报曝光。
 */
public class AdDataHandler {

    /**
     * Replaced on every fillAdInfo call and emptied after a completed report; never left null by
     * the code here.
     */
    private JSONArray impressionUrls = new JSONArray();
    private JSONObject clickInfo = new JSONObject();

    /**
     * 从 ad_appinfo 中提取应用字段，并封装统一点击数据。
     */
    public void fillAdInfo(JSONObject ad) {
        // Values from ad_appinfo overwrite app_pkg, app_name and click_url only when non-empty, so
        // an empty pkgName keeps whatever app_pkg the ad already had.
        try {
            JSONObject appInfo = ad.optJSONObject("ad_appinfo");
            if (appInfo != null) {
                String appPackageName = AdUtil.optStringOrEmpty(appInfo, "pkgName");
                String appName = AdUtil.optStringOrEmpty(appInfo, "appName");
                AdUtil.optStringOrEmpty(appInfo, "iconUrl");
                String apkUrl = AdUtil.optStringOrEmpty(appInfo, "apkUrl");
                if (AdUtil.isNonEmpty(appPackageName)) {
                    ad.put("app_pkg", appPackageName);
                }
                if (AdUtil.isNonEmpty(appName)) {
                    ad.put("app_name", appName);
                }
                if (AdUtil.isNonEmpty(apkUrl)) {
                    ad.put("click_url", apkUrl);
                }
            }
            // Read after the overwrite above, so an apkUrl from ad_appinfo wins over the ad's own
            // click_url.
            clickInfo.put("url", ad.optString("click_url"));
            JSONArray tracking = ad.optJSONArray("ad_tracking");
            // isNull is true for both a missing key and a JSON null, so either one yields the
            // default (0 or ""). For the array fields, optJSONArray returns null when absent, and
            // putting null into an org.json object leaves that key out of extra.
            clickInfo.put("extra", new JSONObject()
                    .put("act", ad.isNull("interaction_type") ? 0 : ad.opt("interaction_type"))
                    .put("title", ad.isNull("app_name") ? "" : ad.optString("app_name"))
                    .put("pkg", ad.isNull("app_pkg") ? "" : ad.opt("app_pkg"))
                    .put("adid", ad.isNull("id") ? 0 : ad.opt("id"))
                    .put("landing_page", ad.isNull("landing_page") ? "" : ad.optString("landing_page"))
                    .put("ad_source", ad.optInt("ad_source"))
                    .put("durl", ad.optJSONArray("app_download"))
                    .put("iurl", ad.optJSONArray("app_install"))
                    .put("dsurl", ad.optJSONArray("app_download_start"))
                    .put("isurl", ad.optJSONArray("app_install_start"))
                    .put("cmurl", ad.optJSONArray("click_monitor_url"))
                    .put("aurl", ad.optJSONArray("app_open"))
                    .put("aurl1", ad.optJSONArray("app_active"))
                    .put("trackingObjs", tracking == null ? new JSONArray() : tracking)
            );
        } catch (JSONException e) {
            Logger.logException(e);
        }
        // Outside the try, so the buffer is refreshed even if a JSONException left clickInfo
        // partly built.
        impressionUrls = ad.optJSONArray("impression_log_url");
        if (impressionUrls == null) {
            impressionUrls = new JSONArray();
        }
    }

    public JSONObject getClickInfo() {
        return clickInfo;
    }

    public void setClickInfo(JSONObject clickInfo) {
        this.clickInfo = clickInfo;
    }

    public JSONArray getImpressionUrls() {
        return impressionUrls;
    }

    /**
     * 上报缓冲的曝光链接并清空。
     */
    public void reportImpressions(Context context) {
        // Each URL has its placeholders filled in before the GET. The buffer is cleared only after
        // the loop finishes, so an exception partway through keeps every URL for the next call.
        try {
            if (impressionUrls != null && impressionUrls.length() > 0) {
                for (int i = 0; i < impressionUrls.length(); i++) {
                    AdUtil.httpGetWithLog(context, AdUtil.replaceUrlPlaceholders(context, impressionUrls.optString(i)), true);
                }
                impressionUrls = new JSONArray();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Returns an empty array for null or empty input. For other sources without doubleClickActive,
     * it returns the very array passed in, not a copy.
     */
    public static JSONArray selectAds(Context context, JSONArray ads, int adSource, boolean doubleClickActive) {
        if (ads == null || ads.length() <= 0) {
            return new JSONArray();
        }
        JSONArray result = new JSONArray();
        // 类型 74 会过滤掉已安装应用的广告
        if (adSource != NativeAdResponse.NATIVEAD_SOURCE_YYB) {
            if (doubleClickActive) {
                // Math.random() is in [0,1), so the index is 0..length-1; for 3 ads, 0.99 * 3 =
                // 2.97 truncates to 2.
                JSONObject ad = ads.optJSONObject((int) (Math.random() * ads.length()));
                result.put(ad);
            } else {
                result = ads;
            }
        } else {
            JSONObject clickActiveObject;
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.optJSONObject(i);
                JSONObject nativeMaterial = ad.optJSONObject("native_material");
                JSONObject appInfo = ad.optJSONObject("ad_appinfo");
                // Looks for the package in ad_appinfo first and falls back to native_material's
                // app_pkg.
                String packageName = appInfo != null ? AdUtil.optStringOrEmpty(appInfo, "pkgName") : "";
                if (!AdUtil.isNonEmpty(packageName)) {
                    packageName = AdUtil.optStringOrEmpty(nativeMaterial, "app_pkg");
                }
                // An ad is kept when no package is known or the package is not installed.
                if (!AdUtil.isNonEmpty(packageName) || !AdUtil.isPackageInstalled(context, packageName)) {
                    result.put(ad);
                }
            }
            // Picks one random survivor; if the filter removed every ad, the result is empty.
            if (doubleClickActive) {
                JSONArray result1 = new JSONArray();
                if (result != null && result.length() > 0) {
                    clickActiveObject = result.optJSONObject((int) (Math.random() * result.length()));
                    result1.put(clickActiveObject);
                }
                result = result1;
            }
        }
        return result;
    }

}
