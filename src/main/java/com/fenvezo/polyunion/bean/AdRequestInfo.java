/*
 * Holds the identifiers of one ad request and turns a JSON array of per-source entries into at
 * most five DspAd items, each bound to an installed ad source. The constructor sends each entry
 * through createItem, skips duplicate slotIds and rejected entries, and attaches wifi and no_wifi
 * settings taken from an optional per-channel config object. Each DspAd records request, response
 * and show timestamps. On show, click, close, source response or source error it fetches a
 * tracking URL through ExecutorUtil.executeOnBackground and sends an AdReportUtil event, turning
 * the timestamps into millisecond differences. Base tracking URLs come lazily from TrackUrlBuilder
 * and are cached per item.
 */
package com.fenvezo.polyunion.bean;

import android.content.Context;

import com.fenvezo.polyunion.util.AdConstants;
import com.fenvezo.polyunion.util.AdReportUtil;
import com.fenvezo.polyunion.util.AdUtils;
import com.fenvezo.polyunion.util.ExecutorUtil;
import com.fenvezo.polyunion.util.TrackUrlBuilder;
import com.fenvezo.polyunion.view.AdView;
import com.fenvezo.polyunion.view.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdRequestInfo {

    private String appId;

    private String slotId;

    private String searchId = "";

    private int criteriaId;

    private int adType;

    private int state = 0;

    private String sdkVersion;

    private String extraInfo;

    /**
     * Stays null when the constructor gets a null or empty array; otherwise it holds between zero
     * and five accepted items.
     */
    private ArrayList<DspAd> items;

    /**
     * configJson maps a channel code, used as a string key, to an object with int fields wifi and
     * no_wifi; it may be null, in which case every item gets -1 for both.
     */
    public AdRequestInfo(String appId, String slotId, String searchId, int criteriaId, int adType,String extraInfo,
                         JSONArray array, JSONObject configJson) {
        this.appId = appId;
        this.slotId = slotId;
        this.searchId = searchId;
        this.criteriaId = criteriaId;
        this.adType = adType;
        // Read once per request and appended as sdk_ver to every tracking URL its items build.
        this.sdkVersion = AdView.getSDKVersion();

        // A null extraInfo is stored as "", so getExtraInfo and the tracking parameters built from
        // it get an empty string rather than null.
        if (extraInfo == null) {
            extraInfo = "";
        }
        this.extraInfo = extraInfo;
        //进行DspAd的解析构建
        if (array == null || array.length() <= 0) {
            // Returning here leaves items null rather than an empty list, so callers of getItems
            // must handle null.
            return;
        }
        ArrayList<DspAd> dspAds = new ArrayList<>();
        String separator = "";

        //开始校验item,最大5个, 同一个slotId去重, appId(华为除外)和slotId不能为空
        List<String> visitSlots = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            String slotKey = json.optString("slotId");
            // The slotId is recorded only after createItem accepts an entry. An entry that is
            // rejected therefore does not block a later valid entry with the same slotId, while a
            // second accepted slotId is skipped.
            if (visitSlots.contains(slotKey)) {
                continue;
            }
            // -1 means that no channel config was found. A config object that lacks the key still
            // yields 0, because optInt defaults to 0.
            int wifi = -1;
            int noWifi = -1;
            if (configJson != null) {
                // The channel is read as a string for the config lookup but as an int for
                // createItem. For example, channel 57 looks up configJson["57"].
                JSONObject channelConfig = configJson.optJSONObject(json.optString("channel"));
                if (channelConfig != null) {
                    wifi = channelConfig.optInt("wifi");
                    noWifi = channelConfig.optInt("no_wifi");
                }
            }

            // Any non-zero style or isApi value becomes true, and a missing key counts as 0, which
            // gives false.
            DspAd dspAd = createItem(this, json.optString("appId"), json.optString("slotId"), json.optInt("channel"),
                    json.optInt("style", 0) == 0 ? false : true, json.optInt("isApi", 0) == 0 ? false : true, wifi, noWifi);
            if (dspAd == null) {
                continue;
            }
            dspAds.add(dspAd);
            visitSlots.add(slotKey);
            // Caps accepted items at five. With seven valid entries that have distinct slotIds,
            // the first five are kept and the loop stops.
            if (dspAds.size() >= 5) {
                break;
            }
        }
        this.items = dspAds;
    }

    public String getSearchId() {
        return searchId;
    }

    public int getCriteriaId() {
        return criteriaId;
    }

    public int getAdType() {
        return adType;
    }

    public ArrayList<DspAd> getItems() {
        return items;
    }

    /**
     * Returns null, after logging, when no installed source matches, when appId is blank for any
     * source other than HUAWEI, or when slotId is blank. For example, channel 104 with an empty
     * appId is still accepted.
     */
    private DspAd createItem(AdRequestInfo parent, String appId, String slotId, int channel, boolean style, boolean api, int wifi, int noWifi) {
        AdSource adSource = null;
        // API items always map to FENVEZO whatever their channel code.
        if (api) {
            adSource = AdSource.FENVEZO;
        } else {
            // Yields null both for a code with no enum constant and for a platform whose SDK class
            // is not present.
            adSource = AdSource.getAdSourceByCode(channel);
        }
        if (adSource == null) {
            Log.d("Unsupported ad source: " + channel);
            return null;
        }
        if (!AdUtils.isNotBlank(appId) && adSource != AdSource.HUAWEI) {
            Log.d("Invalid dsp appId: " + appId);
            return null;
        }
        if (!AdUtils.isNotBlank(slotId)) {
            Log.d("Invalid dsp slotId: " + slotId);
            return null;
        }
        return new DspAd(parent, appId, slotId, channel, adSource, style, api, wifi, noWifi);
    }

    /**
     * Because DspAd is a non-static inner class, it reads the outer extraInfo and sdkVersion
     * directly. The parent passed by createItem is that same outer instance.
     */
    public class DspAd {

        private AdRequestInfo parent;

        private String appId;

        private String slotId;

        private int channel;

        private AdSource source;

        private boolean style;

        private boolean api;
        private int wifi;
        private int noWifi;

        private int errorCode = 0;

        //记录开始请求的startTime
        private long requestStartTime = 0;
        //记录返回结果的时间
        private long responseTime = 0;
        //记录展示的时间
        private long showTime = 0;

        /**
         * Cached base tracking URLs, null until a build succeeds. A blank build result is stored
         * as null, so the next report tries to build it again.
         */
        private String viewUrl;
        private String clickUrl;
        private String requestUrl;
        private String closeUrl;

        private DspAd(AdRequestInfo parent, String appId, String slotId, int channel, AdSource source, boolean style, boolean api, int wifi, int noWifi) {
            super();
            this.parent = parent;
            this.appId = appId;
            this.slotId = slotId;
            this.channel = channel;
            this.source = source;
            this.style = style;
            this.api = api;
            this.wifi = wifi;
            this.noWifi = noWifi;
        }


        /**
         * Must be called before the source request so that the response and error reports can
         * compute req_res_diff, sourcereqstart and resreqdifftime. Without it, those values are
         * left out or sent empty, because requestStartTime stays 0.
         */
        public void markRequestStart() {
            this.requestStartTime = System.currentTimeMillis();
        }

        /**
         * getAppKey and getSlotKey return the outer request's appId and slotId, not this item's
         * source ids, which getAppId and getSlotId give. These outer ids are the values passed to
         * buildRequestParams.
         */
        public String getAppKey() {
            return parent.appId;
        }

        public String getSlotKey() {
            return parent.slotId;
        }

        public int getErrorCode() {
            return this.errorCode;
        }

        public AdSource getSource() {
            return source;
        }

        public String getAppId() {
            return appId;
        }

        public String getSlotId() {
            return slotId;
        }

        public int getChannel() {
            return channel;
        }

        public int getCriteriaId() {
            return parent.getCriteriaId();
        }

        public int getAdType() {
            return parent.getAdType();
        }

        public String getSearchId() {
            return parent.getSearchId();
        }

        public boolean isApi() {
            return api;
        }

        public boolean isStyle() {
            return style;
        }

        public String getExtraInfo() {
            return extraInfo;
        }

        public int getWifi() {
            return wifi;
        }

        public int getNoWifi() {
            return noWifi;
        }

        public void reportShow(final Context context, JSONObject extData) {
            // Only the first show sets showTime, so repeated shows keep the first timestamp for
            // the later click and close differences.
            if (this.showTime == 0)
                this.showTime = System.currentTimeMillis();
            ExecutorUtil.executeOnBackground(new Runnable() {
                @Override
                public void run() {
                    sendViewReport(context);
                }
            });

            AdReportUtil.sendEventWithAdInfo(context, this, "AD_SHOW", null, extData);
        }

        private void sendViewReport(Context context) {
            String url = buildViewUrl(context);
            if (!AdUtils.isNotBlank(url)) {
                return;
            }
            Log.i("channel.setOtherDspAdImpression");
            // resviewdiff stays empty unless both the response and the show were recorded. For
            // example, a response at 1000 and a show at 1500 give 500. showadstart is the time the
            // report is built, not showTime.
            url += "&isreturnad=" + true +
                    "&errorcode=" + this.getErrorCode() +
                    "&criteriaId=" + parent.getCriteriaId() +
                    "&sdksearchid=" + parent.getSearchId() +
                    "&showadstart=" + System.currentTimeMillis() +
                    "&resviewdiff=" + (this.responseTime == 0 || this.showTime == 0 ? "" : showTime - this.responseTime) +
                    "&sdk_ver=" + sdkVersion;
            AdUtils.fetchAndLog("VIEW", url);
        }

        public void reportClick(final Context context, JSONObject extData) {
            ExecutorUtil.executeOnBackground(new Runnable() {
                @Override
                public void run() {
                    sendClickReport(context);
                }
            });

            // The value is -1 when the ad was never shown. The params map is created only for a
            // positive difference, so a click before any show, or in the same millisecond as the
            // show, sends null params.
            long showClickDiff = this.showTime == 0 ? -1 : (System.currentTimeMillis() - this.showTime);
            final Map<String, String> paramsMap = showClickDiff > 0 ? new HashMap<>() : null;
            if (showClickDiff > 0)
                paramsMap.put("show_click_diff", showClickDiff + "");

            AdReportUtil.sendEventWithAdInfo(context, this, "AD_CLICK", paramsMap, extData);
        }

        /**
         * Performs the URL fetch on the calling thread; reportClick reaches it through
         * ExecutorUtil.executeOnBackground.
         */
        public void sendClickReport(Context context) {
            String clickUrl = buildClickUrl(context);
            if (!AdUtils.isNotBlank(clickUrl))
                return;
            Log.i("channel.setOtherDspAdClick");
            clickUrl += "&isreturnad=" + true +
                    "&errorcode=" + this.getErrorCode() +
                    "&criteriaId=" + parent.getCriteriaId() +
                    "&sdksearchid=" + parent.getSearchId() +
                    "&showclickdiff=" + (this.showTime == 0 ? "" : (System.currentTimeMillis() - this.showTime)) +
                    "&sdk_ver=" + sdkVersion;
            AdUtils.fetchAndLog("CLICK", clickUrl);
        }

        public void reportSourceResponse(final Context context, final JSONObject extData) {
            // responseTime is set on the calling thread before the background task is queued, so a
            // reportShow that follows immediately can already use it for resviewdiff.
            this.responseTime = System.currentTimeMillis();
            ExecutorUtil.executeOnBackground(new Runnable() {
                @Override
                public void run() {
                    sendRequestReport(context, true, "");
                    Map<String, String> paramsMap = new HashMap<>();
                    // For example, a start at 2000 and a current time of 2350 give "350". If
                    // markRequestStart was never called the value is null and the key is left out.
                    final String reqResDiff = requestStartTime == 0 ? null : System.currentTimeMillis() - requestStartTime + "";

                    if (null != reqResDiff) {
                        paramsMap.put("req_res_diff", reqResDiff);
                    }
                    paramsMap.put("success", AdConstants.VALUE_TRUE);

                    AdReportUtil.sendEventWithAdInfo(context, DspAd.this, "AD_SOURCE_RESPONSE", paramsMap, extData);
                }
            });
        }

        /**
         * err and errorMsg are added only when they are non-null. channelError becomes sdkerror in
         * the request URL, and the event is sent with null extData.
         */
        public void reportSourceError(final Context context, final String err, final String errorMsg, final String channelError) {
            ExecutorUtil.executeOnBackground(new Runnable() {
                @Override
                public void run() {
                    sendRequestReport(context, false, channelError);
                    Map<String, String> paramsMap = new HashMap<>();
                    if (err != null) {
                        paramsMap.put("err_code", err);
                    }
                    if (errorMsg != null) {
                        paramsMap.put("err_msg", errorMsg);
                    }

                    final String reqResDiff = requestStartTime == 0 ? null : System.currentTimeMillis() - requestStartTime + "";
                    if (null != reqResDiff) {
                        paramsMap.put("req_res_diff", reqResDiff);
                    }
                    paramsMap.put("success", AdConstants.VALUE_FALSE);
                    AdReportUtil.sendEventWithAdInfo(context, DspAd.this, "AD_SOURCE_RESPONSE", paramsMap, null);
                }
            });
        }

        /**
         * Shared by the response and error paths, which differ in isReturnAd. A blank channelError
         * is reported as sdkerror=success.
         */
        private void sendRequestReport(Context context, boolean isReturnAd, String channelError) {
            String requestUrl = buildRequestUrl(context);
            if (!AdUtils.isNotBlank(requestUrl)) {
                return;
            }

            Log.i("channel.setOtherDspAdReturned");
            requestUrl += "&isreturnad=" + isReturnAd +
                    "&errorcode=" + this.getErrorCode() +
                    "&criteriaId=" + parent.getCriteriaId() +
                    "&sdkerror=" + (AdUtils.isNotBlank(channelError) ? channelError : "success") +
                    "&sdksearchid=" + parent.getSearchId() +
                    "&sourcereqstart=" + (this.requestStartTime == 0 ? "" : this.requestStartTime) +
                    "&resreqdifftime=" + (this.requestStartTime == 0 ? "" : (System.currentTimeMillis() - this.requestStartTime)) +
                    "&sdk_ver=" + sdkVersion;
            AdUtils.fetchAndLog("AREQ", requestUrl);
        }

        /**
         * This method and the two that follow are wrappers that fix the dislike message or the
         * isAuto flag and then delegate to reportCloseDetailed.
         */
        public void reportClose(final Context context, JSONObject extData) {
            reportCloseDetailed(context, extData,null,false);
        }

        /**
         * 处理广告关闭事件
         * @param isAuto 是否为自动关闭
         */
        public void reportCloseAuto(final Context context, JSONObject extData,boolean isAuto)
        {
            reportCloseDetailed(context, extData,null,isAuto);
        }

        public void reportCloseDislike(final Context context, JSONObject extData,String dislikeMessage) {
            reportCloseDetailed(context, extData,dislikeMessage,false);
        }

        public void reportCloseDetailed(final Context context, JSONObject extData,String dislikeMessage,boolean isAuto) {
            ExecutorUtil.executeOnBackground(new Runnable() {
                @Override
                public void run() {
                    sendCloseReport(context, extraInfo);
                }
            });
            Map<String, String> paramsMap = new HashMap<>();
            // show_close_diff is added only for a non-automatic close that comes after a show with
            // a positive difference. dislike is added only when it is non-blank, and isauto is
            // always set.
            long showCloseDiff = this.showTime == 0 ? -1 : (System.currentTimeMillis() - this.showTime);
            if(!isAuto) {
                if (showCloseDiff > 0)
                    paramsMap.put("show_close_diff", showCloseDiff + "");
            }

            if(AdUtils.isNotBlank(dislikeMessage))
            {
                paramsMap.put("dislike",dislikeMessage);
            }
            paramsMap.put("isauto",isAuto?AdConstants.VALUE_TRUE:AdConstants.VALUE_FALSE);
            AdReportUtil.sendEventWithAdInfo(context, this, "AD_CLOSE", paramsMap, extData);
        }

        /**
         * showclosediff is empty when no show was recorded. isreturnad carries a fixed text value
         * here instead of a boolean.
         */
        public void sendCloseReport(Context context, String extraInfo) {
            String closeUrl = buildCloseUrl(context);
            if (!AdUtils.isNotBlank(closeUrl))
                return;
            Log.i("channel.setOtherDspAdClose");
            closeUrl += "&isreturnad=is_return_sub" +
                    "&errorcode=" + this.getErrorCode() +
                    "&criteriaId=" + parent.getCriteriaId() +
                    "&sdksearchid=" + parent.getSearchId() +
                    "&showclosediff=" + (this.showTime == 0 ? "" : (System.currentTimeMillis() - this.showTime)) +
                    "&sdk_ver=" + sdkVersion;
            AdUtils.fetchAndLog("CLOSE", closeUrl);
        }

        /**
         * The base URL is cached, but the request parameters from buildRequestParams are appended
         * fresh on each call. Returns null when there is no base URL, and sendViewReport then does
         * nothing.
         */
        private String buildViewUrl(Context context) {
            if (this.viewUrl == null) {
                String url = TrackUrlBuilder.buildOutTrackUrl("VIEW", this);
                this.viewUrl = AdUtils.isNotBlank(url) ? url : null;
            }
            if (this.viewUrl != null) {
                return this.viewUrl + TrackUrlBuilder.buildRequestParams(context, this.getAppKey(), this.getSlotKey(), this.getExtraInfo());
            } else {
                return null;
            }
        }

        /**
         * Uses the same caching pattern as buildViewUrl, with tracking type CLICK.
         */
        private String buildClickUrl(Context context) {
            if (this.clickUrl == null) {
                String url = TrackUrlBuilder.buildOutTrackUrl("CLICK", this);
                this.clickUrl = AdUtils.isNotBlank(url) ? url : null;
            }
            if (this.clickUrl != null) {
                return this.clickUrl + TrackUrlBuilder.buildRequestParams(context, this.getAppKey(), this.getSlotKey(), this.getExtraInfo());
            } else {
                return null;
            }
        }

        /**
         * Uses the same caching pattern, with tracking type ADREQ, for the request report sent on
         * source response or error.
         */
        private String buildRequestUrl(Context context) {
            if (this.requestUrl == null) {
                String url = TrackUrlBuilder.buildOutTrackUrl("ADREQ", this);
                this.requestUrl = AdUtils.isNotBlank(url) ? url : null;
            }
            if (this.requestUrl != null) {
                return this.requestUrl + TrackUrlBuilder.buildRequestParams(context, this.getAppKey(), this.getSlotKey(), this.getExtraInfo());
            } else {
                return null;
            }
        }

        /**
         * Uses the same caching pattern, with tracking type CLOSE.
         */
        private String buildCloseUrl(Context context) {
            if (this.closeUrl == null) {
                String url = TrackUrlBuilder.buildOutTrackUrl("CLOSE", this);
                this.closeUrl = AdUtils.isNotBlank(url) ? url : null;
            }
            if (this.closeUrl != null) {
                return this.closeUrl + TrackUrlBuilder.buildRequestParams(context, this.getAppKey(), this.getSlotKey(), this.getExtraInfo());
            } else {
                return null;
            }
        }
    }
}
