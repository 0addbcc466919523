/*
 * Requests native ads for one slot from one of several ad SDKs and turns each result into a
 * NativeAdsResponse for the owning NativeAd. The constructor copies the request settings into
 * fields, marks the request start on slotInfo, and immediately calls requestByDsp. requestByDsp
 * switches on slotInfo's source and, for most sources, on selfRender to pick a loader. When ads
 * arrive, a loader fills the shared responses list and passes it to
 * callback.getListener().onAdReady. On a load failure, most paths report through
 * slotInfo.reportSourceError and then call callback.requestNextDsp with a message. Later SDK
 * events (render, exposure, click, close) find the matching entry in responses, forward to its
 * action listener, and report through slotInfo or AdReportUtil.
 */
package com.fenvezo.polyunion.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvezo.polyunion.bean.AdRequestInfo;
import com.fenvezo.polyunion.util.AdConstants;
import com.fenvezo.polyunion.util.AdReportUtil;
import com.fenvezo.polyunion.util.ExecutorUtil;
import com.fenvezo.polyunion.util.PolyConfig;
import com.fenvezo.union.API;
import com.fenvezo.union.NativeVideoAd;
import com.fenvezo.union.NativeVideoAdListener;
import com.fenvezo.union.NativeVideoResponse;
import com.fenvezo.union.VideoLayoutType;
import com.baidu.mobad.feeds.BaiduNativeManager;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.nativead.NativeAdConfiguration;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.jd.ad.sdk.JadAdNative;
import com.jd.ad.sdk.JadYunSdk;
import com.jd.ad.sdk.core.an.JadMaterialData;
import com.jd.ad.sdk.core.an.JadNativeAd;
import com.jd.ad.sdk.core.an.JadNativeAdCallback;
import com.jd.ad.sdk.imp.JadListener;
import com.jd.ad.sdk.imp.feed.FeedAd;
import com.jd.ad.sdk.model.JadNativeSlot;
import com.jd.ad.sdk.model.error.JadError;
import com.jd.ad.sdk.model.error.JadErrorBuilder;
import com.jd.ad.sdk.widget.JadCustomController;
import com.jd.ad.sdk.work.JadPlacementParams;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;
import com.sogou.feedads.api.AdClient;
import com.sogou.feedads.api.opensdk.SGAdError;
import com.sogou.feedads.api.opensdk.SGAdNative;
import com.sogou.feedads.api.opensdk.SGFeedAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One instance serves one request: the constructor starts loading, and nothing else in the class
 * starts a load. The fields below are read by SDK callbacks long after the constructor returns, so
 * responses and exposed carry state from the load to later events.
 */
class NativeAdRequester {

    // 源广告对象
    private NativeUnifiedAD unifiedAd;
    /**
     * GDT express loader created in loadGdtExpress and configured with play policy, download
     * confirmation and video option before loadAD(adCount).
     */
    NativeExpressAD gdtExpressAd;
    /**
     * Set only by the FENVEZO branch of requestByDsp. It is null for every other source.
     */
    NativeVideoAd nativeVideoAd;
    // 所属的 NativeAd，用于回调
    private NativeAd callback;
    // 传入的posId包装信息
    private AdRequestInfo.DspAd slotInfo;
    // 缓存的广告数据
    List<NativeAdsResponse> responses;

    /**
     * A slot id that is null or blank after trim, such as "  ", fails at once through the
     * listener's onAdFailed. In that case no field is set and no SDK is called, so config,
     * context, slotInfo and responses stay null.
     */
    public NativeAdRequester(Context context, NativeAd callback, AdRequestInfo.DspAd slotInfo, AdRequestConfig config) {
        if (slotInfo.getSlotId() == null || "".equals(slotInfo.getSlotId().trim())) {
            callback.getListener().onAdFailed("adslotid is null");
        } else {
            // Loaders mostly read these copied fields rather than config. A few also read config
            // directly, such as the Sougou templates and extra data, the Baidu parameters and the
            // JD aspect ratio.
            this.config = config;
            realPkg = config.getRealPkg();
            this.slotInfo = slotInfo;
            this.context = context;
            this.callback = callback;
            this.widthPx = config.getWidthPX();
            this.heightPx = config.getHeightPX();
            this.heightDp = config.getHeightDp();
            this.widthDp = config.getWidthDp();
            // selfRender comes from the slot's style flag and only chooses between the two loaders
            // of a source. For TOUTIAO and GDT, a true value picks the express loader.
            this.selfRender = this.slotInfo.isStyle();
            videoAutoPlayPolicy = config.getVideoAutoPlayPolicy();
            this.slotId = slotInfo.getSlotId();
            // Fresh empty list per request. The TT feed, FENVEZO, Kuaishou native and Huawei paths
            // append to it, while most other paths replace it with a new list when their results
            // arrive.
            this.responses = new ArrayList<>();
            // The count goes to the TT, GDT and Kuaishou requests, with Kuaishou capping it at 5.
            // The JD, Sougou, Baidu, Huawei and FENVEZO requests here do not pass it.
            adCount = config.getRequestAdCount();
            videoVoiceOn = config.isVideoVoiceOn();
            confirmDownload = config.confirmDownloadWhenNoWifi();
            adDetailPageEnabled = config.isAdDetailPageEnabled();
            // The start mark is set before requestByDsp, so it comes before any response or error
            // the loaders report, including synchronous failures such as the Sougou template
            // check.
            this.slotInfo.markRequestStart();
            //广告请求
            requestByDsp();
        }
    }

    Context context;
    String slotId;
    private AdRequestConfig config;
    private int adCount = 1;
    private AdRequestConfig.VideoAutoPlayPolicy videoAutoPlayPolicy = AdRequestConfig.VideoAutoPlayPolicy.ALWAYS;
    private boolean selfRender = false;
    private int widthPx;
    private int heightPx;
    private int heightDp = 0;
    private int widthDp = 0;
    /**
     * Set on the first Huawei impression or JD exposure, so reportShow and onAdShow run at most
     * once per requester; later events return early.
     */
    private boolean exposed = false;
    private LinearLayout adContainer;
    private FeedAd jdFeedAd;
    private VideoOption videoOption;
    /**
     * Only the TOUTIAO feed path posts through this main-looper handler. Other paths call back on
     * whatever thread the SDK uses, except FENVEZO, which posts only its onAdReady call through
     * ExecutorUtil.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private BaiduNativeManager baiduManager;
    /**
     * Starts empty and is overwritten from config in the constructor. It is passed to every
     * NativeAdsResponse factory and to the FENVEZO NativeVideoAd.
     */
    String realPkg = "";
    boolean videoVoiceOn = false;
    /**
     * True keeps download confirmation: GDT gets DownAPPConfirmPolicy.Default and Baidu's default
     * parameters get policy 1. False maps to NOConfirm and policy 3.
     */
    boolean confirmDownload = true;
    /**
     * Read only when building the GDT self-render video option.
     */
    private boolean adDetailPageEnabled = true;

    /**
     * Non-null once loadHuaweiNative has run, which makes any later call of that method return
     * without loading.
     */
    private NativeAdLoader huaweiLoader;
    /**
     * The last Huawei ad that converted to a response; the AdListener events use it for reports
     * while forwarding to responses.get(0).
     */
    private com.huawei.hms.ads.nativead.NativeAd huaweiAd;

