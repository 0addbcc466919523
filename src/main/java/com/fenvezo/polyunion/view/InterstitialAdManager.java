/*
 * Loads one interstitial ad from whichever ad source the DspAd names, holds that source's SDK
 * object in a field of its own, and later shows or releases it when asked. The constructor calls
 * load(), which runs one per-source loader, and each loader wires that SDK's callbacks into the
 * same flow. A load failure is reported on adInfo and passed to adView.requestNextDsp, so the
 * owner can try another source. Success calls reportRealRes and reportSourceResponse, sets adReady
 * and calls onAdReady on adView's listener; show, click and close events are reported and
 * forwarded the same way. show(), showAsPopup() and destroy() each act on the first non-null SDK
 * field in one fixed order, and isAdReady() returns the flag those callbacks set.
 */
package com.fenvezo.polyunion.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;

import com.fenvezo.polyunion.bean.AdRequestInfo.DspAd;
import com.fenvezo.polyunion.util.AdConstants;
import com.fenvezo.polyunion.util.AdReportUtil;
import com.fenvezo.polyunion.util.AdUtils;
import com.fenvezo.polyunion.util.ExecutorUtil;
import com.fenvezo.polyunion.util.PolyConfig;
import com.fenvezo.union.API;
import com.fenvezo.union.AdSize;
import com.fenvezo.union.AdViewListener;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.jd.ad.sdk.imp.JadListener;
import com.jd.ad.sdk.work.JadPlacementParams;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;
import com.sogou.feedads.api.AdClient;
import com.sogou.feedads.api.opensdk.SGAdError;
import com.sogou.feedads.api.opensdk.SGAdNative;
import com.sogou.feedads.api.opensdk.SGInsertAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each instance serves a single DspAd and calls load() only once, from its constructor, so at most
 * one of the SDK fields below is ever assigned. That is why show(), showAsPopup() and destroy()
 * can each stop at the first non-null field.
 */
class InterstitialAdManager {

    /**
     * The Sougou, Baidu, GDT and JD loaders need this to be an Activity and move to the next DSP
     * when it is not; the show paths also cast it to Activity.
     */
    private Context context;
    /**
     * The owning view. Load failures go to its requestNextDsp, and every forwarded event goes
     * through its getListener().
     */
    private AdView adView;
    /**
     * Used only by the Sougou loader (templates and extra data) and the JD loader (aspect ratio).
     */
    private AdRequestConfig requestConfig;
    /**
     * Supplies source, app and slot ids to the loaders and receives every request, response, show,
     * click, close and error report.
     */
    private DspAd adInfo;

    /**
     * pixelWidth and pixelHeight are dp times density and are used only for FENVEZO. width and
     * height stay in the caller's units and go to Toutiao and JD.
     */
    private int pixelWidth = 0, pixelHeight = 0;
    /**
     * Height 0 is meaningful on the JD path: there the height is derived from the configured
     * aspect ratio instead.
     */
    private int width = 0, height = 0;

    /**
     * Bound to the main looper; destroy() removes every pending callback and message queued on it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cleared by load(), show() and showAsPopup(), and set to true only by a source's ready
     * callback. On the TOUTIAO path that happens on render success, not on load.
     */
    private boolean adReady = false;
    /**
     * Set by destroy(); loadBaiduAd is the only loader that checks it.
     */
    private boolean destroyed = false;


    /**
     * Of the two TOUTIAO fields, show() and destroy() check this one first. Only the express field
     * is assigned by loadToutiaoAd.
     */
    private TTInteractionAd toutiaoInteractionAd; //插屏
    /**
     * Holds the first element of the loaded list, and stays null when that element was null.
     */
    private TTNativeExpressAd toutiaoExpressAd; //插屏
    /**
     * First in the show and destroy order; assigned as soon as loadFenvezoAd builds the view,
     * before any load result arrives.
     */
    private com.fenvezo.union.AdView fenvezoAd; //插屏
    /**
     * Package name handed to the FENVEZO AdView constructor. The constructor always overwrites the
     * empty default.
     */
    String realPkg = "";
    /**
     * Assigned when the GDT ad object is constructed, so its listener callbacks can read it
     * through buildInterstitialInfo.
     */
    private UnifiedInterstitialAD gdtAd; //插屏
    /**
     * Set from the first ad in the loaded list before the null check, so it can hold null after a
     * failed load.
     */
    private KsFullScreenVideoAd kuaishouAd; //插屏
    /**
     * Assigned only after a non-null ad arrives and its interaction listener is attached.
     */
    private SGInsertAd sougouInsertAd; //插屏
    /**
     * Assigned before loadAd is called, so it is non-null even if the load then fails.
     */
    private InterstitialAd baiduAd; //插屏
    /**
     * Assigned before loadAd, like the Baidu field.
     */
    private com.huawei.hms.ads.InterstitialAd huaweiAd; //插屏
    /**
     * Assigned before loadAd; destroy() both destroys and clears it.
     */
    private com.jd.ad.sdk.imp.interstitial.InterstitialAd jdAd; //插屏


    /**
     * Density is read before load() so pixelWidth and pixelHeight are ready for the FENVEZO path.
     * For example, 300 x 250 dp at density 2.75 gives 825 x 687 px, because the casts truncate.
     * Loading starts immediately, so every field must be assigned before the load() call.
     */
    InterstitialAdManager(Context context, AdView adView, AdRequestConfig config, DspAd ad, int adWidth, int adHeight, String realPkg) {
        float mDensity = AdUtils.getDisplayMetrics2(context).density;
        this.context = context;
        this.realPkg = realPkg;
        this.adView = adView;
        requestConfig = config;
        adInfo = ad;
        pixelWidth = (int) (adWidth * mDensity);
        pixelHeight = (int) (adHeight *mDensity);
        // The raw caller values are kept as they are, because TOUTIAO takes them as the express
        // view size and JD as its placement size.
        width = adWidth;
        height = adHeight;

        load();
    }

