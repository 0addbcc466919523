/*
 * Turns ad engine results and ad lifecycle events into JSON reports and posts them asynchronously
 * to one report endpoint. Each send method copies a string map into an "edata" object and adds an
 * "eid" tag. It then wraps both with common parameters (device info, app version info cached in
 * static fields, ad identifiers and a millisecond timestamp) and hands the serialized text to
 * postJson, which queues it on one shared OkHttp client. The build*Info methods each flatten one
 * third-party ad object into an "adinfo" object for sendEventWithAdInfo. Each returns a non-null
 * object, empty for null input, and keeps whatever fields were put before an exception; send
 * failures are only logged.
 */
package com.fenvezo.polyunion.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.fenvezo.polyunion.bean.AdRequestInfo;
import com.fenvezo.polyunion.view.AdView;
import com.fenvezo.polyunion.view.Log;
import com.baidu.mobad.feeds.NativeResponse;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.huawei.hms.ads.VideoOperator;
import com.huawei.hms.ads.nativead.NativeAd;
import com.jd.ad.sdk.core.an.JadMaterialData;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.comm.pi.AdData;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 投放报告工具类.<br/>
 */
public class AdReportUtil {
    /**
     * Shared client, built lazily by getHttpClient and reused for every report, so all posts share
     * its connection pool, timeouts and interceptor.
     */
    private static OkHttpClient httpClient = null;
    /**
     * Cached app version code, name and package filled by loadPackageInfo; the code stays 0 until
     * a lookup succeeds.
     */
    private static int appVersionCode = 0;
    private static String appVersionName = null;
    private static String appPackageName = null;