    /**
     * Dispatches on slotInfo.getSource(). A source without a case falls to default and goes
     * straight to requestNextDsp with no SDK call.
     */
    private void requestByDsp() {
        switch (slotInfo.getSource()) {
            case TOUTIAO:
                // For TOUTIAO, selfRender true uses the express loader and returns; the code below
                // requests feed ads, which NativeAdsResponse wraps itself.
                if (selfRender) {
                    loadTtExpress();
                    return;
                }
                TTAdManager ttAdManager = TTAdSdk.getAdManager();
                TTAdNative ttAdNative = ttAdManager.createAdNative(context);
                // The image size uses the pixel fields widthPx and heightPx, while loadTtExpress
                // passes dp sizes. The reward name, reward amount, empty user id and empty media
                // extra are fixed values.
                AdSlot adSlotTt = new AdSlot.Builder()
                        .setCodeId(slotInfo.getSlotId())
                        .setImageAcceptedSize(widthPx, heightPx)
                        .setSupportDeepLink(true)
                        .setAdCount(adCount)
                        .setRewardName("金币")
                        .setRewardAmount(3)
                        .setUserID("")
                        .setOrientation(TTAdConstant.VERTICAL)
                        .setMediaExtra("").build();
                ttAdNative.loadFeedAd(adSlotTt, new TTAdNative.FeedAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        // Both TT feed callbacks move onto the main looper before touching
                        // slotInfo, responses or the listener.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                slotInfo.reportSourceError(context, String.valueOf(i), s, "onError: " + i + s);
                                callback.requestNextDsp("onError: " + i + s);
                            }
                        });
                    }

                    @Override
                    public void onFeedAdLoad(final List<TTFeedAd> list) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A null or empty list counts as no fill: it is reported as a
                                // source error and control moves to the next source.
                                if (list == null || list.isEmpty()) {
                                    slotInfo.reportSourceError(context, null, "Null or empty ad list", "onFeedAdLoad: ads null");
                                    callback.requestNextDsp("onFeedAdLoad: ads null");
                                    return;
                                }
                                // sendResMonitor(true) is sent once the list is non-empty, before
                                // conversion. If every ad is null or converts to null, onAdReady
                                // still receives an empty list.
                                callback.sendResMonitor(true);
                                for (int i = 0; i < list.size(); i++) {
                                    TTFeedAd ttfeedAd = list.get(i);
                                    if (ttfeedAd == null) {
                                        continue;
                                    }
                                    // The video listener is bound before conversion and only
                                    // attaches to ads whose image mode is one of the two video
                                    // modes.
                                    bindTtVideoListener(ttfeedAd);
                                    NativeAdsResponse nar = NativeAdsResponse.fromTouTiaoFeed(context.getApplicationContext(), ttfeedAd, slotInfo, realPkg);
                                    if (nar != null) {
                                        // Download-type ads get the Activity for the download flow
                                        // only when the context really is an Activity; otherwise
                                        // the call is skipped.
                                        if (ttfeedAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD && context instanceof Activity) {
                                            ttfeedAd.setActivityForDownloadApp((Activity) context);
                                        }
                                        responses.add(nar);
                                        slotInfo.reportSourceResponse(context, AdReportUtil.buildTtNativeInfo(ttfeedAd));
                                    }
                                }
                                callback.getListener().onAdReady((ArrayList<NativeAdsResponse>) responses);
                            }
                        });
                    }
                });
                break;

            case JD:
                // The OAID provider is installed on every JD request, before either JD loader
                // runs.
                initJdController();
                if (selfRender) {
                    loadJdFeed();
                } else {
                    loadJdNative();
                }
                break;

            case GDT:
                // For GDT, selfRender true picks the express loader and false the unified
                // self-render loader.
                Log.i("gdt request count : " + adCount);
                if (selfRender) {
                    loadGdtExpress();
                } else {
                    loadGdtSelfRender();
                }
                break;

            case BAIDU:
                loadBaiduFeed();
                break;

            case SOUGOU:
                // Sougou needs at least one template from config and an Activity context. If
                // either is missing, this source is skipped without calling the SDK. The Activity
                // check is what the cast in loadSougouFeed relies on.
                if (config.getSougouAdTemplates() == null || config.getSougouAdTemplates().size() == 0) {
                    Log.e("请求搜狗SDK广告必须调用new AdRequestConfig.Builder().addSougouAdTemplate设置广告样式，addSougouAdTemplate可以调用多次设置接收多个广告样式");
                    callback.requestNextDsp("请求搜狗SDK广告必须调用new AdRequestConfig.Builder().addSougouAdTemplate设置广告样式");
                    return;
                }
                if (!(context instanceof Activity)) {
                    Log.e("请求搜狗SDK模板广告必须传入Activity类型Context");
                    callback.requestNextDsp("请求搜狗SDK模板广告必须传入Activity类型Context");
                    return;
                }
                // Both branches end in loadSougouFeed.
                if (selfRender) {
                    loadSougouFeed();
                } else {
                    loadSougouExpress();
                }
                break;

            case KUAISHOU:
                // selfRender true picks the Kuaishou config-feed loader; false picks the native
                // loader.
                if (selfRender) {
                    loadKsFeed();
                } else {
                    loadKsNative();
                }
                break;

            case FENVEZO:
                // channel is concatenated with "" to pass it as a string; the other API arguments
                // come straight from slotInfo.
                API api = new API(slotInfo.getChannel() + "", slotInfo.getAppId(),
                        slotInfo.getSlotId(), slotInfo.getCriteriaId(), slotInfo.getSearchId());
                nativeVideoAd = new NativeVideoAd(context, VideoLayoutType.Normal,
                        slotInfo.getAppKey(), slotInfo.getSlotKey(), realPkg, api);
                // Any policy other than NEVER turns autoplay on, so WIFI also counts as autoplay
                // here.
                nativeVideoAd.setAutoPlay(videoAutoPlayPolicy != AdRequestConfig.VideoAutoPlayPolicy.NEVER);
                nativeVideoAd.setVoiceOn(videoVoiceOn);
                nativeVideoAd.setListener(new NativeVideoAdListener() {
                    @Override
                    public void onAdReady(ArrayList<NativeVideoResponse> videoResponses) {
                        // sendResMonitor(true) runs before the list is checked. A null list skips
                        // the loop, and onAdReady is still posted with whatever responses already
                        // holds.
                        callback.sendResMonitor(true);
                        for (int i = 0; videoResponses != null && i < videoResponses.size(); i++) {
                            NativeVideoResponse nvr = videoResponses.get(i);
                            NativeAdsResponse nativeAdsResponse = NativeAdsResponse.fromFenvezoVideo(context, nvr, slotInfo, realPkg);
                            if (nativeAdsResponse != null) {
                                responses.add(nativeAdsResponse);
                            }
                        }
                        // Responses are appended on the thread of this callback; only the
                        // onAdReady call is posted through ExecutorUtil.postToMainThread.
                        ExecutorUtil.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.getListener().onAdReady((ArrayList<NativeAdsResponse>) responses);
                            }
                        });
                    }

                    @Override
                    public void onAdFailed(final String s) {
                        // No source error is reported for FENVEZO failures, and the message is
                        // passed on unchanged.
                        callback.requestNextDsp(s);
                    }
                });
                break;
            case HUAWEI:
                loadHuaweiNative();
                break;

            default:
                callback.requestNextDsp("不可用的dsp广告位");
                break;
        }
    }

    /**
     * 为京东 SDK 设置 OAID 提供者
     */
    public void initJdController() {
        // The OAID is read from PolyConfig.oaidProvider each time the SDK asks, not copied when
        // the controller is set, so a provider assigned later is picked up.
        JadYunSdk.setCustomController(new JadCustomController() {
            @Override
            public String getOaid() {
                return PolyConfig.oaidProvider.getOaid();
            }
        });
    }

    private void loadSougouExpress() {
        // Sougou's feed ads are template ads whatever the slot style, so this is the same request.
        loadSougouFeed();
    }

    /**
     * 加载搜狗模板广告
     */
    private void loadSougouFeed() {
        // pid takes the app id and mid the slot id, and every configured template is added in list
        // order.
        AdClient.Builder sgadBuilder = AdClient.newClient(context.getApplicationContext()).pid(slotInfo.getAppId()).mid(slotInfo.getSlotId());
        ArrayList<Integer> templateList = config.getSougouAdTemplates();
        for (int i = 0; templateList != null && i < templateList.size(); i++) {
            sgadBuilder = sgadBuilder.addAdTemplate(templateList.get(i));
        }
        AdClient sgadClient = sgadBuilder.create();
        com.sogou.feedads.api.opensdk.VideoOption.AutoPlayPolicy sgAutoPlayPolicy = com.sogou.feedads.api.opensdk.VideoOption.AutoPlayPolicy.ALWAYS;
        // Only WIFI and NEVER change the policy; ALWAYS keeps the initial ALWAYS value.
        switch (videoAutoPlayPolicy) {
            case WIFI:
                sgAutoPlayPolicy = com.sogou.feedads.api.opensdk.VideoOption.AutoPlayPolicy.WIFI;
                break;
            case NEVER:
                sgAutoPlayPolicy = com.sogou.feedads.api.opensdk.VideoOption.AutoPlayPolicy.NEVER;
                break;
        }
        //设置videoOption
        com.sogou.feedads.api.opensdk.VideoOption sgVideoOption = new com.sogou.feedads.api.opensdk.VideoOption.Builder()
                .setDetailPageMuted(!config.isVideoVoiceOn())
                .setAutoPlayMuted(!config.isVideoVoiceOn())
                .setAutoPlayPolicy(sgAutoPlayPolicy)
                .build();
        // The cast relies on requestByDsp having checked that context is an Activity;
        // loadSougouExpress is this method's only other caller, and it is reached only through
        // that check.
        sgadClient.with((Activity) context)
                .setExtraData(config.getSougouExtraDatas())
                .setVideoOption(sgVideoOption)
                .isShowNotifyDownLoadStatus(PolyConfig.isShowSGNotifyDownLoadStatus())
                .fetchSGFeedAd(new SGAdNative.SGFeedAdListener() {
                    @Override
                    public void onSGFeedLoad(List<SGFeedAd> sgFeedAdList) {
                        if (sgFeedAdList == null || sgFeedAdList.size() == 0) {
                            slotInfo.reportSourceError(context, null, "Null or empty ad list", "onSGFeedLoad sgFeedAdList null");
                            callback.requestNextDsp("onSGFeedLoad sgFeedAdList null");
                            return;
                        }
                        Log.i("SG NativeExpressAd onSGFeedLoad");
                        // The list is replaced, not appended to, so on this path responses holds
                        // only this batch.
                        responses = new ArrayList<>();
                        callback.sendResMonitor(true);
                        for (SGFeedAd ad : sgFeedAdList) {
                            if (ad == null) {
                                continue;
                            }
                            NativeAdsResponse nr = NativeAdsResponse.fromSougou(context, ad, slotInfo, realPkg);
                            if (nr == null) {
                                continue;
                            }
                            responses.add(nr);
                            // Each kept ad is reported with no ad info (null).
                            slotInfo.reportSourceResponse(context, null);
                        }
                        callback.getListener().onAdReady((ArrayList<NativeAdsResponse>) responses);
                    }

                    @Override
                    public void onError(SGAdError sgAdError) {
                        Log.i("SG NativeExpressAd onError");
                        // A null error is still reported, with a null code and message and an
                        // empty suffix after "onError: ".
                        slotInfo.reportSourceError(context,
                                sgAdError == null ? null : String.valueOf(sgAdError.getErrorCode()),
                                sgAdError == null ? null : sgAdError.getErrorMessage(), "onError: " + (sgAdError == null ? "" : sgAdError.getErrorCode() + sgAdError.getErrorMessage()));
                        callback.requestNextDsp("onError: " + (sgAdError == null ? "" : sgAdError.getErrorCode() + sgAdError.getErrorMessage()));
                    }
                });
    }

    /**
     * 快手原生广告
     */
    private void loadKsNative() {
        // A null load manager skips Kuaishou without making a request.
        KsLoadManager ksLoadManager = KsAdSDK.getLoadManager();
        if (ksLoadManager == null) {
            callback.requestNextDsp("KsAdSDK.getAdManager() == null");
            return;
        }
        // The slot id must parse as a long, or Long.parseLong throws NumberFormatException here.
        // The count is capped at 5: adCount 8 asks for 5, and adCount 3 asks for 3.
        ksLoadManager.loadNativeAd(new KsScene.Builder(Long.parseLong(slotInfo.getSlotId())).adNum(adCount >= 5 ? 5 : adCount).build(),
                new KsLoadManager.NativeAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        slotInfo.reportSourceError(context, String.valueOf(i), s, "onError: " + i + s);
                        callback.requestNextDsp("onError: " + i + s);
                    }

                    @Override
                    public void onNativeAdLoad(@Nullable List<KsNativeAd> list) {
                        if (list == null || list.size() == 0) {
                            NativeAdRequester.this.slotInfo.reportSourceError(NativeAdRequester.this.
                                    context, null, "Null or empty ad list", "onNativeAdLoad adList null");
                            NativeAdRequester.this.callback.requestNextDsp("onNativeAdLoad adList null");
                            return;
                        }
                        callback.sendResMonitor(true);
                        for (int i = 0; i < list.size(); i++) {
                            // A new play config is built for each ad: sound follows videoVoiceOn,
                            // and dataFlowAutoStart is false for every ad.
                            KsAdVideoPlayConfig videoPlayConfig = new KsAdVideoPlayConfig.Builder()
                                    .videoSoundEnable(videoVoiceOn)
                                    .dataFlowAutoStart(false)
                                    .build();
                            NativeAdsResponse nativeAdsResponse = NativeAdsResponse.fromKsNative(
                                    context, list.get(i), videoPlayConfig, slotInfo, realPkg);
                            if (nativeAdsResponse != null) {
                                // Only non-null conversions are kept and reported to slotInfo.
                                responses.add(nativeAdsResponse);
                                slotInfo.reportSourceResponse(context, AdReportUtil.buildKsNativeInfo(list.get(i)));
                            }
                        }
                        callback.getListener().onAdReady((ArrayList<NativeAdsResponse>) responses);
                    }
                });
    }

    /**
     * 快手模板广告
     */
    private void loadKsFeed() {
        KsLoadManager ksLoadManager = KsAdSDK.getLoadManager();
        if (ksLoadManager == null) {
            callback.requestNextDsp("KsAdSDK.getAdManager() == null");
            return;
        }
        // Uses the same slot id parsing and the same cap of 5 as loadKsNative.
        KsScene scene = new KsScene.Builder(Long.parseLong(slotInfo.getSlotId())).adNum(adCount >= 5 ? 5 : adCount).build();
        ksLoadManager.loadConfigFeedAd(scene, new KsLoadManager.FeedAdListener() {
            @Override
            public void onError(int i, String s) {
                slotInfo.reportSourceError(context, String.valueOf(i), s, "onError: " + i + s);
                callback.requestNextDsp("onError: " + i + s);
            }

            @Override
            public void onFeedAdLoad(@Nullable List<KsFeedAd> list) {
                if (list == null || list.size() == 0) {
                    slotInfo.reportSourceError(context, null, "Null or empty ad list", "onFeedAdLoad adList null");
                    callback.requestNextDsp("onFeedAdLoad adList null");
                    return;
                }
                // The template path replaces the list with a fresh one for this batch.
                responses = new ArrayList<>();
                callback.sendResMonitor(true);
                for (KsFeedAd ksFeedAd : list) {
                    // Sound is set on each ad before conversion, so the wrapped ad already carries
                    // the setting.
                    ksFeedAd.setVideoSoundEnable(videoVoiceOn);
                    NativeAdsResponse nr = NativeAdsResponse.fromKsFeed(context, ksFeedAd, slotInfo, realPkg);
                    if (nr == null) {
                        continue;
                    }
                    slotInfo.reportSourceResponse(context, AdReportUtil.buildKsFeedInfo(ksFeedAd));
                    responses.add(nr);
                }
                callback.getListener().onAdReady((ArrayList<NativeAdsResponse>) responses);
            }
        });
    }

    /**
     * The listener is built first and passed into the NativeExpressAD constructor. The loader is
     * then configured, and loadAD is called last, so every setting is in place before the request.
     */
    private void loadGdtExpress() {
        NativeExpressAD.NativeExpressADListener listener = new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                if (list == null || list.size() == 0) {
                    slotInfo.reportSourceError(context, null, "Null or empty ad list", "onADLoaded: list null");
                    callback.requestNextDsp("onADLoaded: list null");
                    return;
                }
                // Duplicates are removed in place before conversion, so each distinct ad yields
                // one response and one reportSourceResponse.
                removeDuplicateExpressViews(list);
                Log.i("GDT NativeExpressAD onADLoaded");
                responses = new ArrayList<>();
                callback.sendResMonitor(true);
                for (NativeExpressADView view : list) {
                    if (view == null) {
                        continue;
                    }
                    // Bound data may be null; it is then only skipped for logging, and
                    // buildAdDataInfo receives the null.
                    AdData adData = view.getBoundData();
                    if (adData != null) {
                        Log.i("GDT ExpressNativeAd ecpm: " + adData.getECPMLevel());
                    }
                    NativeAdsResponse nr = NativeAdsResponse.fromGdtExpress(context, view, slotInfo, realPkg);
                    if (nr == null) {
                        continue;
                    }
                    responses.add(nr);
                    slotInfo.reportSourceResponse(context, AdReportUtil.buildAdDataInfo(adData));
                }
                callback.getListener().onAdReady((ArrayList<NativeAdsResponse>) responses);
            }

            @Override
            public void onRenderFail(NativeExpressADView view) {
                Log.i("GDT NativeExpressAD onRenderFail");
                // Render, exposure, click and close events find their response by identity of the
                // express view (==) and stop at the first match. If no response holds that view,
                // for example a view dropped as a duplicate, they do nothing.
                for (NativeAdsResponse nr : responses) {
                    if (nr.getExpressAdView() == view) {
                        // setRenderDone(true) is set before the action listener is told, on
                        // failure as on success.
                        nr.setRenderDone(true);
                        nr.getActionListener().onExpressRenderFail("GDT NativeExpressAd onRenderFail");
                        Map<String, String> extra = new HashMap<>();
                        extra.put("success", AdConstants.FAIL);
                        AdReportUtil.sendEventWithAdInfo(context, slotInfo, "AD_RENDER_RESULT", extra, AdReportUtil.buildAdDataInfo(view.getBoundData()));
                        break;
                    }
                }
            }

            @Override
            public void onRenderSuccess(NativeExpressADView view) {
                Log.i("GDT NativeExpressAD onRenderSuccess");
                for (NativeAdsResponse nr : responses) {
                    if (nr.getExpressAdView() == view) {
                        nr.setRenderDone(true);
                        // -1 is passed for both width and height.
                        nr.getActionListener().onExpressRenderSuccess(view, -1.0f, -1.0f);
                        Map<String, String> extra = new HashMap<>();
                        extra.put("success", AdConstants.SUCCESS);
                        AdReportUtil.sendEventWithAdInfo(context, slotInfo, "AD_RENDER_RESULT", extra, AdReportUtil.buildAdDataInfo(view.getBoundData()));
                        break;
                    }
                }
            }

            @Override
            public void onADExposure(NativeExpressADView view) {
                Log.i("GDT NativeExpressAD onADExposure");
                for (NativeAdsResponse nr : responses) {
                    if (nr.getExpressAdView() == view) {
                        slotInfo.reportShow(context, AdReportUtil.buildAdDataInfo(view.getBoundData()));
                        nr.getActionListener().onAdShow();
                        break;
                    }
                }
            }

            @Override
            public void onADClicked(NativeExpressADView view) {
                Log.i("GDT NativeExpressAD onADClicked");
                for (NativeAdsResponse nr : responses) {
                    if (nr.getExpressAdView() == view) {
                        slotInfo.reportClick(context, AdReportUtil.buildAdDataInfo(view.getBoundData()));
                        nr.getActionListener().onAdClick("");
                        break;
                    }
                }
            }

            @Override
            public void onADClosed(NativeExpressADView view) {
                Log.i("GDT NativeExpressAD onADClosed");
                for (NativeAdsResponse nr : responses) {
                    if (nr.getExpressAdView() == view) {
                        slotInfo.reportClose(context, AdReportUtil.buildAdDataInfo(view.getBoundData()));
                        nr.getActionListener().onAdClose("");
                        break;
                    }
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView view) {
                Log.i("GDT NativeExpressAD onADLeftApplication");
                // Left-app and overlay events only send a report event; they do not touch
                // responses or any action listener.
                AdReportUtil.sendEventWithAdInfo(context, slotInfo, "AD_LEFT_APP", null, AdReportUtil.buildAdDataInfo(view.getBoundData()));
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView view) {
                Log.i("GDT NativeExpressAD onADOpenOverlay");
                AdReportUtil.sendEventWithAdInfo(context, slotInfo, "AD_OPEN_OVERLAY", null, AdReportUtil.buildAdDataInfo(view.getBoundData()));
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView view) {
                Log.i("GDT NativeExpressAD onADCloseOverlay");
                AdReportUtil.sendEventWithAdInfo(context, slotInfo, "AD_CLOSE_OVERLAY", null, AdReportUtil.buildAdDataInfo(view.getBoundData()));
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.i("GDT NativeExpressAD onNoAD");
                slotInfo.reportSourceError(context,
                        adError == null ? null : String.valueOf(adError.getErrorCode()),
                        adError == null ? null : adError.getErrorMsg(), "onNoAD: " + (adError == null ? "" : adError.getErrorCode() + adError.getErrorMsg()));
                callback.requestNextDsp("onNoAD: " + (adError == null ? "" : adError.getErrorCode() + adError.getErrorMsg()));
            }
        };
        // A heightDp of 0 is passed as -2 and any other value as is: widthDp 360 with heightDp 0
        // gives ADSize(360, -2).
        gdtExpressAd = new NativeExpressAD(context, new ADSize(widthDp, heightDp == 0 ? -2 : heightDp), slotInfo.getSlotId(), listener);
        // Both policies derive from videoAutoPlayPolicy. For example, WIFI gives play policy 1
        // here and auto-play policy 0 in the option below.
        boolean isAutoPlay = videoAutoPlayPolicy != AdRequestConfig.VideoAutoPlayPolicy.NEVER;
        // 1: 自动播放, 2: 手动播放
        gdtExpressAd.setVideoPlayPolicy(isAutoPlay ? 1 : 2);
        gdtExpressAd.setDownAPPConfirmPolicy(confirmDownload ?
                DownAPPConfirmPolicy.Default : DownAPPConfirmPolicy.NOConfirm);
        // 0: 仅 WiFi, 1: 总是, 2: 从不
        int gdtAutoPlayPolicy = 1;
        // Any policy other than NEVER and WIFI, that is ALWAYS, keeps 1.
        switch (videoAutoPlayPolicy) {
            case NEVER:
                gdtAutoPlayPolicy = 2;
                break;
            case WIFI:
                gdtAutoPlayPolicy = 0;
                break;
        }
        gdtExpressAd.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(gdtAutoPlayPolicy)
                .setAutoPlayMuted(!videoVoiceOn)
                .build());
        gdtExpressAd.loadAD(adCount);
    }

    private void loadGdtSelfRender() {
        // The listener only validates and deduplicates; conversion is done by
        // handleGdtSelfRenderAds, which reads the videoOption field.
        unifiedAd = new NativeUnifiedAD(context, slotInfo.getSlotId(), new NativeADUnifiedListener() {
            @Override
            public void onNoAD(AdError adError) {
                Log.i("GDT SelfRender onNoAD");
                slotInfo.reportSourceError(context,
                        adError == null ? null : String.valueOf(adError.getErrorCode()),
                        adError == null ? null : adError.getErrorMsg(), "onNoAD: " + (adError == null ? "" : adError.getErrorCode() + adError.getErrorMsg()));
                callback.requestNextDsp("onNoAD: " + (adError == null ? "" : adError.getErrorCode() + adError.getErrorMsg()));
            }

            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                Log.i("GDT NativeSelfRenderAD onADLoaded");
                if (list == null || list.size() == 0) {
                    slotInfo.reportSourceError(context, null, "Null or empty ad list", "onADLoaded: list null");
                    callback.requestNextDsp("onADLoaded: list null");
                    return;
                }
                // Duplicates are removed before handleGdtSelfRenderAds, so its emptiness check
                // sees the final list.
                removeDuplicateSelfRenderAds(list);
                handleGdtSelfRenderAds(list);
            }
        });
        boolean isAutoPlay = videoAutoPlayPolicy != AdRequestConfig.VideoAutoPlayPolicy.NEVER;
        // 1: 自动播放, 2: 手动播放
        unifiedAd.setVideoPlayPolicy(isAutoPlay ? 1 : 2);
        unifiedAd.setDownAPPConfirmPolicy(confirmDownload ?
                DownAPPConfirmPolicy.Default : DownAPPConfirmPolicy.NOConfirm);
        // 0: 仅 WiFi, 1: 总是, 2: 从不
        int gdtAutoPlayPolicy = 1;
        switch (videoAutoPlayPolicy) {
            case NEVER:
                gdtAutoPlayPolicy = 2;
                break;
            case WIFI:
                gdtAutoPlayPolicy = 0;
                break;
        }
        // videoOption is stored in a field rather than passed to the SDK here, and
        // handleGdtSelfRenderAds hands it to each fromGdtUnified. It is assigned before loadData,
        // so it is already set when the load callback runs.
        videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(!videoVoiceOn)
                .setAutoPlayPolicy(gdtAutoPlayPolicy)
                .setNeedProgressBar(false)
                .setEnableUserControl(false)
                .setEnableDetailPage(adDetailPageEnabled)
                .build();
        unifiedAd.setVideoADContainerRender(1);
        unifiedAd.loadData(adCount);
    }

    /**
     * Unlike the other loaders, emptiness is judged after conversion. A list where every entry is
     * null or fails fromGdtUnified counts as no fill and moves to the next source, and
     * sendResMonitor(true) is sent only when at least one response survives.
     */
    private void handleGdtSelfRenderAds(List<NativeUnifiedADData> list) {
        responses = new ArrayList<>();
        if (list != null) {
            for (NativeUnifiedADData nuad : list) {
                if (nuad == null) {
                    continue;
                }
                Log.i("GDT NativeSelfRenderAd ECPM: " + nuad.getECPMLevel());
                // Conversion uses the application context, not the caller's context.
                NativeAdsResponse p = NativeAdsResponse.fromGdtUnified(context.getApplicationContext(), nuad, videoOption, slotInfo, realPkg);
                if (p == null) {
                    continue;
                }
                responses.add(p);
                slotInfo.reportSourceResponse(context, AdReportUtil.buildNativeUnifiedInfo(nuad));
            }
        }
        if (responses.isEmpty()) {
            slotInfo.reportSourceError(context, null, "Null or empty ad list", "onADLoaded: list null");
            callback.requestNextDsp("onADLoaded: list null");
            return;
        }
        callback.sendResMonitor(true);
        callback.getListener().onAdReady((ArrayList<NativeAdsResponse>) responses);
    }

    /**
     * The express view size is given in dp from widthDp and heightDp, while the image size is
     * fixed at 640 by 320. Autoplay is on for every policy except NEVER.
     */
    private void loadTtExpress() {
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        TTAdNative ttAdNative = ttAdManager.createAdNative(context);
        Log.i("TT NativeExpressAd setExpressViewAcceptedSize width: " + widthDp + "--height: " + heightDp);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotInfo.getSlotId())
                .setSupportDeepLink(true)
                .setIsAutoPlay(videoAutoPlayPolicy != AdRequestConfig.VideoAutoPlayPolicy.NEVER)
                .setAdCount(adCount)
                .setExpressViewAcceptedSize(widthDp, heightDp)
                .setImageAcceptedSize(640, 320)
                .build();
        ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int i, String s) {
                Log.i("TT NativeExpressAd onError: " + i + s);
                slotInfo.reportSourceError(context, String.valueOf(i), s, "onError: " + i + s);
                callback.requestNextDsp("onError: " + i + s);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list == null || list.size() == 0) {
                    slotInfo.reportSourceError(context, null, "Null or empty ad list", "onNativeExpressAdLoad: ads null");
                    callback.requestNextDsp("onNativeExpressAdLoad: ads null");
                    return;
                }
                Log.i("TT NativeExpressAd onNativeExpressAdLoad");
                // The list is replaced with a fresh one for this batch.
                responses = new ArrayList<>();
                callback.sendResMonitor(true);
                for (int i = 0; i < list.size(); i++) {
                    TTNativeExpressAd ttExpressAd = list.get(i);
                    if (ttExpressAd == null) {
                        continue;
                    }
                    // Only the two video image modes are marked as interruptible; other modes keep
                    // the SDK default.
                    if (ttExpressAd.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO || ttExpressAd.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO_VERTICAL) {
                        ttExpressAd.setCanInterruptVideoPlay(true);
                    }
                    NativeAdsResponse nativeAdsResponse = NativeAdsResponse.fromTouTiaoExpress(context, ttExpressAd, slotInfo, realPkg);
                    if (nativeAdsResponse != null) {
                        responses.add(nativeAdsResponse);
                        slotInfo.reportSourceResponse(context, AdReportUtil.buildTtExpressInfo(ttExpressAd));
                    }
                }
                callback.getListener().onAdReady((ArrayList<NativeAdsResponse>) responses);
            }
        });
    }

    private void loadBaiduFeed() {

        // The manager is kept in a field for the life of this requester.
        baiduManager = new BaiduNativeManager(context, slotInfo.getSlotId());
        // Parameters from config take precedence. Only when none are set is a default built, and
        // then confirmDownload picks the confirmation policy.
        RequestParameters parameters = config.getBaiduNativeRequestParameters();
        if (parameters == null) {
            // 1: 仅移动网络下确认, 3: 从不确认
            parameters = new RequestParameters.Builder()
                    .downloadAppConfirmPolicy(confirmDownload ? 1 : 3).build();
        }

        baiduManager.loadFeedAd(parameters, new BaiduNativeManager.NativeLoadListener() {
            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                // A null or empty list is reported as a source error and moves to the next source
                // before sendResMonitor is sent.
                if (list == null || list.size() == 0) {
                    String s = "BaiduSDK FeedAd onNativeLoad null";
                    slotInfo.reportSourceError(context, null, "Null or empty ad list", s);
                    callback.requestNextDsp(s);
                    return;
                }
                Log.i("BaiduSDK FeedAd onNativeLoad");
                callback.sendResMonitor(true);
                // The list is replaced with a fresh one for this batch.
                responses = new ArrayList<>();
                for (NativeResponse nr : list) {
                    if (nr == null) {
                        continue;
                    }
                    NativeAdsResponse r = NativeAdsResponse.fromBaidu(context, nr, slotInfo, realPkg);
                    if (r == null) {
                        continue;
                    }
                    responses.add(r);
                    slotInfo.reportSourceResponse(context, AdReportUtil.buildNativeResponseInfo(nr));
                }
                callback.getListener().onAdReady((ArrayList<NativeAdsResponse>) responses);
            }

            @Override
            public void onLoadFail(String errMsg, String errCode) {
                // The message reads "onLoadFail:" + errCode + "," + errMsg, so errCode goes first
                // and is reported as the error code.
                String failMsg = "onLoadFail:" + errCode + "," + errMsg;
                Log.i("BaiduSDK FeedAd onLoadFail: " + failMsg);
                slotInfo.reportSourceError(context, String.valueOf(errCode), errMsg, failMsg);
                callback.requestNextDsp(failMsg);
            }

            @Override
            public void onNativeFail(NativeErrorCode nativeErrorCode) {
                // onNativeFail only logs; it neither reports an error nor moves to the next
                // source.
                String s = nativeErrorCode == null ? "" : nativeErrorCode.name();
                Log.i("BaiduSDK FeedAd onNativeFail: " + s);
            }

            @Override
            public void onVideoDownloadSuccess() {
                // Video download results are reported without ad info, since these callbacks
                // receive no ad.
                Map<String, String> extra = new HashMap<>();
                extra.put("success", AdConstants.SUCCESS);
                AdReportUtil.sendEventWithAdInfo(context, slotInfo, "VIDEO_LOAD_RESULT", extra, null);
            }

            @Override
            public void onVideoDownloadFailed() {
                Log.i("BaiduSDK FeedAd onVideoDownloadFailed");
                Map<String, String> extra = new HashMap<>();
                extra.put("success", AdConstants.FAIL);
                AdReportUtil.sendEventWithAdInfo(context, slotInfo, "VIDEO_LOAD_RESULT", extra, null);
            }

            @Override
            public void onLpClosed() {
                Log.i("BaiduSDK FeedAd onLpClosed");
                AdReportUtil.sendEventWithAdInfo(context, slotInfo, "AD_CLOSE_OVERLAY", null, null);
            }
        });
    }

    /**
     * Removes in place every later view whose bound data equalsAdData an earlier one, keeping the
     * first. Lists that are empty or longer than 10 are left untouched. Trace with A, B, A2, C,
     * where A2 equals A: at i=0, j=1 keeps B; j=2 removes A2 and size drops to 3; j stays 2 and
     * compares C. The result is A, B, C.
     */
    private void removeDuplicateExpressViews(List<NativeExpressADView> oriRes) {
        if (oriRes == null) {
            return;
        }
        int size = oriRes.size();
        if (size <= 0 || size > 10) {
            return;
        }

        // size is decremented on each removal, so both loops stop at the shrunk length. j only
        // advances when nothing was removed, because a removal shifts the next element into slot
        // j.
        for (int i = 0; i < size; i++) {
            NativeExpressADView res0 = oriRes.get(i);
            AdData adData0 = res0.getBoundData();
            // Views with no bound data are never compared: as the outer element they are skipped,
            // and as the inner one they are stepped over and kept.
            if (adData0 == null) {
                continue;
            }
            for (int j = i + 1; j < size; ) {
                NativeExpressADView res1 = oriRes.get(j);
                AdData adData1 = res1.getBoundData();
                if (adData1 == null) {
                    j++;
                    continue;
                }
                if (adData0.equalsAdData(adData1)) {
                    oriRes.remove(j);
                    size--;
                } else {
                    j++;
                }
            }
        }
    }

    /**
     * Runs the same in-place pass as removeDuplicateExpressViews, comparing the ads themselves
     * with equalsAdData. The same limit applies: lists that are empty or longer than 10 are left
     * untouched.
     */
    private void removeDuplicateSelfRenderAds(List<NativeUnifiedADData> oriAds) {
        if (oriAds == null) {
            return;
        }
        int size = oriAds.size();
        if (size <= 0 || size > 10) {
            return;
        }

        for (int i = 0; i < size; i++) {
            NativeUnifiedADData ad0 = oriAds.get(i);
            for (int j = i + 1; j < size; ) {
                NativeUnifiedADData ad1 = oriAds.get(j);
                if (ad0.equalsAdData(ad1)) {
                    oriAds.remove(j);
                    size--;
                } else {
                    j++;
                }
            }
        }
    }

    /**
     * Null ads and ads whose image mode is not a video mode get no listener. Events report with
     * info built from the ad captured here, not from the ad passed into each callback.
     */
    private void bindTtVideoListener(final TTFeedAd ad) {
        if (ad == null) {
            return;
        }
        if (ad.getImageMode() != TTAdConstant.IMAGE_MODE_VIDEO && ad.getImageMode() != TTAdConstant.IMAGE_MODE_VIDEO_VERTICAL) {
            return;
        }
        // 视频广告监听
        ad.setVideoAdListener(new TTFeedAd.VideoAdListener() {
            @Override
            public void onVideoLoad(TTFeedAd ttFeedAd) {
                Map<String, String> extra = new HashMap<>();
                extra.put("success", AdConstants.SUCCESS);
                AdReportUtil.sendEventWithAdInfo(context, slotInfo, "VIDEO_LOAD_RESULT", extra, AdReportUtil.buildTtNativeInfo(ad));
            }

            @Override
            public void onVideoError(int i, int i1) {
                // The two ints of onVideoError are reported as strings under err_code and err_msg,
                // in that order.
                Map<String, String> extra = new HashMap<>();
                extra.put("err_code", String.valueOf(i));
                extra.put("err_msg", String.valueOf(i1));
                AdReportUtil.sendEventWithAdInfo(context, slotInfo, "VIDEO_ERROR", extra, AdReportUtil.buildTtNativeInfo(ad));
            }

            @Override
            public void onVideoAdStartPlay(TTFeedAd ttFeedAd) {
                AdReportUtil.sendEventWithAdInfo(context, slotInfo, "VIDEO_START", null, AdReportUtil.buildTtNativeInfo(ad));
            }

            @Override
            public void onVideoAdPaused(TTFeedAd ttFeedAd) {
                AdReportUtil.sendEventWithAdInfo(context, slotInfo, "VIDEO_PAUSE", null, AdReportUtil.buildTtNativeInfo(ad));
            }

            @Override
            public void onVideoAdContinuePlay(TTFeedAd ttFeedAd) {
                AdReportUtil.sendEventWithAdInfo(context, slotInfo, "VIDEO_RESUME", null, AdReportUtil.buildTtNativeInfo(ad));
            }

            // Progress updates are not reported.
            @Override
            public void onProgressUpdate(long l, long l1) {

            }

            @Override
            public void onVideoAdComplete(TTFeedAd ttFeedAd) {
                AdReportUtil.sendEventWithAdInfo(context, slotInfo, "VIDEO_COMPLETE", null, AdReportUtil.buildTtNativeInfo(ad));
            }

        });
    }

    /**
     * Huawei ads arrive one at a time through onNativeAdLoaded, which appends to responses.
     * AdListener.onAdLoaded is treated as the end of the batch: it hands the collected list to the
     * listener, or moves to the next source when the list is empty.
     */
    private void loadHuaweiNative() {
        // A second call on the same requester returns here, because the loader field is already
        // set.
        if (huaweiLoader != null) {
            return;
        }
        // 2: 广告标识位于右下角
        NativeAdConfiguration adConfiguration = new NativeAdConfiguration.Builder()
                .setChoicesPosition(2)
                .build();

        huaweiLoader = new NativeAdLoader.Builder(context, slotInfo.getSlotId())
                .setNativeAdOptions(adConfiguration)
                .setNativeAdLoadedListener(new com.huawei.hms.ads.nativead.NativeAd.NativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(com.huawei.hms.ads.nativead.NativeAd nativeAd) {
                        Log.i("HW NativeExpressAD Load Single Ad");
                        NativeAdsResponse nativeAdsResponse = NativeAdsResponse.fromHuawei(context, nativeAd, slotInfo, realPkg);
                        if (nativeAdsResponse != null) {
                            // huaweiAd is only updated for ads that convert; with several ads it
                            // ends up as the last one.
                            huaweiAd = nativeAd;
                            responses.add(nativeAdsResponse);
                            slotInfo.reportSourceResponse(context, AdReportUtil.buildHuaweiNativeInfo(nativeAd));
                        }
                    }
                }).setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.i("HW NativeExpressAD onAdClosed");
                        // Click, close and impression are forwarded to the first response only,
                        // while reports use huaweiAd. With a single ad, both refer to the same ad.
                        if (responses.isEmpty() || responses.get(0) == null) {
                            return;
                        }
                        slotInfo.reportClose(context, AdReportUtil.buildHuaweiNativeInfo(huaweiAd));
                        responses.get(0).getActionListener().onAdClose("");
                    }

                    @Override
                    public void onAdLeave() {
                        super.onAdLeave();
                        Log.i("HW NativeAd onAdLeave");
                        AdReportUtil.sendEventWithAdInfo(context, slotInfo, "AD_LEFT_APP", null, AdReportUtil.buildHuaweiNativeInfo(huaweiAd));

                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Log.i("HW NativeAd onADOpened");
                        AdReportUtil.sendEventWithAdInfo(context, slotInfo, "AD_OPEN", null, AdReportUtil.buildHuaweiNativeInfo(huaweiAd));
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.i("HW NativeExpressAD All Ad Loaded");
                        // sendResMonitor(true) is sent before the empty check, so it runs even
                        // when the batch ends with no responses.
                        callback.sendResMonitor(true);
                        if (responses == null || responses.isEmpty()) {
                            String s = "HW NativeAd onNativeAdLoaded null";
                            slotInfo.reportSourceError(context, null, "Null or empty ad list", s);
                            callback.requestNextDsp(s);
                            return;
                        }
                        callback.getListener().onAdReady((ArrayList<NativeAdsResponse>) responses);
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        Log.i("HW NativeExpressAD onAdClicked");
                        if (responses.isEmpty() || responses.get(0) == null) {
                            return;
                        }
                        slotInfo.reportClick(context, AdReportUtil.buildHuaweiNativeInfo(huaweiAd));
                        responses.get(0).getActionListener().onAdClick("");
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        // Only the first impression is reported. The flag is set before the empty
                        // check, so an impression that arrives while responses is empty also uses
                        // it up.
                        if (exposed) {
                            return;
                        }
                        exposed = true;
                        Log.i("HW NativeExpressAD onAdImpression");
                        if (responses.isEmpty() || responses.get(0) == null) {
                            return;
                        }
                        slotInfo.reportShow(context, AdReportUtil.buildHuaweiNativeInfo(huaweiAd));
                        responses.get(0).getActionListener().onAdShow();
                    }

                    @Override
                    public void onAdFailed(int errCode) {
                        Log.i("HW NativeExpressAD onAdFailed: " + errCode);
                        // Only the code is available; the message passed to reportSourceError is
                        // null.
                        slotInfo.reportSourceError(context, String.valueOf(errCode), null, "onNoAD: " + errCode);
                        callback.requestNextDsp("onNoAD: " + errCode);
                    }
                }).build();
        // An empty AdParam is used; all options come from the loader built above.
        huaweiLoader.loadAd(new AdParam.Builder().build());
    }

    /**
     * Needs a live Activity and either a non-zero heightDp or an aspect ratio of at least 0.001.
     * Each failed check moves to the next source without calling the SDK. The response is built
     * only when the SDK reports a rendered view, not on load success.
     */
    private void loadJdFeed() {
        if (!(context instanceof Activity)) {
            Log.e("JD NativeAd 需要传入 Activity 上下文");
            callback.requestNextDsp("JD NativeAd 需要传入Activity上下文");
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            Log.e("JD NativeAd 上下文 Activity 已结束");
            callback.requestNextDsp("JD NativeAd 上下文 Activity 已结束");
            return;
        }
        float finalAdWidth = widthDp;
        float userAspectRatio = config.getJDAdAspectRatio();
        // The ratio only matters when heightDp is 0; a non-zero heightDp is used as is.
        if (heightDp == 0 && userAspectRatio < 0.001f) {
            Log.e("JD NativeAd 必须传入宽高比");
            callback.requestNextDsp("JD NativeAd 必须传入宽高比");
            return;
        }
        // With heightDp 0, widthDp 360 and ratio 1.5, the height is 360 / 1.5 = 240.
        float finalAdHeight = (heightDp != 0 ? heightDp : (widthDp / userAspectRatio));

        JadPlacementParams jadPlacementParams = new JadPlacementParams.Builder()
                .setPlacementId(slotInfo.getSlotId())
                .setSize(finalAdWidth, finalAdHeight)
                .setSupportDeepLink(true)
                .setCloseHide(false).build();

        adContainer = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        adContainer.setLayoutParams(params);
        adContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        adContainer.setOrientation(LinearLayout.HORIZONTAL);

        // jdFeedAd is assigned before loadAd, and onAdRenderSuccess reads the field to build the
        // response.
        jdFeedAd = new FeedAd(activity, jadPlacementParams, new JadListener() {
            @Override
            public void onAdLoadSuccess() {
                // Load success alone produces nothing; the flow continues in onAdRenderSuccess.
                Log.i("JD NativeExpressAD onAdLoadSuccess");

            }

            @Override
            public void onAdLoadFailed(int i, String s) {
                Log.i("JD NativeExpressAD onAdLoadFailed: " + i + "-" + s);
                slotInfo.reportSourceError(context, String.valueOf(i), s, "onNoAD: " + i + s);
                callback.requestNextDsp("onNoAD: " + i + s);
            }

            @Override
            public void onAdRenderSuccess(View view) {
                Log.i("JD NativeExpressAD onAdRenderSuccess");
                if (view == null) {
                    // A null view moves to the next source without a source error report.
                    callback.requestNextDsp("onNoAD: render view is null");
                    return;
                }
                responses = new ArrayList<>();
                callback.sendResMonitor(true);
                NativeAdsResponse nar = NativeAdsResponse.fromJdFeed(context, jdFeedAd, view, slotInfo, realPkg);
                if (nar == null) {
                    slotInfo.reportSourceError(context, null, "Null or empty ad list", "onADLoaded: list null");
                    callback.requestNextDsp("onADLoaded: list null");
                    return;
                }
                responses.add(nar);
                slotInfo.reportSourceResponse(context, null);
                // The listener receives the list before render success is dispatched on the
                // response, so it already holds the response when onExpressRenderSuccess fires; 0
                // is passed for width and height.
                callback.getListener().onAdReady((ArrayList<NativeAdsResponse>) responses);
                nar.setRenderDone(true);
                nar.getActionListener().onExpressRenderSuccess(view, 0, 0);
                Map<String, String> extra = new HashMap<>();
                extra.put("success", AdConstants.SUCCESS);
                AdReportUtil.sendEventWithAdInfo(context, slotInfo, "AD_RENDER_RESULT", extra, null);
            }

            @Override
            public void onAdRenderFailed(int i, String s) {
                Log.i("JD NativeExpressAD onAdRenderFailed: " + i + "-" + s);
                // If rendering fails before any response exists, only the render-failure event is
                // sent, and the request does not move to the next source.
                if (!responses.isEmpty()) {
                    NativeAdsResponse nat = responses.get(0);
                    nat.setRenderDone(true);
                    nat.getActionListener().onExpressRenderFail("JD NativeExpressAd onAdRenderFailed: " + i + s);
                }
                Map<String, String> extra = new HashMap<>();
                extra.put("success", AdConstants.FAIL);
                AdReportUtil.sendEventWithAdInfo(context, slotInfo, "AD_RENDER_RESULT", extra, null);
            }

            @Override
            public void onAdClicked() {
                Log.i("JD NativeExpressAD onAdClicked");
                // Click, exposure and dismiss act on the single response at index 0 and report
                // with no ad info.
                if (!responses.isEmpty()) {
                    NativeAdsResponse nar = responses.get(0);
                    slotInfo.reportClick(context, null);
                    nar.getActionListener().onAdClick("");
                }
            }

            @Override
            public void onAdExposure() {
                // Shares the exposed flag with the Huawei path, so only the first exposure is
                // reported.
                if (exposed) {
                    return;
                }
                exposed = true;
                Log.i("JD NativeExpressAD onAdExposure");
                if (!responses.isEmpty()) {
                    NativeAdsResponse nat = responses.get(0);
                    slotInfo.reportShow(context, (JSONObject) null);
                    nat.getActionListener().onAdShow();
                }
            }

            @Override
            public void onAdDismissed() {
                Log.i("JD NativeExpressAD onAdDismissed");
                if (!responses.isEmpty()) {
                    NativeAdsResponse nar = responses.get(0);
                    slotInfo.reportClose(context, null);
                    nar.getActionListener().onAdClose("");
                }
            }
        });
        jdFeedAd.loadAd();
    }

    /**
     * Runs the same Activity and size checks as loadJdFeed, but the size becomes an image size on
     * a JadNativeSlot, and deep links are off.
     */
    private void loadJdNative() {
        if (!(context instanceof Activity)) {
            Log.e("JD NativeAd 需要传入 Activity 上下文");
            callback.requestNextDsp("JD NativeAd 需要传入Activity上下文");
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            Log.e("JD NativeAd 上下文 Activity 已结束");
            callback.requestNextDsp("JD NativeAd 上下文 Activity 已结束");
            return;
        }
        float finalAdWidth = widthDp;
        float userAspectRatio = config.getJDAdAspectRatio();
        if (heightDp == 0 && userAspectRatio < 0.001f) {
            Log.e("JD NativeAd 必须传入宽高比");
            callback.requestNextDsp("JD NativeAd 必须传入宽高比");
            return;
        }
        float finalAdHeight = (heightDp != 0 ? heightDp : (widthDp / userAspectRatio));
        JadNativeSlot nativeSlot = new JadNativeSlot.Builder()
                .setPlacementId(slotInfo.getSlotId())
                .setImageSize(finalAdWidth, finalAdHeight)
                .setSupportDeepLink(false)
                .build();
        JadAdNative.getInstance().loadFeedAd(
                activity,
                nativeSlot,
                new JadNativeAdCallback() {
                    @Override
                    public void nativeAdDidLoad(JadNativeAd nativeAd) {
                        // Any empty result, including a null first item, goes to nativeAdDidFail
                        // with code -1, so both outcomes share one failure path.
                        if (nativeAd == null || nativeAd.getDataList() == null ||
                                nativeAd.getDataList().isEmpty() || nativeAd.getDataList().get(0) == null) {
                            nativeAdDidFail(nativeAd, JadErrorBuilder.buildError(-1,
                                    "load ad is empty"));
                            return;
                        }
                        // Only the first material item is used, even if the list holds more.
                        JadMaterialData jadMaterialData = nativeAd.getDataList().get(0);
                        NativeAdsResponse nar = NativeAdsResponse.fromJdMaterial(context,
                                nativeAd, jadMaterialData, slotInfo, realPkg);
                        // A fresh single-entry list replaces responses.
                        responses = new ArrayList<>();
                        responses.add(nar);
                        slotInfo.reportSourceResponse(context, AdReportUtil.buildJadInfo(jadMaterialData));
                        callback.sendResMonitor(true);
                        callback.getListener().onAdReady((ArrayList<NativeAdsResponse>) responses);
                    }

                    @Override
                    public void nativeAdDidFail(JadNativeAd nativeAd, JadError jadError) {
                        // With a null error, the code is null and the message falls back to the
                        // empty-list text; the requestNextDsp message is the same in every case.
                        slotInfo.reportSourceError(context,
                                jadError != null ? (jadError.getCode() + "") : null,
                                (jadError != null ? jadError.getMessage() : "Null or empty ad list"), "onADLoaded: list null");
                        callback.requestNextDsp("onADLoaded: list null");
                    }
                });
    }
}