    /**
     * Starts the single load for this instance. Results come back later through the listeners that
     * each loader registers.
     */
    private void load() {
        // Reset first, so a stale true from an earlier ad cannot report readiness for this
        // request.
        adReady = false;
        // The request is marked before the dispatch, so even the immediate failures inside the
        // loaders follow a recorded start.
        adInfo.markRequestStart();

        switch (adInfo.getSource()) {
            // Any source without a case below skips straight to the next DSP; the position of the
            // default label in the switch does not change which case matches.
            default:
                adView.requestNextDsp("不可用的dsp广告位");
                break;
            case TOUTIAO:
                loadToutiaoAd();
                break;
            case BAIDU:
                loadBaiduAd();
                break;
            case GDT:
                loadGdtAd();
                break;
            case KUAISHOU:
                loadKuaishouAd();
                break;
            case SOUGOU:
                loadSougouAd();
                break;
            case HUAWEI:
                loadHuaweiAd();
                break;
            case JD:
                loadJdAd();
                break;
            case FENVEZO:
                loadFenvezoAd();
                break;
        }
    }

    /**
     * Requires at least one ad template in the request config and an Activity context. A missing
     * template or a non-Activity context moves to the next DSP without a source error report. On
     * success, the interaction listener is attached before the ad is stored and readiness is
     * announced.
     */
    private void loadSougouAd() {
        // Null and empty template lists are rejected the same way.
        if (requestConfig.getSougouAdTemplates() == null || requestConfig.getSougouAdTemplates().size() == 0) {
            String errMsg = "请求搜狗SDK插屏广告必须调用new AdRequestConfig.Builder().addSougouAdTemplate设置广告样式";
            Log.e("请求搜狗SDK插屏广告必须调用new AdRequestConfig.Builder().addSougouAdTemplate设置广告样式，addSougouAdTemplate可以调用多次设置接收多个广告样式");
            adView.requestNextDsp(errMsg);
            return;
        }

        if (!(context instanceof Activity)) {
            String errMsg = "请求搜狗SDK插屏广告必须传入Activity类型Context";
            Log.e(errMsg);
            adView.requestNextDsp(errMsg);
            return;
        }

        // The client is built on the application context with the app id as pid and the slot id as
        // mid, while the fetch below binds to the Activity.
        AdClient.Builder builder = AdClient.newClient(context.getApplicationContext())
                .pid(adInfo.getAppId())
                .mid(adInfo.getSlotId());

        List<Integer> configTemplates = requestConfig.getSougouAdTemplates();
        // Templates are added in list order, and duplicates are passed through unchanged.
        for (Integer template : configTemplates) {
            builder = builder.addAdTemplate(template);
        }

        // The Activity cast holds because the instanceof check above returned early otherwise.
        builder.create().with((Activity) context)
                .setExtraData(requestConfig.getSougouExtraDatas())
                .isShowNotifyDownLoadStatus(PolyConfig.isShowSGNotifyDownLoadStatus())
                .fetchSGInsertAd(new SGAdNative.SGInsertAdListener() {
                    @Override
                    public void onSGInsertLoad(final SGInsertAd sgInsertAd) {
                        // A null ad counts as a load failure: a source error is reported and the
                        // next DSP is requested.
                        if (sgInsertAd == null) {
                            adInfo.reportSourceError(context, null, "Null ad", "onSGInsertLoad sgInsertAd null");
                            adView.requestNextDsp("onSGInsertLoad sgInsertAd null");
                            return;
                        }
                        Log.i("SG InterstialAd onSGInsertLoad");
                        adView.reportRealRes(true);
                        adInfo.reportSourceResponse(context, null);

                        // Lets the user close the insert view.
                        sgInsertAd.setCanClose(true);
                        sgInsertAd.setSGInsertInteractionListener(new SGInsertAd.AdInteractionListener() {
                            @Override
                            public void onAdShow() {
                                Log.i("SG InterstialAd onAdShow");
                                // The cast picks the JSONObject overload of reportShow for a null
                                // argument.
                                adInfo.reportShow(context, (JSONObject) null);
                                adView.getListener().onAdShow();
                            }

                            @Override
                            public void onAdClick() {
                                Log.i("SG InterstialAd onAdClick");
                                adInfo.reportClick(context, null);
                                adView.getListener().onAdClick("");
                            }

                            // A download click is only logged; no report or listener call follows.
                            @Override
                            public void onAdClickDownLoad() {
                                Log.i("SG InterstialAd onAdClickDownLoad");
                            }

                            @Override
                            public void onAdClose() {
                                Log.i("SG InterstialAd onAdClose");
                                adInfo.reportClose(context, null);
                                adView.getListener().onAdDismissed("");
                            }

                            // This error comes through the interaction listener attached after a
                            // successful load. It therefore goes to the app's onAdFailed plus an
                            // AD_ERROR event, not to requestNextDsp. For example, code 3 with
                            // message "timeout" yields "onAdError: 3timeout".
                            @Override
                            public void onAdError(SGAdError sgAdError) {
                                Log.i("SG InterstialAd onAdError");
                                adView.getListener().onAdFailed("onAdError: " + (sgAdError == null ? "" : sgAdError.getErrorCode() + sgAdError.getErrorMessage()));

                                // Stays null when the SDK passes no error object, so the event is
                                // sent without extras.
                                Map<String, String> extraMap = null;
                                if (sgAdError != null) {
                                    extraMap = new HashMap<String, String>();
                                    extraMap.put("err_code", sgAdError.getErrorCode() + "");
                                    extraMap.put("err_msg", sgAdError.getErrorMessage());
                                }
                                AdReportUtil.sendEventWithAdInfo(context, adInfo, "AD_ERROR", extraMap, null);
                            }
                        });
                        // The ad is stored before adReady and onAdReady, so a show() called from
                        // inside onAdReady finds it.
                        sougouInsertAd = sgInsertAd;
                        adReady = true;
                        adView.getListener().onAdReady();
                    }

                    // A fetch failure. A null error gives null code and message in the report and
                    // an empty suffix in the reason.
                    @Override
                    public void onError(SGAdError sgAdError) {
                        Log.i("SG InterstialAd onError");
                        adInfo.reportSourceError(context, sgAdError == null ? null : sgAdError.getErrorCode() + "",
                                sgAdError == null ? null : sgAdError.getErrorMessage(), "onError: " + (sgAdError == null ? "" : sgAdError.getErrorCode() + sgAdError.getErrorMessage()));
                        adView.requestNextDsp("onError: " + (sgAdError == null ? "" : sgAdError.getErrorCode() + sgAdError.getErrorMessage()));
                    }
                });
    }