    /**
     * Returns the shared client and creates it on first use. The outer null check skips locking
     * once the client exists. The second check inside the synchronized block stops two threads
     * that both saw null from each building a client. Timeouts are in milliseconds: 3000 to
     * connect, 3000 to write and 2000 to read. The SERVER_SETTING interceptor is added to every
     * request made through this client.
     */
    public static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            synchronized (AdReportUtil.class) {
                if (httpClient == null) {
                    long connectTimeout = 3000;
                    long writeTimeout = 3000;
                    long readTimeout = 2000;
                    httpClient = new OkHttpClient.Builder()
                            .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                            .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                            .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                            .addInterceptor(com.fenvezo.union.util.OKHttpClient.SERVER_SETTING)
                            .build();
                }
            }
        }

        return httpClient;
    }

    /**
     * 发送广告引擎请求结果
     */
    public static void sendAdResponse(final Context ctx, AdRequestInfo.DspAd dAd, Map<String, String> adResponseInfo, JSONArray routeArr) {
        // Map entries are copied into edata first and "route" is put afterwards, so a non-null
        // routeArr replaces any map entry keyed "route". A null map key makes JSONObject.put
        // throw, and the catch then drops the whole report without sending anything.
        try {
            JSONObject edata = new JSONObject();
            if (adResponseInfo != null) {
                for (Map.Entry<String, String> adResponse : adResponseInfo.entrySet()) {
                    edata.put(adResponse.getKey(), adResponse.getValue());
                }
            }
            if (routeArr != null) {
                edata.put("route", routeArr);
            }
            // buildCommonParams fills device, media, adparam and time; a null dAd only leaves
            // adparam as an empty object.
            JSONObject params = buildCommonParams(ctx, dAd);
            params.put("eid", "AD_RESPONSE");
            params.put("edata", edata);


            // The event id doubles as the log tag in postJson, so every log line for this report
            // starts with <AD_RESPONSE>.
            final String eventUrl = "https://report.example/send";
            final String eventId = "AD_RESPONSE";
            // The payload is serialized once here, and the same string is both sent and echoed in
            // each log line for this report.
            final String eventStr = params.toString();
            postJson(ctx, eventId, eventUrl, eventStr);

        } catch (Exception e) {
        }
    }

    /**
     * 发送广告事件，包括各个阶段的事件
     */
    public static void sendAdEvent(final Context ctx, final String event, final String appKey, final String slotKey, final String searchId,
                                   final int criteriaId, final int dspCode, final String realPkg, Map<String, String> data) {
        // Works like sendAdResponse, but takes the ad identifiers as separate arguments instead of
        // a DspAd. Because of that, its adparam has no third_appid, third_slotid or channel keys,
        // which only buildAdParams adds. The event name serves both as "eid" and as the log tag.
        try {
            JSONObject edata = new JSONObject();
            if (data != null) {
                for (Map.Entry<String, String> adResponse : data.entrySet()) {
                    edata.put(adResponse.getKey(), adResponse.getValue());
                }
            }

            JSONObject params = buildEventParams(ctx, appKey, slotKey, searchId, criteriaId, dspCode, realPkg);
            params.put("eid", event);
            params.put("edata", edata);

            final String eventUrl = "https://report.example/send";
            final String eventStr = params.toString();
            postJson(ctx, event, eventUrl, eventStr);

        } catch (Exception e) {
        }
    }

    /**
     * 发送广告事件，并附带广告信息
     */
    public static void sendEventWithAdInfo(final Context ctx, AdRequestInfo.DspAd dAd, String adEvent, Map<String, String> data, JSONObject adInfo) {
        // Reports one event with the ad details under "adinfo", next to the usual edata and common
        // parameters.
        try {
            JSONObject edata = new JSONObject();
            if (data != null) {
                for (Map.Entry<String, String> adEventItem : data.entrySet()) {
                    edata.put(adEventItem.getKey(), adEventItem.getValue());
                }
            }

            JSONObject params = buildCommonParams(ctx, dAd);
            params.put("eid", adEvent);
            params.put("edata", edata);

            // A null adInfo becomes a new empty object. A non-null one is written into directly,
            // so the caller's own object gains render_type.
            if (adInfo == null) {
                adInfo = new JSONObject();
            }
            // render_type is 0 when dAd.isStyle() is true and 1 otherwise; with a null dAd the key
            // is left out entirely.
            if (dAd != null) {
                if (dAd.isStyle()) {
                    adInfo.put("render_type", 0);
                } else {
                    adInfo.put("render_type", 1);
                }
            }
            params.put("adinfo", adInfo);

            final String eventUrl = "https://report.example/send";
            final String eventStr = params.toString();
            postJson(ctx, adEvent, eventUrl, eventStr);

        } catch (Exception e) {
        }
    }

    /**
     * 发送报告数据
     */
    public static void postJson(final Context ctx, final String eventTag, final String url, final String jsonStr) {
        // Queues the POST and returns at once; the outcome is only logged by the callback on a
        // background thread, and callers never learn whether the report arrived. Each log line
        // carries eventTag and the full jsonStr payload.
        try {
            final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, jsonStr);
            // Request.Builder.url throws IllegalArgumentException for a string it cannot parse as
            // an HTTP URL. That lands in the outer catch, which logs the payload and stack trace
            // the same way onFailure does.
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("User-Agent", AdUtils.getUserAgent(ctx))
                    .post(body)
                    .build();
            getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Runs on network errors and timeouts; the payload and the stack trace are
                    // logged as two separate lines.
                    Log.i("<" + eventTag + "> FAILED: " + jsonStr);
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.i(sw.toString());
                    if (call != null) {
                        call.cancel();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-2xx response is logged with its status code. On success the body is
                    // read with string(), which consumes it, before the response is closed below.
                    if (response == null || !response.isSuccessful()) {
                        if (response != null) {
                            String body = response.body() == null ? "none" : response.body().toString();
                            Log.i("<" + eventTag + "> FAILED: " + response.code() + " " + body + " " + jsonStr);
                        } else {
                            Log.i("<" + eventTag + "> FAILED: " + jsonStr);
                        }
                    } else {
                        Log.i("<" + eventTag + "> SUCCESS: " + response.code() + " " + response.body().string() + " " + jsonStr);
                    }
                    // Closing the response releases its connection back to the shared client; this
                    // runs for both outcomes whenever a response exists.
                    if (response != null) {
                        response.close();
                    }
                }
            });
        } catch (Throwable e) {
            // Catches anything thrown while building or queuing the request, errors included, so a
            // report never passes a failure back to its caller.
            Log.i("<" + eventTag + "> FAILED: " + jsonStr);
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.i(sw.toString());
        }
    }

    /**
     * Only the eCPM level is reported for this splash ad; null input gives an empty object.
     */
    public static JSONObject buildSplashAdInfo(SplashAD splashAD) {
        JSONObject adInfo = new JSONObject();

        try {
            if (splashAD != null) {
                adInfo.put("ecpm_level", splashAD.getECPMLevel());
            }
        } catch (Exception e) {
        }

        return adInfo;
    }

    /**
     * Reports eCPM and the ad_enable flag, the same two keys as buildKsRewardVideoInfo.
     */
    public static JSONObject buildKsFullScreenInfo(KsFullScreenVideoAd fullScreenVideoAd) {
        JSONObject adInfo = new JSONObject();

        try {
            if (fullScreenVideoAd != null) {
                adInfo.put("ecpm", fullScreenVideoAd.getECPM());
                adInfo.put("ad_enable", fullScreenVideoAd.isAdEnable());
            }
        } catch (Exception e) {
        }

        return adInfo;
    }

    /**
     * Adds eCPM and eCPM level, then maps the pattern type. Types 1, 3 and 4 report media_type 1
     * with media_style 1, 3 and 2 respectively. Type 2 reports media_type 2 with no style, and any
     * other type reports media_type -1. For example, pattern type 4 adds
     * {"media_type":1,"media_style":2}.
     */
    public static JSONObject buildInterstitialInfo(UnifiedInterstitialAD interstitialAD) {
        JSONObject adInfo = new JSONObject();

        try {
            if (interstitialAD != null) {
                adInfo.put("ecpm", interstitialAD.getECPM());
                adInfo.put("ecpm_level", interstitialAD.getECPMLevel());
                // ad pattern type -> reported media type / style
                switch (interstitialAD.getAdPatternType()) {
                    case 1:
                        adInfo.put("media_type", 1);
                        adInfo.put("media_style", 1);
                        break;
                    case 2:
                        adInfo.put("media_type", 2);
                        break;
                    case 3:
                        adInfo.put("media_type", 1);
                        adInfo.put("media_style", 3);
                        break;
                    case 4:
                        adInfo.put("media_type", 1);
                        adInfo.put("media_style", 2);
                        break;
                    default:
                        adInfo.put("media_type", -1);
                }
            }
        } catch (Exception e) {
        }

        return adInfo;
    }

    /**
     * Copies title, description and resource. img_list is added only for a non-empty image list,
     * so an empty or null list leaves the key absent rather than writing an empty array.
     */
    public static JSONObject buildJadInfo(JadMaterialData materialData) {
        JSONObject adInfo = new JSONObject();

        try {
            if (materialData != null) {
                adInfo.put("title", materialData.getAdTitle());
                adInfo.put("desc", materialData.getAdDescription());
                adInfo.put("source", materialData.getAdResource());

                JSONArray imgListJa = new JSONArray();
                List<String> imgList = materialData.getAdImages();
                if (imgList != null && !imgList.isEmpty()) {
                    for (String imgStr : imgList) {
                        imgListJa.put(imgStr);
                    }
                    adInfo.put("img_list", imgListJa);
                }
            }
        } catch (Exception e) {
        }

        return adInfo;
    }

    /**
     * Uses the same pattern-type mapping as buildInterstitialInfo, plus title and description. For
     * pattern type 2 it also reports the video duration under "duration".
     */
    public static JSONObject buildAdDataInfo(AdData adData) {
        JSONObject adInfo = new JSONObject();

        try {
            if (adData != null) {
                adInfo.put("title", adData.getTitle());
                adInfo.put("desc", adData.getDesc());
                adInfo.put("ecpm", adData.getECPM());
                adInfo.put("ecpm_level", adData.getECPMLevel());
                // ad pattern type -> reported media type / style
                switch (adData.getAdPatternType()) {
                    case 1:
                        adInfo.put("media_type", 1);
                        adInfo.put("media_style", 1);
                        break;
                    case 2:
                        adInfo.put("media_type", 2);
                        adInfo.put("duration", adData.getVideoDuration());
                        break;
                    case 3:
                        adInfo.put("media_type", 1);
                        adInfo.put("media_style", 3);
                        break;
                    case 4:
                        adInfo.put("media_type", 1);
                        adInfo.put("media_style", 2);
                        break;
                    default:
                        adInfo.put("media_type", -1);
                }
            }
        } catch (Exception e) {
        }

        return adInfo;
    }

    /**
     * App ads report action 3 with app status, progress, download count, score and price; other
     * ads report action 2. Pattern types 1, 3 and 4 also report icon and img, and type 3 adds
     * img_list. Type 2 reports the video duration instead of images.
     */
    public static JSONObject buildNativeUnifiedInfo(NativeUnifiedADData nativeUnifiedADData) {
        JSONObject adInfo = new JSONObject();

        try {
            if (nativeUnifiedADData != null) {
                adInfo.put("title", nativeUnifiedADData.getTitle());
                adInfo.put("desc", nativeUnifiedADData.getDesc());
                adInfo.put("ecpm", nativeUnifiedADData.getECPM());
                adInfo.put("ecpm_level", nativeUnifiedADData.getECPMLevel());

                if (nativeUnifiedADData.isAppAd()) {
                    adInfo.put("action", 3);
                    adInfo.put("app_status", getUnifiedAppStatus(nativeUnifiedADData));
                    adInfo.put("app_progress", nativeUnifiedADData.getProgress());
                    // Appending "" makes the download count a JSON string rather than a number.
                    adInfo.put("app_count", nativeUnifiedADData.getDownloadCount() + "");
                    adInfo.put("app_score", (double) nativeUnifiedADData.getAppScore());
                    // Android's JSONObject.put rejects NaN and infinite doubles with a
                    // JSONException. Without this check, that exception would skip the media_type
                    // switch below and the object would be returned without media keys.
                    if (!Double.isNaN(nativeUnifiedADData.getAppPrice()) && !Double.isInfinite(nativeUnifiedADData.getAppPrice())) {
                        adInfo.put("app_price", nativeUnifiedADData.getAppPrice());
                    }
                } else {
                    adInfo.put("action", 2);
                }

                // ad pattern type -> reported media type / style
                switch (nativeUnifiedADData.getAdPatternType()) {
                    case 1:
                        adInfo.put("media_type", 1);
                        adInfo.put("media_style", 1);
                        adInfo.put("icon", nativeUnifiedADData.getIconUrl());
                        adInfo.put("img", nativeUnifiedADData.getImgUrl());
                        break;

                    case 2:
                        adInfo.put("media_type", 2);
                        adInfo.put("duration", nativeUnifiedADData.getVideoDuration());
                        break;

                    case 3:
                        adInfo.put("media_type", 1);
                        adInfo.put("media_style", 3);
                        adInfo.put("icon", nativeUnifiedADData.getIconUrl());
                        adInfo.put("img", nativeUnifiedADData.getImgUrl());

                        JSONArray imgListJa = new JSONArray();
                        List<String> imgList = nativeUnifiedADData.getImgList();
                        if (imgList != null && !imgList.isEmpty()) {
                            for (String imgStr : imgList) {
                                imgListJa.put(imgStr);
                            }
                            adInfo.put("img_list", imgListJa);
                        }
                        break;

                    case 4:
                        adInfo.put("media_type", 1);
                        adInfo.put("media_style", 2);
                        adInfo.put("icon", nativeUnifiedADData.getIconUrl());
                        adInfo.put("img", nativeUnifiedADData.getImgUrl());
                        break;

                    default:
                        adInfo.put("media_type", -1);
                }
            }
        } catch (Exception e) {
        }

        return adInfo;
    }

    /**
     * eCPM, level and duration come straight from the ad. expired_time is the expire timestamp
     * minus SystemClock.elapsedRealtime(). For example, an expire timestamp of 120000 with
     * elapsedRealtime at 90000 reports 30000. Once elapsedRealtime passes the timestamp, the value
     * goes negative.
     */
    public static JSONObject buildRewardVideoInfo(RewardVideoAD rewardVideoAd) {
        JSONObject adInfo = new JSONObject();

        try {
            if (rewardVideoAd != null) {
                adInfo.put("ecpm", rewardVideoAd.getECPM());
                adInfo.put("ecpm_level", rewardVideoAd.getECPMLevel());
                adInfo.put("duration", rewardVideoAd.getVideoDuration());
                adInfo.put("expired_time", rewardVideoAd.getExpireTimestamp() - SystemClock.elapsedRealtime());
            }
        } catch (Exception e) {
        }

        return adInfo;
    }

    /**
     * Interaction types 2 to 5 report actions 1 to 4, each one less than the type; any other type
     * adds no action key.
     */
    public static JSONObject buildTtSplashInfo(TTSplashAd splashAd) {
        JSONObject adInfo = new JSONObject();

        try {
            if (splashAd != null) {
                // interaction type -> reported action
                switch (splashAd.getInteractionType()) {
                    case 2:
                        adInfo.put("action", 1);
                        break;
                    case 3:
                        adInfo.put("action", 2);
                        break;
                    case 4:
                        adInfo.put("action", 3);
                        break;
                    case 5:
                        adInfo.put("action", 4);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
        }

        return adInfo;
    }

    /**
     * Uses the same interaction-type mapping as buildTtSplashInfo, then maps the image mode. Mode
     * 2 gives media_type 1 with style 2, modes 3 and 16 give style 1, and mode 4 gives style 3.
     * Modes 5 and 15 give media_type 2 with no style, and any other mode reports media_type -1 and
     * media_style 0. For example, image mode 16 yields {"media_type":1,"media_style":1}.
     */
    public static JSONObject buildTtExpressInfo(TTNativeExpressAd expressAd) {
        JSONObject adInfo = new JSONObject();

        try {
            if (expressAd != null) {
                // interaction type -> reported action
                switch (expressAd.getInteractionType()) {
                    case 2:
                        adInfo.put("action", 1);
                        break;
                    case 3:
                        adInfo.put("action", 2);
                        break;
                    case 4:
                        adInfo.put("action", 3);
                        break;
                    case 5:
                        adInfo.put("action", 4);
                        break;
                    default:
                        break;
                }

                // image mode -> reported media type / style
                switch (expressAd.getImageMode()) {
                    case 2:
                        adInfo.put("media_type", 1);
                        adInfo.put("media_style", 2);
                        break;
                    case 3:
                    case 16:
                        adInfo.put("media_type", 1);
                        adInfo.put("media_style", 1);
                        break;
                    case 4:
                        adInfo.put("media_type", 1);
                        adInfo.put("media_style", 3);
                        break;
                    case 5:
                    case 15:
                        adInfo.put("media_type", 2);
                        break;
                    default:
                        adInfo.put("media_type", -1);
                        adInfo.put("media_style", 0);
                }
            }
        } catch (Exception e) {
        }

        return adInfo;
    }

    /**
     * Reward video ad types 0, 1 and 2 map to reward_type 1, 2 and 3, and any other type maps to
     * 0. Unlike the splash and express builders, an unknown interaction type here still writes
     * action 0. So for a non-null ad both keys are present whenever the two getters succeed.
     */
    public static JSONObject buildTtRewardVideoInfo(TTRewardVideoAd rewardVideoAd) {
        JSONObject adInfo = new JSONObject();

        try {
            if (rewardVideoAd != null) {
                // reward video ad type -> reported reward type
                switch (rewardVideoAd.getRewardVideoAdType()) {
                    case 0:
                        adInfo.put("reward_type", 1);
                        break;
                    case 1:
                        adInfo.put("reward_type", 2);
                        break;
                    case 2:
                        adInfo.put("reward_type", 3);
                        break;
                    default:
                        adInfo.put("reward_type", 0);
                }

                // interaction type -> reported action
                switch (rewardVideoAd.getInteractionType()) {
                    case 2:
                        adInfo.put("action", 1);
                        break;
                    case 3:
                        adInfo.put("action", 2);
                        break;
                    case 4:
                        adInfo.put("action", 3);
                        break;
                    case 5:
                        adInfo.put("action", 4);
                        break;
                    default:
                        adInfo.put("action", 0);
                }
            }
        } catch (Exception e) {
        }

        return adInfo;
    }

    /**
     * Collects text fields, plus the icon URL when an icon exists. Action and media keys use the
     * same interaction and image-mode tables as buildTtExpressInfo. Image URLs are gathered into
     * img_list.
     */
    public static JSONObject buildTtNativeInfo(TTNativeAd nativeAd) {
        JSONObject adInfo = new JSONObject();

        try {
            if (nativeAd != null) {
                adInfo.put("title", nativeAd.getTitle());
                adInfo.put("desc", nativeAd.getDescription());
                adInfo.put("source", nativeAd.getSource());

                TTImage icon = nativeAd.getIcon();
                if (icon != null) {
                    adInfo.put("icon", icon.getImageUrl());
                }

                // interaction type -> reported action
                switch (nativeAd.getInteractionType()) {
                    case 2:
                        adInfo.put("action", 1);
                        break;

                    case 3:
                        adInfo.put("action", 2);
                        break;

                    // Only interaction type 4, reported as action 3, adds app size and score.
                    case 4:
                        adInfo.put("action", 3);

                        adInfo.put("app_size", (long) nativeAd.getAppSize());
                        adInfo.put("app_score", (double) nativeAd.getAppScore());
                        break;

                    case 5:
                        adInfo.put("action", 4);
                        break;
                    default:
                }

                // image mode -> reported media type / style
                switch (nativeAd.getImageMode()) {
                    case 2:
                        adInfo.put("media_type", 1);
                        adInfo.put("media_style", 2);
                        break;
                    case 3:
                    case 16:
                        adInfo.put("media_type", 1);
                        adInfo.put("media_style", 1);
                        break;
                    case 4:
                        adInfo.put("media_type", 1);
                        adInfo.put("media_style", 3);
                        break;
                    case 5:
                    case 15:
                        adInfo.put("media_type", 2);
                        break;
                    default:
                        adInfo.put("media_type", -1);
                        adInfo.put("media_style", 0);
                }

                // Null entries are skipped, so img_list can be shorter than the image list, and it
                // is an empty array when every entry is null.
                List<TTImage> imgList = nativeAd.getImageList();
                if (imgList != null && !imgList.isEmpty()) {
                    JSONArray imgListJa = new JSONArray();
                    for (TTImage ttImg : imgList) {
                        if (ttImg == null) {
                            continue;
                        }
                        imgListJa.put(ttImg.getImageUrl());
                    }
                    adInfo.put("img_list", imgListJa);
                }
            }
        } catch (Exception e) {
        }

        return adInfo;
    }

    /**
     * A feed ad is a native ad, so it reports the same fields.
     */
    public static JSONObject buildTtFeedInfo(TTFeedAd feedAd) {
        // A null feedAd reaches the null check in buildTtNativeInfo and yields an empty object
        // there.
        return buildTtNativeInfo(feedAd);
    }

    /**
     * Reports the same two keys as buildKsFullScreenInfo: ecpm and ad_enable.
     */
    public static JSONObject buildKsRewardVideoInfo(KsRewardVideoAd ksRewardVideoAd) {
        JSONObject adInfo = new JSONObject();

        try {
            if (ksRewardVideoAd != null) {
                adInfo.put("ecpm", ksRewardVideoAd.getECPM());
                adInfo.put("ad_enable", ksRewardVideoAd.isAdEnable());
            }
        } catch (Exception e) {
        }

        return adInfo;
    }

    /**
     * Only the eCPM is reported for this feed ad type.
     */
    public static JSONObject buildKsFeedInfo(KsFeedAd ksFeedAd) {
        JSONObject adInfo = new JSONObject();

        try {
            if (ksFeedAd != null) {
                adInfo.put("ecpm", ksFeedAd.getECPM());
            }
        } catch (Exception e) {
        }

        return adInfo;
    }

    /**
     * media_type is 2 when isVideo() is true and 1 otherwise. ad_enable is put first, so it is
     * kept even if isVideo throws.
     */
    public static JSONObject buildKsSplashInfo(KsSplashScreenAd ksSplashScreenAd) {
        JSONObject adInfo = new JSONObject();

        try {
            if (ksSplashScreenAd != null) {
                adInfo.put("ad_enable", ksSplashScreenAd.isAdEnable());
                if (ksSplashScreenAd.isVideo()) {
                    adInfo.put("media_type", 2);
                } else {
                    adInfo.put("media_type", 1);
                }
            }
        } catch (Exception e) {
        }

        return adInfo;
    }

    /**
     * Interaction type 1 reports action 3 plus icon, app name, download count text and score; any
     * other type reports action 2. Material type 1 reports video URL and duration with media_type
     * 2. Type 2 reports media_type 1 with only the first image as img. Type 3 reports style 3 with
     * every image URL in img_list. Other material types add no media keys at all.
     */
    public static JSONObject buildKsNativeInfo(KsNativeAd ksNativeAd) {
        JSONObject adInfo = new JSONObject();

        try {
            if (ksNativeAd != null) {
                adInfo.put("desc", ksNativeAd.getAdDescription());
                adInfo.put("title", ksNativeAd.getActionDescription());
                adInfo.put("ecpm", ksNativeAd.getECPM());
                adInfo.put("source", ksNativeAd.getAdSource());
                if (ksNativeAd.getInteractionType() == 1) {
                    adInfo.put("action", 3);
                    adInfo.put("icon", ksNativeAd.getAppIconUrl());
                    adInfo.put("app_name", ksNativeAd.getAppName());
                    adInfo.put("app_count", ksNativeAd.getAppDownloadCountDes());
                    adInfo.put("app_score", ksNativeAd.getAppScore());

                } else {
                    adInfo.put("action", 2);
                }

                // material type -> reported media type / style
                switch (ksNativeAd.getMaterialType()) {
                    case 1:
                        adInfo.put("media_type", 2);
                        adInfo.put("video_url", ksNativeAd.getVideoUrl());
                        adInfo.put("duration", ksNativeAd.getVideoDuration());
                        break;
                    case 2:
                        adInfo.put("media_type", 1);
                        List<KsImage> imgList = ksNativeAd.getImageList();
                        if (imgList != null && !imgList.isEmpty()) {
                            adInfo.put("img", imgList.get(0).getImageUrl());
                        }
                        break;
                    case 3:
                        adInfo.put("media_type", 1);
                        adInfo.put("media_style", 3);
                        List<KsImage> ksImageList = ksNativeAd.getImageList();
                        if (ksImageList != null && !ksImageList.isEmpty()) {
                            JSONArray imgListJa = new JSONArray();
                            for (KsImage ksImg : ksImageList) {
                                imgListJa.put(ksImg.getImageUrl());
                            }
                            adInfo.put("img_list", imgListJa);
                        }
                        break;
                    default:
                }
            }
        } catch (Exception e) {
        }

        return adInfo;
    }

    /**
     * Text fields, logo and brand come first, then the action. Download apps report action 3 with
     * package, version, size and a status from getNativeAppStatus; other ads report action 2. The
     * brand name fills both source and app_name.
     */
    public static JSONObject buildNativeResponseInfo(NativeResponse nativeResponse) {
        JSONObject adInfo = new JSONObject();

        try {
            if (nativeResponse != null) {
                adInfo.put("title", nativeResponse.getTitle());
                adInfo.put("desc", nativeResponse.getDesc());
                adInfo.put("ecpm_level", nativeResponse.getECPMLevel());
                adInfo.put("logo", nativeResponse.getAdLogoUrl());
                adInfo.put("source", nativeResponse.getBrandName());

                // img_list is filled from the multi-picture URLs for every material type. The
                // NORMAL branch below puts the same key again from the same getter, which replaces
                // this array.
                List<String> imgList = nativeResponse.getMultiPicUrls();
                if (imgList != null && !imgList.isEmpty()) {
                    JSONArray imgListJa = new JSONArray();
                    for (String imgStr : imgList) {
                        imgListJa.put(imgStr);
                    }
                    adInfo.put("img_list", imgListJa);
                }

                if (nativeResponse.isDownloadApp()) {
                    adInfo.put("action", 3);
                    adInfo.put("icon", nativeResponse.getIconUrl());
                    adInfo.put("app_name", nativeResponse.getBrandName());
                    adInfo.put("app_pkg", nativeResponse.getAppPackage());
                    adInfo.put("app_ver", nativeResponse.getAppVersion());
                    adInfo.put("app_size", nativeResponse.getAppSize());
                    adInfo.put("app_status", getNativeAppStatus(nativeResponse));
                } else {
                    adInfo.put("action", 2);
                }

                // A null material type makes the enum switch throw NullPointerException, and the
                // catch then returns the object without media_type. VIDEO reports media_type 2,
                // NORMAL reports 1, and any other constant reports -1.
                NativeResponse.MaterialType m = nativeResponse.getMaterialType();
                switch (m) {
                    case VIDEO:
                        adInfo.put("media_type", 2);
                        adInfo.put("video_url", nativeResponse.getVideoUrl());
                        adInfo.put("duration", nativeResponse.getDuration());
                        break;

                    case NORMAL:
                        adInfo.put("media_type", 1);

                        // AdUtils.isNotBlank decides whether img is added, so a blank image URL
                        // leaves the key absent.
                        String img = nativeResponse.getImageUrl();
                        if (AdUtils.isNotBlank(img)) {
                            adInfo.put("img", img);
                        }

                        List<String> multiImgList = nativeResponse.getMultiPicUrls();
                        if (multiImgList != null && !multiImgList.isEmpty()) {
                            JSONArray multiImgListJa = new JSONArray();
                            for (String imgStr : multiImgList) {
                                multiImgListJa.put(imgStr);
                            }
                            adInfo.put("img_list", multiImgListJa);
                        }
                        break;
                    default:
                        adInfo.put("media_type", -1);
                }
            }
        } catch (Exception e) {
        }

        return adInfo;
    }

    /**
     * media_type is 2 only when a video operator exists and its hasVideo() returns true;
     * otherwise, including a null operator, it is 1.
     */
    public static JSONObject buildHuaweiNativeInfo(NativeAd nativeAd) {
        JSONObject adInfo = new JSONObject();

        try {
            if (nativeAd != null) {
                adInfo.put("title", nativeAd.getTitle());
                adInfo.put("desc", nativeAd.getDescription());

                VideoOperator videoOperator = nativeAd.getVideoOperator();
                if (videoOperator != null && videoOperator.hasVideo()) {
                    adInfo.put("media_type", 2);
                } else {
                    adInfo.put("media_type", 1);
                }
            }
        } catch (Exception e) {
        }

        return adInfo;
    }

    /**
     * 得到通用的参数，包括设备信息、APP 信息、adParams 等
     */
    private static JSONObject buildCommonParams(Context ctx, AdRequestInfo.DspAd dAd) {
        // Each part is put in order, so if a step throws, the later keys are missing. The partly
        // filled object is still returned and sent.
        JSONObject params = new JSONObject();

        try {
            params.put("device", buildDeviceInfo(ctx));
            params.put("media", buildMediaInfo(ctx));
            params.put("adparam", buildAdParams(dAd));
            // time is wall-clock milliseconds taken while the payload is built, before the post is
            // queued.
            params.put("time", System.currentTimeMillis());
        } catch (Exception e) {
        }

        return params;
    }

    /**
     * 得到通用的参数，包括设备信息、APP 信息、adParams 等
     */
    private static JSONObject buildEventParams(Context ctx, String appKey, String slotKey, String searchId,
                                               int criteriaId, int dspCode, String realPkg) {
        // Sets the same device, media and time keys as buildCommonParams, but builds adparam from
        // the arguments. The inner try means a failure while building adparam only drops that key;
        // device, media and time stay.
        JSONObject params = new JSONObject();

        try {
            params.put("device", buildDeviceInfo(ctx));
            params.put("media", buildMediaInfo(ctx));
            params.put("time", System.currentTimeMillis());
            try {
                JSONObject adParams = new JSONObject();
                adParams.put("appid", appKey);
                adParams.put("slotid", slotKey);
                adParams.put("criteriaid", criteriaId);
                adParams.put("searchid", searchId);
                adParams.put("dspcode", dspCode);
                adParams.put("realpkg", realPkg);
                // sdk_ver comes from the imported view AdView class, as in buildAdParams.
                adParams.put("sdk_ver", AdView.getSDKVersion());
                params.put("adparam", adParams);
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }

        return params;
    }

    /**
     * 得到设备信息
     */
    private static JSONObject buildDeviceInfo(Context ctx) {
        // Delegates to getDeviceInfo on com.fenvezo.union.AdView. That is a different class from
        // the imported view AdView that supplies the SDK version.
        return com.fenvezo.union.AdView.getDeviceInfo(ctx);
    }

    /**
     * 得到APP相关信息，包括版本信息、APP的clientId等
     */
    private static JSONObject buildMediaInfo(Context ctx) {
        // A null ctx returns an empty object without touching the cache. Version code, name and
        // package come from the static cache that loadPackageInfo fills. Client and channel ids
        // are read from PolyConfig on every call.
        JSONObject mediaInfo = new JSONObject();
        if (ctx != null) {
            try {
                loadPackageInfo(ctx);
                mediaInfo.put("v_code", appVersionCode);
                mediaInfo.put("v_name", appVersionName);
                mediaInfo.put("package", appPackageName);
                mediaInfo.put("clientid", PolyConfig.getClientId());
                mediaInfo.put("channel", PolyConfig.getChannelId());
            } catch (Exception e) {
            }
        }

        return mediaInfo;
    }

    /**
     * 得到广告相关的参数，包括 AppKey、slotKey 等
     */
    private static JSONObject buildAdParams(AdRequestInfo.DspAd dAd) {
        // A null dAd gives an empty object. dspcode comes from getAdType and realpkg from
        // getExtraInfo, the same keys buildEventParams fills from its dspCode and realPkg
        // arguments.
        JSONObject adParams = new JSONObject();

        if (dAd != null) {
            try {
                adParams.put("appid", dAd.getAppKey());
                adParams.put("slotid", dAd.getSlotKey());
                adParams.put("third_appid", dAd.getAppId());
                adParams.put("third_slotid", dAd.getSlotId());
                adParams.put("criteriaid", dAd.getCriteriaId());
                adParams.put("searchid", dAd.getSearchId());
                adParams.put("dspcode", dAd.getAdType());
                adParams.put("realpkg", dAd.getExtraInfo());
                adParams.put("sdk_ver", AdView.getSDKVersion());
                adParams.put("channel", dAd.getChannel());
            } catch (Exception e) {
            }
        }

        return adParams;
    }

    /**
     * 加载APP相关信息
     */
    private static void loadPackageInfo(Context ctx) {
        // Looks up the package only while the cached name or package is null, so after one
        // successful lookup, later calls reuse the cache. A failed lookup leaves the fields
        // unchanged and is retried on the next call. A null versionName from the package manager
        // also causes a fresh lookup on every call.
        if (appVersionName == null || appPackageName == null) {
            try {
                PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                appVersionCode = pi.versionCode;
                appVersionName = pi.versionName;
                appPackageName = pi.packageName;
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Returns the ad's own status value unchanged, or AppStatus.UNKNOWN for a null ad.
     */
    private static int getUnifiedAppStatus(NativeUnifiedADData nativeUnifiedADData) {
        if (nativeUnifiedADData != null) {
            return nativeUnifiedADData.getAppStatus();
        }
        return AppStatus.UNKNOWN;
    }

    /**
     * Maps the numeric download status to an AppStatus value. Values 101 to 104 map in turn to
     * completed, paused, failed and installed. Anything outside 0 to 104, such as -1 or 105, stays
     * UNKNOWN. For example, a status of 42 reports DOWNLOADING and 103 reports DOWNLOAD_FAILED.
     */
    private static int getNativeAppStatus(NativeResponse nativeResponse) {
        int appStatus = AppStatus.UNKNOWN;
        if (nativeResponse != null) {
            // 0..100 is the download progress; larger values are terminal states
            int downloadStatus = nativeResponse.getDownloadStatus();
            if (downloadStatus >= 0 && downloadStatus <= 100) {
                appStatus = AppStatus.DOWNLOADING;
            } else if (downloadStatus == 101) {
                appStatus = AppStatus.DOWNLOAD_COMPLETED;
            } else if (downloadStatus == 102) {
                appStatus = AppStatus.DOWNLOAD_PAUSED;
            } else if (downloadStatus == 103) {
                appStatus = AppStatus.DOWNLOAD_FAILED;
            } else if (downloadStatus == 104) {
                appStatus = AppStatus.INSTALLED;
            }
        }

        return appStatus;
    }
}
