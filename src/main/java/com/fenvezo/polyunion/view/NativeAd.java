/*
 * Runs one native ad request across a list of third-party vendor ads. setListener starts
 * prepareAd, which arms a timeout and fetches the vendor list through AdUtils.requestDspInfo. The
 * vendors are then tried one at a time on the main thread: requestDsp tries the head of the list,
 * and requestNextDsp drops a failed head and moves on. The flags requestValid, timedOut and
 * destroyed stop further attempts. Each attempt's outcome accumulates in channelResults, which
 * sendResMonitor reports both as a route string in a "RES" tracking URL and as a JSON array
 * through AdReportUtil. Failures reach listener.onAdFailed on the main thread.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.fenvezo.polyunion.bean.AdRequestInfo;
import com.fenvezo.polyunion.bean.AdVendorInfo;
import com.fenvezo.polyunion.listener.DspInfoBack;
import com.fenvezo.polyunion.listener.NativeAdsListener;
import com.fenvezo.polyunion.util.AdConstants;
import com.fenvezo.polyunion.util.AdReportUtil;
import com.fenvezo.polyunion.util.AdSdkInitializer;
import com.fenvezo.polyunion.util.AdUtils;
import com.fenvezo.polyunion.util.ExecutorUtil;
import com.fenvezo.polyunion.util.PolyConfig;
import com.fenvezo.polyunion.util.TrackUrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeAd {

    /**
     * Bound to the main looper and used only to post the request timeout; handleMessage adds no
     * behaviour.
     */
    MainHandler handler = new MainHandler(Looper.getMainLooper());

    private String appId;
    private String slotId;
    private AdRequestConfig config;

    Context context;

    NativeAdsListener listener;
    NativeAdRequester dspRequest;

    /**
     * Cleared by the timeout, by an empty or failed config response, by onDestroy and by
     * stopAdRequest. requestDsp checks it before each vendor attempt.
     */
    AtomicBoolean requestValid = new AtomicBoolean(true);
    boolean destroyed = false;
    /**
     * Set only by the timeout runnable; requestDsp tests it before requestValid so that a timeout
     * is reported as its own case.
     */
    boolean timedOut = false;

    //sdk api result
    private int criteriaId = -99;
    private String searchId = "";
    private int dspCode = 0;
    //monitor url
    String reqUrl = "";
    String reqMonitorUrl = "";
    String resMonitorUrl = "";

    /**
     * Ordered route of attempts. Each entry's appVersion field carries the outcome text (the
     * failure message or "success"), not a version.
     */
    ArrayList<AdVendorInfo> channelResults;
    AdVendorInfo currentResult;

    ArrayList<AdRequestInfo.DspAd> adList;
    AdRequestInfo.DspAd currentAd;

    String realPkg = "";

    /**
     * -1 here, and null for dspStartTime, mean not measured; sendResMonitor writes an empty value
     * for them.
     */
    long configStart = -1;
    long httpDuration = -1; //config接口调用时间
    private long dspCallbackTime = -1;  //config接口调用结束时间
    private long preConfigTime = -1;//调用config接口之前所用的时间
    private long callAdStart = -1;//开始调用prepareAd的时间
    private long configGetTime = -1;//config请求开始到回调所用的时间
    /**
     * Set only on the first vendor attempt, so retries on later vendors keep the original start
     * time.
     */
    private Long dspStartTime = null;//开始调用第三方广告平台的时间

    private static class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * 获取广告事件监听器
     */
    NativeAdsListener getListener() {
        return this.listener;
    }

    /**
     * 设置广告事件监听器
     *
     * @param listener 广告事件监听器
     */
    public void setListener(@NonNull NativeAdsListener listener) {
        // Only the first non-null listener is accepted; later calls are ignored, so this path runs
        // prepareAd at most once.
        if (listener == null || this.listener != null) {
            return;
        }
        this.listener = listener;
        prepareAd();
    }

    public NativeAd(@NonNull Context context, @NonNull AdRequestConfig config) {
        this.context = context;
        this.config = config;
        this.appId = PolyConfig.getAppId();
        this.slotId = this.config.getSlotId();
        this.realPkg = config.getRealPkg();
    }

    protected void prepareAd() {

        callAdStart = System.currentTimeMillis();

        // A blank app id fails before the timeout is armed or any network call is made.
        if (!AdUtils.isNotBlank(appId)) {
            notifyAdFailed("应用ID为空");
            return;
        }

        try {

            // The timeout cancels nothing in flight; it only flips the flags, which take effect
            // the next time requestDsp runs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestValid.set(false);
                    timedOut = true;
                }
            }, config.getRequestTimeout());

            configStart = System.currentTimeMillis();
            // Example: callAdStart 1000 and configStart 1003 give preConfigTime 3.
            preConfigTime = configStart - callAdStart;
            AdUtils.requestDspInfo(context, appId, slotId, realPkg, new DspInfoBack() {
                @Override
                public void onDspInfosBack(AdRequestInfo adRequestInfo, long httpDuration, int adcode) {
                    dspCallbackTime = System.currentTimeMillis();

                    NativeAd.this.httpDuration = httpDuration;

                    configGetTime = System.currentTimeMillis() - configStart;
                    dspCode = adcode;
                    criteriaId = adRequestInfo.getCriteriaId();
                    searchId = adRequestInfo.getSearchId();
                    adList = adRequestInfo.getItems();

                    //上报返回事件
                    Map<String, String> property = new HashMap();
                    property.put("duration", httpDuration + "");
                    // -1 tells the report that the list was null, as opposed to 0 for an empty
                    // list.
                    int len = (adList == null) ? -1 : adList.size();
                    property.put("len", len + "");
                    property.put("success", AdConstants.VALUE_SUCCESS);
                    AdReportUtil.sendAdEvent(context, "AD_REQUEST", appId, slotId, searchId, criteriaId, dspCode, config.getRealPkg(), property);

                    // No vendors means the request ends here, with a failed response report and a
                    // listener failure.
                    if (adList == null || adList.size() == 0) {
                        requestValid.set(false);
                        sendResMonitor(false, "SDK httpGetDspInfo back eror");
                        notifyAdFailed("SDK error");
                        return;
                    }

                    // Vendor attempts always start on the main thread.
                    ExecutorUtil.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            requestDsp("源广告位id不可用");
                        }
                    });

                }

                @Override
                public void onError(String errMsg, String searchId, int criteriaId, int dspCode, long duration) {

                    // The callback parameter is named duration here, so the unqualified
                    // httpDuration assigns the outer field.
                    httpDuration = duration;

                    configGetTime = System.currentTimeMillis() - configStart;

                    NativeAd.this.dspCode = dspCode;
                    NativeAd.this.criteriaId = criteriaId;
                    NativeAd.this.searchId = searchId;

                    // requestValid is cleared before reporting so that any later requestDsp call
                    // stops instead of trying a vendor.
                    requestValid.set(false);
                    //sdk error
                    sendResMonitor(false, errMsg);
                    notifyAdFailed(errMsg);

                    //上报返回事件
                    Map<String, String> property = new HashMap();
                    property.put("duration", duration + "");
                    property.put("success", AdConstants.VALUE_FAILURE);
                    property.put("err_msg", errMsg);
                    AdReportUtil.sendAdEvent(context, "AD_REQUEST", appId, slotId, searchId, criteriaId, dspCode, config.getRealPkg(), property);

                }
            });
        } catch (Exception e) {
            Log.e(e);
        }

    }

    private void requestDsp(String failMsg) {

        // If earlier attempts exist, an SDK_TIMEOUT entry is appended. Otherwise a fresh route is
        // started and a timing string is reported: httpDuration 800 with 5000 ms since configStart
        // gives "800,5000", and with no config reply it gives ",5000".
        if (timedOut) {
            sendReqMonitor(1);
            if (channelResults != null && channelResults.size() != 0) {
                AdVendorInfo result = new AdVendorInfo(appId, slotId, "SDK_TIMEOUT", "FenveZoSDK");
                channelResults.add(result);
                sendResMonitor(false);
            } else {
                channelResults = new ArrayList<>();
                AdVendorInfo result = new AdVendorInfo(appId, slotId, "合并接口调用超时", "FenveZoSDK");
                channelResults.add(result);
                String timeout = "";
                if (httpDuration != -1)
                    timeout += httpDuration;
                if (configStart != -1)
                    timeout += "," + (System.currentTimeMillis() - configStart);
                sendResMonitor(false, timeout, "");
            }

            notifyAdFailed("请求超时");
            return;
        }

        //请求已被中断或广告已销毁
        if (!requestValid.get()) {
            // Records why the request stopped, including whether onDestroy caused it.
            AdVendorInfo result = new AdVendorInfo(appId, slotId, "STOP_REQUESTAD,isAdDestroyed: " + destroyed, "FenveZoSDK");
            if (channelResults == null)
                channelResults = new ArrayList<>();
            channelResults.add(result);
            sendResMonitor(false);
            notifyAdFailed("请求被中断");
            return;
        }

        // Always tries the head of adList; requestNextDsp removes a failed head before calling
        // back here.
        currentAd = adList.get(0);
        currentResult = new AdVendorInfo(currentAd.getAppId(), currentAd.getSlotId(), "", "" + currentAd.getChannel());
        // Initializes the vendor's SDK with that vendor's own app id and network settings before
        // its request is built.
        AdSdkInitializer.getInstance(context).initSdk(currentAd.getSource(), currentAd.getAppId(), currentAd.getWifi(), currentAd.getNoWifi());

        if (dspStartTime == null) {
            dspStartTime = System.currentTimeMillis();
        }

        dspRequest = new NativeAdRequester(context, this, currentAd, config);

    }

    /**
     * Example: with adList [A, B], a failure on A stores A with failMsg in the route, leaves [B],
     * and requestDsp tries B. When the list is empty, it reports failure with the full route and
     * notifies the listener.
     */
    protected void requestNextDsp(String failMsg) {
        if (currentResult != null) {
            currentResult.setAppVersion(failMsg);
            if (channelResults == null)
                channelResults = new ArrayList<AdVendorInfo>();
            channelResults.add(currentResult);
            currentResult = null;
        }
        if (adList != null && currentAd != null && adList.contains(currentAd)) {
            adList.remove(currentAd);
        }

        if (adList != null && adList.size() != 0) {
            requestDsp(failMsg);
        } else {

            sendResMonitor(false);
            notifyAdFailed(failMsg);
        }
    }

    /**
     * 释放广告，停止后续请求
     */
    public void onDestroy() {
        // Only flags are set; an attempt already running continues, and the next requestDsp
        // reports STOP_REQUESTAD with isAdDestroyed true.
        requestValid.set(false);
        destroyed = true;
    }

    /**
     * 停止广告请求
     */
    protected void stopAdRequest(int errCode, String failMsg) {
        requestValid.set(false);
        // A positive code also sends the "REQ" monitor, with the code as its type.
        if (errCode > 0)
            sendReqMonitor(errCode);
        // The entry uses this SDK's own app and slot ids rather than the vendor's.
        currentResult = new AdVendorInfo(appId, slotId, failMsg, "FenveZo");
        if (channelResults == null)
            channelResults = new ArrayList<>();
        channelResults.add(currentResult);
        currentResult = null;
        sendResMonitor(false);
    }

    /**
     * 失败通知
     */
    private void notifyAdFailed(final String failMsg) {
        // With no listener, the failure is not delivered anywhere.
        if (listener != null) {
            ExecutorUtil.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailed(failMsg);
                }
            });
        }
    }

    void sendResMonitor(boolean isReturn, String timeout) {
        sendResMonitor(isReturn, "", timeout);
    }

    void sendResMonitor(boolean isReturn) {
        sendResMonitor(isReturn, "", "");
    }

    void sendResMonitor(final boolean isReturn, final String timeout, final String strategyLinkError) {

        if (isReturn) {

            // On success, the current attempt is moved into the route as "success" before anything
            // is reported.
            if (currentResult != null) {
                currentResult.setAppVersion("success");

                if (channelResults == null)
                    channelResults = new ArrayList<>();
                channelResults.add(currentResult);
                currentResult = null;
            }
        }

        // The URL is built on a background thread and reads the shared fields as they are at that
        // moment.
        ExecutorUtil.executeOnBackground(new Runnable() {
            @Override
            public void run() {

                // The track URL is built once and cached, and it is used only if it contains
                // "RES".
                if (!AdUtils.isNotBlank(resMonitorUrl))
                    resMonitorUrl = TrackUrlBuilder.buildTrackUrl("RES", appId, slotId);

                if (AdUtils.isNotBlank(resMonitorUrl) && resMonitorUrl.contains("RES")) {

                    Log.i("sendRealResMonitor-----isReturn= " + isReturn + ",timeout= " + timeout + ",strategyLinkError= " + strategyLinkError + ",url= " + resMonitorUrl);
                    String url = resMonitorUrl + TrackUrlBuilder.buildRequestParams(context, appId, slotId, realPkg);

                    url += "&isreturnad=" + isReturn + "&route=";

                    // Route format: each entry is "[appId_appKey_result(channel)]", with entries
                    // joined by "__", for example [a1_s1_timeout(3)]__[a2_s2_success(5)].
                    for (int i = 0; channelResults != null && i < channelResults.size(); i++) {
                        AdVendorInfo channelResult = channelResults.get(i);
                        url += "[" + channelResult.getAppId() + "_" + channelResult.getAppKey() + "_" + channelResult.getAppVersion() + "(" + channelResult.getChannel() + ")]";
                        if (i < channelResults.size() - 1)
                            url += "__";
                    }
                    if (!TextUtils.isEmpty(timeout))
                        url += "&timeout=" + timeout;
                    if (!TextUtils.isEmpty(strategyLinkError))
                        url += "&strategyLinkError=" + strategyLinkError;
                    // initcalladdiff is the time from AdView init to this request, and
                    // configendfreqdiff is the time from the config callback to the first vendor
                    // attempt.
                    url += "&sdksearchid=" + searchId + "&sdk_ver=" + AdView.getSDKVersion() + "&criteriaId="
                            + criteriaId + "&dspCode=" + dspCode
                            + "&calladstart=" + (callAdStart == -1 ? "" : callAdStart)
                            + "&preconfigtime=" + (preConfigTime == -1 ? "" : preConfigTime)//config调用前到调用config的时间差
                            + "&configstart=" + (configStart == -1 ? "" : configStart)//config请求开始时间
                            + "&confighttptime=" + (httpDuration == -1 ? "" : httpDuration)//config接口请求时间
                            + "&configgettime=" + (configGetTime == -1 ? "" : configGetTime)//config回调时间
                            + "&initcalladdiff=" + (AdView.initTime == null ? "" : (callAdStart - AdView.initTime))//AdView初始化时间到开始调用广告的时间差
                            + "&configendfreqdiff=" + (dspStartTime == null ? "" : (dspStartTime - dspCallbackTime));//接口回调到调用第三方广告平台之间的时间


                    AdUtils.fetchAndLog("RES", url);

                }
            }
        });

        // The same outcome is also sent through AdReportUtil; the route array stays null when
        // there are no entries.
        Map<String, String> property = new HashMap();
        if (AdUtils.isNotBlank(timeout))
            property.put("config_timeout", timeout);
        if (AdUtils.isNotBlank(strategyLinkError))
            property.put("config_error", strategyLinkError);

        JSONArray array = null;
        if (channelResults != null && !channelResults.isEmpty()) {
            array = new JSONArray();
            for (AdVendorInfo vendorInfo : channelResults) {
                // An entry that throws while being serialized is left out of the array.
                JSONObject routeEntry = null;
                try {
                    routeEntry = new JSONObject();
                    routeEntry.put("third_appid", vendorInfo.getAppId());
                    routeEntry.put("third_slotid", vendorInfo.getAppKey());
                    routeEntry.put("channel", vendorInfo.getChannel());
                    routeEntry.put("result", vendorInfo.getAppVersion());
                    array.put(routeEntry);
                } catch (Exception e) {
                }
            }
        }

        property.put("success", isReturn ? AdConstants.VALUE_SUCCESS : AdConstants.VALUE_FAILURE);
        AdReportUtil.sendAdResponse(context, currentAd, property, array);
    }

    private void sendReqMonitor(final int errCode) {
        ExecutorUtil.executeOnBackground(new Runnable() {
            @Override
            public void run() {

                if (!AdUtils.isNotBlank(reqMonitorUrl))
                    reqMonitorUrl = TrackUrlBuilder.buildTrackUrl("REQ", appId, slotId);

                if (AdUtils.isNotBlank(reqMonitorUrl) && reqMonitorUrl.contains("REQ")) {

                    Log.i("sendRealReqMonitor-----errCode= " + errCode + ",url= " + reqMonitorUrl);
                    // isreturnad is fixed for this monitor, and errCode is sent as the type
                    // parameter.
                    String url = reqMonitorUrl + TrackUrlBuilder.buildRequestParams(context, appId, slotId,realPkg) + "&isreturnad=is_return_sub";

                    url += "&type=" + errCode + "&sdksearchid=" + searchId + "&sdk_ver=" + AdView.getSDKVersion() + "&criteriaId=" + criteriaId;

                    AdUtils.fetchAndLog("REQ", url);
                }
            }
        });
    }
}