    private void loadBaiduAd() {
        // The only loader that returns early once destroy() has run.
        if (destroyed) return;

        if (!(context instanceof Activity)) {
            String errMsg = "百度插屏广告必须传入Activity上下文";
            Log.e(errMsg);
            adView.requestNextDsp(errMsg);
            return;
        }

        // The listener is set before loadAd, so no load callback can arrive unhandled.
        baiduAd = new InterstitialAd(context, adInfo.getSlotId());
        baiduAd.setListener(new InterstitialAdListener() {
            // The ready callback is the only place this path sets adReady.
            @Override
            public void onAdReady() {
                Log.i("BD InterstialAd onAdReady");
                adView.reportRealRes(true);
                adInfo.reportSourceResponse(context, null);

                adReady = true;
                adView.getListener().onAdReady();
            }

            // Presentation is what counts as a show here.
            @Override
            public void onAdPresent() {
                Log.i("BD InterstialAd onAdPresent");
                adInfo.reportShow(context, (JSONObject) null);
                adView.getListener().onAdShow();
            }

            @Override
            public void onAdClick(InterstitialAd advert) {
                Log.i("SG InterstialAd onAdClick");
                adInfo.reportClick(context, null);
                adView.getListener().onAdClick("");
            }

            @Override
            public void onAdDismissed() {
                Log.i("BD InterstialAd onAdDismissed");
                adInfo.reportClose(context, null);

                adView.getListener().onAdDismissed("");
            }

            // Every failure this listener receives moves to the next DSP, with the SDK's reason in
            // both the report and the message.
            @Override
            public void onAdFailed(String reason) {
                Log.i("BD InterstialAd onAdFailed");
                adInfo.reportSourceError(context, null, reason, "onError: " + reason);
                adView.requestNextDsp("onError: " + reason);
            }
        });
        baiduAd.loadAd();
    }

    private void loadGdtAd() {
        // A non-Activity context skips to the next DSP, as on the Sougou, Baidu and JD paths.
        if (!(context instanceof Activity)) {
            String errMsg = "GDT InterstitialAd 必须传入 Activity 上下文";
            Log.e(errMsg);
            adView.requestNextDsp(errMsg);
            return;
        }
        // The callbacks read the gdtAd field when they run rather than a captured value. This
        // statement assigns the field before loadAD is called at the end of the method.
        gdtAd = new UnifiedInterstitialAD((Activity) context, adInfo.getSlotId(), new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                // The response report carries ad details built from the loaded GDT object.
                Log.i("UnifiedInterstitialAD onADReceive");
                adView.reportRealRes(true);
                adInfo.reportSourceResponse(context, AdReportUtil.buildInterstitialInfo(gdtAd));
                adReady = true;
                adView.getListener().onAdReady();
            }

            // Video caching is only reported as a successful VIDEO_LOAD_RESULT event. Readiness
            // was already announced by onADReceive.
            @Override
            public void onVideoCached() {
                Log.i("UnifiedInterstitialAD onVideoCached");
                Map<String, String> extraMap = new HashMap<String, String>();
                extraMap.put("success", AdConstants.SUCCESS);
                AdReportUtil.sendEventWithAdInfo(context, adInfo, "VIDEO_LOAD_RESULT", extraMap, AdReportUtil.buildInterstitialInfo(gdtAd));
            }

            // No ad: the error code and message are reported and the next DSP is requested. A null
            // error gives null fields and an empty suffix.
            @Override
            public void onNoAD(AdError adError) {
                Log.i("UnifiedInterstitialAD onNoAD");
                adInfo.reportSourceError(context, adError == null ? null : adError.getErrorCode() + "",
                        adError == null ? null : adError.getErrorMsg(), "onNoAD: " + (adError == null ? "" : adError.getErrorCode() + adError.getErrorMsg()));
                adView.requestNextDsp("onNoAD: " + (adError == null ? "" : adError.getErrorCode() + adError.getErrorMsg()));
            }

            // Opening is reported as an event only; the show report waits for exposure.
            @Override
            public void onADOpened() {
                Log.i("UnifiedInterstitialAD onADOpened");
                AdReportUtil.sendEventWithAdInfo(context, adInfo, "AD_OPEN", null, AdReportUtil.buildInterstitialInfo(gdtAd));
            }

            // Exposure, not opening, is what counts as a show and is forwarded as onAdShow.
            @Override
            public void onADExposure() {
                Log.i("UnifiedInterstitialAD onADExposure");
                adInfo.reportShow(context, AdReportUtil.buildInterstitialInfo(gdtAd));
                adView.getListener().onAdShow();
            }

            // After reporting the click, the ad is closed before the click is forwarded to the
            // app. The close is guarded by a null check on the field.
            @Override
            public void onADClicked() {
                Log.i("UnifiedInterstitialAD onADClicked");
                adInfo.reportClick(context, AdReportUtil.buildInterstitialInfo(gdtAd));

                if (gdtAd != null)
                    gdtAd.close();
                adView.getListener().onAdClick("");
            }

            // Leaving the app is reported as an event and not forwarded.
            @Override
            public void onADLeftApplication() {
                Log.i("UnifiedInterstitialAD onADLeftApplication");
                AdReportUtil.sendEventWithAdInfo(context, adInfo, "AD_LEFT_APP", null, AdReportUtil.buildInterstitialInfo(gdtAd));
            }

            // Closing is reported and forwarded as a dismissal with an empty string.
            @Override
            public void onADClosed() {
                Log.i("UnifiedInterstitialAD onADClosed");
                adInfo.reportClose(context, AdReportUtil.buildInterstitialInfo(gdtAd));

                adView.getListener().onAdDismissed("");
            }
        });

        // Registered before loadAD. Video lifecycle callbacks are only turned into events and are
        // never forwarded to the app's listener.
        gdtAd.setMediaListener(new UnifiedInterstitialMediaListener() {
            @Override
            public void onVideoInit() {
                AdReportUtil.sendEventWithAdInfo(context, adInfo, "VIDEO_INIT", null, AdReportUtil.buildInterstitialInfo(gdtAd));
            }

            @Override
            public void onVideoLoading() {
                AdReportUtil.sendEventWithAdInfo(context, adInfo, "VIDEO_LOADING", null, AdReportUtil.buildInterstitialInfo(gdtAd));
            }

            // The duration value is sent as text under "duration".
            @Override
            public void onVideoReady(long l) {
                Map<String, String> extraMap = new HashMap<String, String>();
                extraMap.put("duration", l + "");
                AdReportUtil.sendEventWithAdInfo(context, adInfo, "VIDEO_READY", extraMap, AdReportUtil.buildInterstitialInfo(gdtAd));
            }

            @Override
            public void onVideoStart() {
                AdReportUtil.sendEventWithAdInfo(context, adInfo, "VIDEO_START", null, AdReportUtil.buildInterstitialInfo(gdtAd));
            }

            @Override
            public void onVideoPause() {
                AdReportUtil.sendEventWithAdInfo(context, adInfo, "VIDEO_PAUSE", null, AdReportUtil.buildInterstitialInfo(gdtAd));
            }

            @Override
            public void onVideoComplete() {
                AdReportUtil.sendEventWithAdInfo(context, adInfo, "VIDEO_COMPLETE", null, AdReportUtil.buildInterstitialInfo(gdtAd));
            }

            // A null error sends VIDEO_ERROR with no extras.
            @Override
            public void onVideoError(AdError adError) {
                Map<String, String> extraMap = null;
                if (adError != null) {
                    extraMap = new HashMap<String, String>();
                    extraMap.put("err_code", adError.getErrorCode() + "");
                    extraMap.put("err_msg", adError.getErrorMsg());
                }
                AdReportUtil.sendEventWithAdInfo(context, adInfo, "VIDEO_ERROR", extraMap, AdReportUtil.buildInterstitialInfo(gdtAd));
            }

            @Override
            public void onVideoPageOpen() {
                AdReportUtil.sendEventWithAdInfo(context, adInfo, "VIDEO_PAGE_OPEN", null, AdReportUtil.buildInterstitialInfo(gdtAd));
            }

            @Override
            public void onVideoPageClose() {
                AdReportUtil.sendEventWithAdInfo(context, adInfo, "VIDEO_PAGE_CLOSE", null, AdReportUtil.buildInterstitialInfo(gdtAd));
            }
        });

        // Loading starts only after both listeners are attached.
        gdtAd.loadAD();
    }

    /**
     * No Activity check here; an Activity is needed only at show time. A missing load manager
     * skips to the next DSP.
     */
    private void loadKuaishouAd() {
        KsLoadManager loadManager = KsAdSDK.getLoadManager();
        if (loadManager == null) {
            adView.requestNextDsp("KsAdSDK.getAdManager() == null");
            return;
        }
        // The slot id is parsed as a long for the scene. A non-numeric id makes Long.parseLong
        // throw NumberFormatException, which nothing in this method catches.
        loadManager.loadFullScreenVideoAd(
                new KsScene.Builder(Long.parseLong(adInfo.getSlotId())).build(),
                new KsLoadManager.FullScreenVideoAdListener() {
                    // Load error: the numeric code and message are concatenated into the reason,
                    // e.g. 40003 and "no fill" give "onError: 40003no fill".
                    @Override
                    public void onError(int i, String s) {
                        adInfo.reportSourceError(context, i + "", s, "onError: " + i + s);
                        adView.requestNextDsp("onError: " + i + s);
                    }

                    // Only the first ad of the list is used; any others are ignored.
                    @Override
                    public void onFullScreenVideoAdLoad(@Nullable List<KsFullScreenVideoAd> list) {
                        if (list == null || list.size() == 0) {
                            adInfo.reportSourceError(context, null, "Null or empty ad list","onFullScreenVideoAdLoad adList null");
                            adView.requestNextDsp("onFullScreenVideoAdLoad adList null");
                            return;
                        }

                        // The field is assigned before the null check, so after this failure it
                        // stays null and show() skips this source.
                        kuaishouAd = list.get(0);
                        if (kuaishouAd == null) {
                            adInfo.reportSourceError(context, null, "Null ad","onFullScreenVideoAdLoad mKsInterstialAd null");
                            adView.requestNextDsp("onFullScreenVideoAdLoad mKsInterstialAd null");
                            return;
                        }

                        kuaishouAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                            @Override
                            public void onAdClicked() {
                                Log.i("KS FullScreenAd onAdClicked");
                                adInfo.reportClick(context, AdReportUtil.buildKsFullScreenInfo(kuaishouAd));
                                adView.getListener().onAdClick("");
                            }

                            @Override
                            public void onPageDismiss() {
                                adInfo.reportClose(context, AdReportUtil.buildKsFullScreenInfo(kuaishouAd));
                                adView.getListener().onAdDismissed("");
                            }

                            // A playback error goes to the app's onAdFailed rather than to the
                            // next DSP; the second SDK value is sent as err_msg.
                            @Override
                            public void onVideoPlayError(int errorCode, int extra) {
                                adView.getListener().onAdFailed("mKsInterstialAd onVideoPlayError: " + errorCode + "---" + extra);
                                Map<String, String> extraMap = new HashMap<String, String>();
                                extraMap.put("err_code", errorCode + "");
                                extraMap.put("err_msg", extra + "");
                                AdReportUtil.sendEventWithAdInfo(context, adInfo, "VIDEO_ERROR", extraMap, AdReportUtil.buildKsFullScreenInfo(kuaishouAd));
                            }

                            @Override
                            public void onVideoPlayEnd() {
                                AdReportUtil.sendEventWithAdInfo(context, adInfo, "VIDEO_COMPLETE", null, AdReportUtil.buildKsFullScreenInfo(kuaishouAd));
                            }

                            // Playback start counts as the show, forwarded as onAdShow, and is
                            // also sent as VIDEO_START.
                            @Override
                            public void onVideoPlayStart() {
                                adInfo.reportShow(context, AdReportUtil.buildKsFullScreenInfo(kuaishouAd));
                                adView.getListener().onAdShow();
                                AdReportUtil.sendEventWithAdInfo(context, adInfo, "VIDEO_START", null, AdReportUtil.buildKsFullScreenInfo(kuaishouAd));
                            }

                            @Override
                            public void onSkippedVideo() {
                                AdReportUtil.sendEventWithAdInfo(context, adInfo, "VIDEO_SKIP", null, AdReportUtil.buildKsFullScreenInfo(kuaishouAd));
                            }
                        });
                        // The ready sequence runs only after the interaction listener is attached,
                        // so no show-time callback is missed.
                        adView.reportRealRes(true);
                        adInfo.reportSourceResponse(context, AdReportUtil.buildKsFullScreenInfo(kuaishouAd));
                        adReady = true;
                        adView.getListener().onAdReady();
                    }
                });
    }

    /**
     * Requests one express interstitial, sized by the caller's width and height, with a 640 x 320
     * image size. Readiness is announced only when rendering succeeds, not when the load returns.
     */
    private void loadToutiaoAd() {
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
        ttAdNative.loadInteractionExpressAd(
                new AdSlot.Builder()
                        .setCodeId(adInfo.getSlotId())
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(width, height)
                        .setImageAcceptedSize(640, 320)
                        .build()
                , new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        adInfo.reportSourceError(context, i + "", s, "onError: " + i + s);
                        adView.requestNextDsp("onError: " + i + s);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        // Null and empty lists both count as a load failure.
                        if (ads == null || ads.size() == 0) {
                            adInfo.reportSourceError(context, null, "Null or empty ad list","onNativeExpressAdLoad: ads null");
                            adView.requestNextDsp("onNativeExpressAdLoad: ads null");
                            return;
                        }

                        toutiaoExpressAd = ads.get(0);
                        // A null first element fails the same way as an empty list, with a
                        // different report reason.
                        if (toutiaoExpressAd == null) {
                            adInfo.reportSourceError(context, null, "Null ad","onNativeExpressAdLoad: ads null");
                            adView.requestNextDsp("onNativeExpressAdLoad: ads null");
                        } else {
                            // Download and video listeners are bound before render() starts; each
                            // one binds only for matching ad types.
                            bindDownloadListener(toutiaoExpressAd);
                            bindVideoListener(toutiaoExpressAd);

                            // The source response is reported at load time, so a later render
                            // failure follows an already counted response.
                            adView.reportRealRes(true);
                            adInfo.reportSourceResponse(context, AdReportUtil.buildTtExpressInfo(toutiaoExpressAd));
                            toutiaoExpressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                                @Override
                                public void onAdDismiss() {
                                    adInfo.reportClose(context, AdReportUtil.buildTtExpressInfo(toutiaoExpressAd));
                                    adView.getListener().onAdDismissed("");
                                }

                                @Override
                                public void onAdClicked(View view, int i) {
                                    adInfo.reportClick(context, AdReportUtil.buildTtExpressInfo(toutiaoExpressAd));
                                    adView.getListener().onAdClick("");
                                }

                                @Override
                                public void onAdShow(View view, int i) {
                                    adInfo.reportShow(context, AdReportUtil.buildTtExpressInfo(toutiaoExpressAd));
                                    adView.getListener().onAdShow();
                                }

                                // A render failure requests the next DSP first and then sends a
                                // failed AD_RENDER_RESULT event with the SDK's message and code.
                                @Override
                                public void onRenderFail(View view, String s, int i) {
                                    adView.requestNextDsp("TT ExpressInterstialAd onRenderFail");
                                    Map<String, String> extraMap = new HashMap<String, String>();
                                    extraMap.put("err_msg", s);
                                    extraMap.put("err_code", i + "");
                                    extraMap.put("success", AdConstants.FAIL);
                                    AdReportUtil.sendEventWithAdInfo(context, adInfo, "AD_RENDER_RESULT", extraMap, AdReportUtil.buildTtExpressInfo(toutiaoExpressAd));
                                }

                                // The only place on this path that sets adReady and calls
                                // onAdReady, after which a successful render event is sent.
                                @Override
                                public void onRenderSuccess(View view, float v, float v1) {
                                    adReady = true;
                                    adView.getListener().onAdReady();
                                    Map<String, String> extraMap = new HashMap<String, String>();
                                    extraMap.put("success", AdConstants.SUCCESS);
                                    AdReportUtil.sendEventWithAdInfo(context, adInfo, "AD_RENDER_RESULT", extraMap, AdReportUtil.buildTtExpressInfo(toutiaoExpressAd));
                                }
                            });
                            // render() is expected to lead to exactly one of onRenderSuccess or
                            // onRenderFail on the listener above.
                            toutiaoExpressAd.render();
                        }
                    }
                });
    }

    /**
     * The last download state reported, shared by every download callback of this instance. An
     * event is sent only when the state changes, so repeated progress ticks while active produce
     * one APP_DOWNLOAD_START; a pause then a resume produce a second start.
     */
    private int downloadState = AdConstants.DOWNLOAD_IDLE;

    /**
     * Binds only when the ad's interaction type is download; any other type gets no download
     * listener.
     */
    private void bindDownloadListener(final TTNativeExpressAd ad) {
        if (ad == null)
            return;

        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD)
            return;

        ad.setDownloadListener(new TTAppDownloadListener() {
            // The idle callback sends nothing and leaves downloadState unchanged.
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (downloadState != AdConstants.DOWNLOAD_ACTIVE) {
                    downloadState = AdConstants.DOWNLOAD_ACTIVE;
                    Map<String, String> extraMap = new HashMap<String, String>();
                    // The percentage uses long arithmetic and truncates; the guard avoids division
                    // by zero. For example, 3,000,000 of 12,000,000 bytes gives 25.
                    if (totalBytes > 0) {
                        extraMap.put("app_progress", String.valueOf((int) (currBytes * 100L / totalBytes)));
                    }
                    extraMap.put("app_name", appName);
                    AdReportUtil.sendEventWithAdInfo(context, adInfo, "APP_DOWNLOAD_START", extraMap, AdReportUtil.buildTtExpressInfo(ad));
                }
            }

            // A pause is reported once per change to the paused state.
            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                if (downloadState != AdConstants.DOWNLOAD_PAUSED) {
                    downloadState = AdConstants.DOWNLOAD_PAUSED;
                    Map<String, String> extraMap = new HashMap<String, String>();
                    if (totalBytes > 0) {
                        extraMap.put("app_progress", String.valueOf((int) (currBytes * 100L / totalBytes)));
                    }
                    extraMap.put("app_name", appName);
                    AdReportUtil.sendEventWithAdInfo(context, adInfo, "APP_DOWNLOAD_PAUSE", extraMap, AdReportUtil.buildTtExpressInfo(ad));
                }
            }

            // A failure reports APP_DOWNLOAD_RESULT with success set to FAIL and the progress
            // reached.
            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                if (downloadState != AdConstants.DOWNLOAD_FAILED) {
                    downloadState = AdConstants.DOWNLOAD_FAILED;
                    Map<String, String> extraMap = new HashMap<String, String>();
                    if (totalBytes > 0) {
                        extraMap.put("app_progress", String.valueOf((int) (currBytes * 100L / totalBytes)));
                    }
                    extraMap.put("app_name", appName);
                    extraMap.put("success", AdConstants.FAIL);
                    AdReportUtil.sendEventWithAdInfo(context, adInfo, "APP_DOWNLOAD_RESULT", extraMap, AdReportUtil.buildTtExpressInfo(ad));
                }
            }

            // A finish reports APP_DOWNLOAD_RESULT with success set to SUCCESS; no byte count is
            // sent because this callback has no current count.
            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (downloadState != AdConstants.DOWNLOAD_FINISHED) {
                    downloadState = AdConstants.DOWNLOAD_FINISHED;
                    Map<String, String> extraMap = new HashMap<String, String>();
                    extraMap.put("app_name", appName);
                    extraMap.put("success", AdConstants.SUCCESS);
                    AdReportUtil.sendEventWithAdInfo(context, adInfo, "APP_DOWNLOAD_RESULT", extraMap, AdReportUtil.buildTtExpressInfo(ad));
                }
            }

            // Installation is reported once, with the app name only.
            @Override
            public void onInstalled(String fileName, String appName) {
                if (downloadState != AdConstants.DOWNLOAD_INSTALLED) {
                    downloadState = AdConstants.DOWNLOAD_INSTALLED;
                    Map<String, String> extraMap = new HashMap<String, String>();
                    extraMap.put("app_name", appName);
                    AdReportUtil.sendEventWithAdInfo(context, adInfo, "APP_INSTALL_SUCCESS", extraMap, AdReportUtil.buildTtExpressInfo(ad));
                }
            }
        });
    }

    /**
     * 设置视频广告播放监听。
     *
     * @param ad 加载回调获取的广告数据
     */
    private void bindVideoListener(final TTNativeExpressAd ad) {
        // A null ad is ignored, matching bindDownloadListener.
        if (ad == null)
            return;

        int imageMode = ad.getImageMode();
        // Only the two video image modes get a listener; image ads get none.
        if (imageMode == TTAdConstant.IMAGE_MODE_VIDEO
                || imageMode == TTAdConstant.IMAGE_MODE_VIDEO_VERTICAL) {
            ad.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                @Override
                public void onVideoLoad() {  //视频素材加载完成
                    Map<String, String> extraMap = new HashMap<String, String>();
                    extraMap.put("success", AdConstants.SUCCESS);
                    AdReportUtil.sendEventWithAdInfo(context, adInfo, "VIDEO_LOAD_RESULT", extraMap, AdReportUtil.buildTtExpressInfo(ad));
                }

                @Override
                public void onVideoError(int i, int i1) {  //视频素材加载失败
                    Map<String, String> extraMap = new HashMap<String, String>();
                    extraMap.put("err_code", String.valueOf(i));
                    extraMap.put("err_msg", String.valueOf(i1));
                    AdReportUtil.sendEventWithAdInfo(context, adInfo, "VIDEO_ERROR", extraMap, AdReportUtil.buildTtExpressInfo(ad));
                }

                @Override
                public void onVideoAdStartPlay() {
                    AdReportUtil.sendEventWithAdInfo(context, adInfo, "VIDEO_START", null, AdReportUtil.buildTtExpressInfo(ad));
                }

                @Override
                public void onVideoAdPaused() {
                    AdReportUtil.sendEventWithAdInfo(context, adInfo, "VIDEO_PAUSE", null, AdReportUtil.buildTtExpressInfo(ad));
                }

                @Override
                public void onVideoAdContinuePlay() {
                    AdReportUtil.sendEventWithAdInfo(context, adInfo, "VIDEO_RESUME", null, AdReportUtil.buildTtExpressInfo(ad));
                }

                // Progress ticks are deliberately left without events, so playback produces no
                // per-tick traffic.
                @Override
                public void onProgressUpdate(long l, long l1) {
                }

                @Override
                public void onVideoAdComplete() {
                    AdReportUtil.sendEventWithAdInfo(context, adInfo, "VIDEO_COMPLETE", null, AdReportUtil.buildTtExpressInfo(ad));
                }

                // A retry click is reported as VIDEO_RETRY.
                @Override
                public void onClickRetry() {
                    AdReportUtil.sendEventWithAdInfo(context, adInfo, "VIDEO_RETRY", null, AdReportUtil.buildTtExpressInfo(ad));
                }
            });
        }
    }

    /**
     * The FENVEZO view is created, configured and told to load; its listener drives readiness.
     * The ad size is overridden only when both pixel dimensions are positive.
     */
    private void loadFenvezoAd() {
        // The channel is turned into a string by concatenation; the other ids pass through
        // unchanged.
        API mAPI = new API(adInfo.getChannel() + "", adInfo.getAppId(), adInfo.getSlotId(), adInfo.getCriteriaId(), adInfo.getSearchId());
        fenvezoAd = new com.fenvezo.union.AdView(context, AdSize.NativeInterstial, adInfo.getAppKey(), adInfo.getSlotKey(), realPkg, mAPI);
        //在自己的应用中如需自定义广告尺寸，可在此设置
        if (pixelWidth > 0 && pixelHeight > 0)
            com.fenvezo.union.AdView.setAdSize(adInfo.getSlotId(), pixelWidth, pixelHeight);   //宽和高，单位：像素
        // Except for failure, every callback that forwards to the app is posted to the main thread
        // through ExecutorUtil, so the app's listener runs on the main thread even if the SDK
        // calls from elsewhere.
        fenvezoAd.setListener(new AdViewListener() {
            @Override
            public void onAdShow() {
                ExecutorUtil.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adView.getListener().onAdShow();
                    }
                });
            }

            @Override
            public void onAdSwitch() {
                ExecutorUtil.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adView.getListener().onAdSwitch();
                    }
                });
            }

            // reportRealRes runs on the calling thread at once, while adReady and onAdReady run
            // later on the main thread. A main-thread isAdReady() call therefore sees true once
            // onAdReady has fired.
            @Override
            public void onAdReady() {
                adView.reportRealRes(true);
                ExecutorUtil.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adReady = true;
                        adView.getListener().onAdReady();
                    }
                });
            }

            // Failures are not posted to the main thread, unlike the other FENVEZO callbacks.
            @Override
            public void onAdFailed(String msg) {
                // The message goes to requestNextDsp as it is, with no source error report on this
                // path.
                adView.requestNextDsp(msg);
            }

            // The landing URL is forwarded to the app; it is the only path that passes a non-empty
            // click argument.
            @Override
            public void onAdClick(final String landingUrl) {
                ExecutorUtil.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adView.getListener().onAdClick(landingUrl);
                    }
                });
            }

            // Skips produce no report and no forwarded call.
            @Override
            public void onAdSkip() {

            }

            @Override
            public void onAdDismissed() {
                ExecutorUtil.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adView.getListener().onAdDismissed("");
                    }
                });
            }

            // Completion produces no report and no forwarded call.
            @Override
            public void onPlayCompleted() {

            }
        });
        // Loading starts only after the listener is set.
        fenvezoAd.loadNativeInterstialAd();
    }

    /**
     * No Activity is required; the ad is built on the given context and its listener is set before
     * loadAd.
     */
    private void loadHuaweiAd() {
        huaweiAd = new com.huawei.hms.ads.InterstitialAd(context);
        huaweiAd.setAdId(adInfo.getSlotId());
        huaweiAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Every override calls super before doing its own reporting.
                super.onAdLoaded();
                Log.i("HW InterstitialAD onAdLoaded");
                adView.reportRealRes(true);
                adInfo.reportSourceResponse(context, AdReportUtil.buildInterstitialInfo(gdtAd));
                adReady = true;
                adView.getListener().onAdReady();
            }

            // The integer error code is the only detail: it becomes the report code and the reason
            // suffix, with a null message.
            @Override
            public void onAdFailed(int errorCode) {
                super.onAdFailed(errorCode);
                Log.i("HW InterstitialAD onAdFailed: " + errorCode);
                adInfo.reportSourceError(context, errorCode + "", null, "onNoAD: " + errorCode);
                adView.requestNextDsp("onNoAD: " + errorCode);
            }

            // An impression counts as a show, reported with null extra data and forwarded.
            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Log.i("HW InterstitialAD onAdImpression");
                adInfo.reportShow(context, (JSONObject) null);
                adView.getListener().onAdShow();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Log.i("HW InterstitialAD onAdClicked");
                adInfo.reportClick(context, null);
                adView.getListener().onAdClick("");
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i("HW InterstitialAD onAdClosed");
                adInfo.reportClose(context, null);
                adView.getListener().onAdDismissed("");
            }

            // Leaving the app and opening the ad are reported as events only.
            @Override
            public void onAdLeave() {
                super.onAdLeave();
                Log.i("HW InterstitialAd onAdLeave");
                AdReportUtil.sendEventWithAdInfo(context,  adInfo, "AD_LEFT_APP", null, null);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.i("HW InterstitialAd onAdOpened");
                AdReportUtil.sendEventWithAdInfo(context,  adInfo, "AD_OPEN", null, null);
            }
        });
        // The request uses default ad parameters.
        AdParam adParam = new AdParam.Builder().build();
        huaweiAd.loadAd(adParam);
    }

    /**
     * Needs an Activity that is not finishing, plus either a non-zero height or a usable aspect
     * ratio. Each failed check moves to the next DSP without a source error report.
     */
    private void loadJdAd() {
        if (!(context instanceof Activity)) {
            String errMsg = "JD InterstitialAd 必须传入 Activity 上下文";
            Log.e(errMsg);
            adView.requestNextDsp(errMsg);
            return;
        }

        Activity activity = (Activity) context;
        // A finishing Activity is rejected before any SDK object is created.
        if(activity.isFinishing()) {
            String errMsg = "JD InterstitialAd 上下文 Activity 已结束";
            Log.e(errMsg);
            adView.requestNextDsp(errMsg);
            return;
        }

        float ratio = requestConfig.getJDAdAspectRatio();
        // A ratio below 0.001, including zero or a negative value, counts as missing, but only
        // when the height is 0.
        if (height == 0 && ratio < 0.001F) {
            String errMsg = "JD InterstitialAd 必须传入宽高比";
            Log.e(errMsg);
            adView.requestNextDsp(errMsg);
            return;
        }

        float jdWidth = width;
        // A height of 0 is derived from the width, e.g. width 300 and ratio 1.5 give 200.
        float jdHeight = height != 0 ? height : (jdWidth / ratio);
        Log.i("JD InterstitialAd Size: " + jdWidth + "-" + jdHeight);
        JadPlacementParams params = new JadPlacementParams.Builder()
                .setPlacementId(adInfo.getSlotId())
                .setSize(jdWidth, jdHeight)
                .setSupportDeepLink(true)
                .build();

        // The SDK object gets the checked Activity, the placement params and a listener covering
        // load, render, click, exposure and dismissal.
        jdAd = new com.jd.ad.sdk.imp.interstitial.InterstitialAd(activity, params, new JadListener() {
            @Override
            public void onAdLoadSuccess() {
                Log.i("JD InterstitialAD onAdLoaded");
                adView.reportRealRes(true);
                adInfo.reportSourceResponse(context, AdReportUtil.buildInterstitialInfo(gdtAd));
                adReady = true;
                adView.getListener().onAdReady();
            }

            // A load failure joins the code and message into the reason and moves to the next DSP.
            @Override
            public void onAdLoadFailed(int errorCode, String errorMessage) {
                Log.i("HW InterstitialAD onAdFailed: " + errorCode + "-" + errorMessage);
                adInfo.reportSourceError(context, errorCode + "", errorMessage, "onNoAD: " + errorCode + errorMessage);
                adView.requestNextDsp("onNoAD: " + errorCode + errorMessage);
            }

            // Render results are only reported as AD_RENDER_RESULT events; readiness comes from
            // onAdLoadSuccess.
            @Override
            public void onAdRenderSuccess(View view) {
                Log.i("JD InterstitialAD onAdRenderSuccess");
                Map<String, String> extraMap = new HashMap<String, String>();
                extraMap.put("success", AdConstants.SUCCESS);
                AdReportUtil.sendEventWithAdInfo(context, adInfo, "AD_RENDER_RESULT", extraMap, null);
            }

            @Override
            public void onAdRenderFailed(int errorCode, String errorMessage) {
                Log.i("JD InterstitialAD onAdRenderFailed");
                Map<String, String> extraMap = new HashMap<String, String>();
                extraMap.put("success", AdConstants.FAIL);
                extraMap.put("err_code", errorCode + "");
                extraMap.put("err_msg", errorMessage);
                AdReportUtil.sendEventWithAdInfo(context, adInfo, "AD_RENDER_RESULT", extraMap, null);
            }

            @Override
            public void onAdClicked() {
                Log.i("JD InterstitialAD onAdClicked");
                adInfo.reportClick(context, null);
                adView.getListener().onAdClick("");
            }

            // Exposure is what counts as a show on this path.
            @Override
            public void onAdExposure() {
                Log.i("HW InterstitialAD onAdExposure");
                adInfo.reportShow(context, (JSONObject) null);
                adView.getListener().onAdShow();
            }

            @Override
            public void onAdDismissed() {
                Log.i("HW InterstitialAD onAdDismissed");
                adInfo.reportClose(context, null);
                adView.getListener().onAdDismissed("");
            }
        });
        // Loading starts after the listener is attached in the constructor call.
        jdAd.loadAd();
    }

    /**
     * Shows the loaded ad full screen by calling the first non-null SDK field, in the same order
     * destroy() uses. adReady is cleared first, so the same ad is not reported ready again.
     * Sources that need an Activity do nothing when the context is not one.
     */
    void show() {
        adReady = false;

        if (fenvezoAd != null)
            fenvezoAd.showNativeInterstialAd(com.fenvezo.union.AdView.NATIVEINTERSTIALAD_TYPE_DETAILED6);
        else if (gdtAd != null)
            gdtAd.show();
        else if (toutiaoInteractionAd != null)
            toutiaoInteractionAd.showInteractionAd((Activity) context);
        else if (toutiaoExpressAd != null) {
            // A non-Activity context leaves the express ad unshown, with no callback to the app.
            if (context instanceof Activity) {
                toutiaoExpressAd.showInteractionExpressAd((Activity) context);
            }
        } else if (kuaishouAd != null) {
            if (context instanceof Activity) {
                // An ad that is no longer enabled is not shown; instead onAdFailed receives an
                // expiry message.
                if (kuaishouAd.isAdEnable())
                    kuaishouAd.showFullScreenVideoAd((Activity) context, null);
                else if (adView != null)
                    adView.getListener().onAdFailed("插屏广告已过期");
            }
        } else if (sougouInsertAd != null)
            sougouInsertAd.showSGInsertView();
        else if (huaweiAd != null)
            huaweiAd.show();
        else if (jdAd != null)
            jdAd.showAd(null);
        else if (baiduAd != null) {
            // Baidu shows only with an Activity context, like the express path.
            if (context instanceof Activity)
                baiduAd.showAd((Activity) context);
        }
    }

    /**
     * Popup variant of show(). It also clears adReady before showing.
     */
    void showAsPopup() {
        adReady = false;

        // This uses the same source order as show(); only the FENVEZO argument and the GDT
        // popup-window call differ from the full-screen path.
        if (fenvezoAd != null)
            fenvezoAd.showNativeInterstialAd(com.fenvezo.union.AdView.NATIVEINTERSTIALAD_TYPE_BANNER);
        else if (gdtAd != null)
            gdtAd.showAsPopupWindow();
        else if (toutiaoInteractionAd != null)
            toutiaoInteractionAd.showInteractionAd((Activity) context);
        else if (toutiaoExpressAd != null) {
            if (context instanceof Activity) {
                toutiaoExpressAd.showInteractionExpressAd((Activity) context);
            }
        } else if (kuaishouAd != null) {
            // The Kuaishou popup path is identical to full screen, including the expiry check.
            if (context instanceof Activity) {
                if (kuaishouAd.isAdEnable())
                    kuaishouAd.showFullScreenVideoAd((Activity) context, null);
                else if (adView != null)
                    adView.getListener().onAdFailed("插屏广告已过期");
            }
        } else if (sougouInsertAd != null)
            sougouInsertAd.showSGInsertView();
        else if (huaweiAd != null)
            huaweiAd.show();
        else if (jdAd != null)
            jdAd.showAd(null);
        else if (baiduAd != null) {
            if (context instanceof Activity)
                baiduAd.showAd((Activity) context);
        }
    }

    /**
     * Marks the manager destroyed and releases the first non-null SDK field. Some sources are
     * released by an SDK destroy call, others only by clearing the reference. The handler queue is
     * emptied at the end whichever branch ran.
     */
    void destroy() {
        destroyed = true;

        if (fenvezoAd != null)
            fenvezoAd.onDestroyAd();
        else if (gdtAd != null)
            gdtAd.destroy();
        else if (toutiaoInteractionAd != null)
            toutiaoInteractionAd = null;
        else if (toutiaoExpressAd != null)
            toutiaoExpressAd.destroy();
        else if (kuaishouAd != null)
            kuaishouAd = null;
        else if (sougouInsertAd != null)
            sougouInsertAd.destroy();
        else if (huaweiAd != null)
            huaweiAd = null;
        else if (jdAd != null) {
            // JD is destroyed and its reference cleared, as is Baidu's below.
            jdAd.destroy();
            jdAd = null;
        } else if (baiduAd != null) {
            baiduAd.destroy();
            baiduAd = null;
        }

        // This drops every pending message on this manager's main-thread handler. FENVEZO callbacks
        // go through ExecutorUtil rather than this handler.
        if (mainHandler != null)
            mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 判断插屏广告是否准备就绪
     * @return 准备就绪则返回true，否则返回false
     */
    public boolean isAdReady() {
        // Logs the flag on every call, then returns it unchanged.
        Log.i("isInterstialAdOk: " + adReady);
        return adReady;
    }
}
