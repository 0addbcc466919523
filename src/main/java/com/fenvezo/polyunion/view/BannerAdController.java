/*
 * Loads and shows one banner ad from the single ad source named by the DSP entry passed to the
 * constructor, and wires that source's callbacks into the shared AdView container. The constructor
 * records the request start, branches on adInfo.getSource(), and either builds the source's view
 * or starts its load. A failure at any step calls adContainer.requestNextDsp so the container can
 * move on to its next entry. A successful load reports a real response and fires the container
 * listener's onAdReady, an impression fires onAdShow, and a close goes through removeAdView before
 * onAdDismissed. refresh, setRefreshInterval, pause, resume and destroy act on whichever source
 * object is non-null, and the nested ExpressDownloadListener reports app download events for
 * TOUTIAO download ads.
 */
package com.fenvezo.polyunion.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvezo.polyunion.bean.AdRequestInfo;
import com.fenvezo.polyunion.util.AdConstants;
import com.fenvezo.polyunion.util.AdReportUtil;
import com.fenvezo.polyunion.util.AdUtils;
import com.fenvezo.polyunion.util.ExecutorUtil;
import com.fenvezo.polyunion.util.FilterWordUtils;
import com.fenvezo.polyunion.util.PolyConfig;
import com.fenvezo.union.API;
import com.fenvezo.union.AdSize;
import com.fenvezo.union.AdViewListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.banner.BannerView;
import com.jd.ad.sdk.imp.JadListener;
import com.jd.ad.sdk.imp.banner.BannerAd;
import com.jd.ad.sdk.work.JadPlacementParams;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.sogou.feedads.api.AdClient;
import com.sogou.feedads.api.opensdk.SGAdError;
import com.sogou.feedads.api.opensdk.SGAdNative;
import com.sogou.feedads.api.opensdk.SGBannerAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds at most one live ad object per source; which field is non-null tells the later methods
 * (refresh, getAdView, destroy) which source this controller is serving, because the constructor
 * only fills the field for the branch it takes.
 */
class BannerAdController {
    Context context;
    /**
     * Receives every ad view, the loading placeholder and the close button, and is the target of
     * all listener and requestNextDsp calls; callbacks dereference it without null checks, so it
     * must be set before any source load begins.
     */
    AdView adContainer;
    /**
     * Package name handed unchanged to the FENVEZO view; it is not read by any other branch.
     */
    String realPkg = "";

    UnifiedBannerView gdtBannerView;
    com.fenvezo.union.AdView fenvezoView;
    private com.baidu.mobads.AdView baiduView;
    private TTNativeExpressAd toutiaoAd;
    private TTAdNative toutiaoAdNative;
    private AdSlot toutiaoAdSlot;
    private TTAdNative.NativeExpressAdListener toutiaoAdListener;
    private SGBannerAd sougouBannerAd;
    private BannerAd jdBannerAd;

    private BannerView huaweiBannerView;

    /**
     * Pixel width, derived from requestWidth in the constructor and clamped to the screen width;
     * it sizes only the loading placeholder.
     */
    private int adWidth;
    private int adHeight;
    /**
     * Request size as passed, before density scaling; TOUTIAO and JD receive these raw numbers as
     * the accepted size and placement size.
     */
    private int requestWidth;
    private int requestHeight;
    /**
     * The default of 30 is always replaced by the constructor's interval argument before any
     * source reads it.
     */
    private int bannerInterval = 30;

    private DislikeDialog dislikeDialog;
    /**
     * When true, the ad lives in its own window, so removeAdView detaches it through the
     * WindowManager and TOUTIAO uses the in-app DislikeDialog instead of the Activity-bound
     * dislike callback.
     */
    private boolean windowMode;
    /**
     * Compared against AdConfig.AD_TYPE_BANNER to choose the FENVEZO ad size; other branches
     * ignore it.
     */
    private int bannerType = -1;
    /**
     * Gates only the FENVEZO onAdReady forwarding; while it is false the container listener is not
     * told that the ad is ready.
     */
    private boolean listenerEnabled = true;

    /**
     * Bound to the main looper so the posted UI work (close button, loading-view removal, listener
     * calls) runs on the UI thread even when a source callback arrives on another thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private AdRequestInfo.DspAd adInfo;
    private AdRequestConfig requestConfig;

    /**
     * Built by showLoadingView and detached by removeLoadingView once a source reports an
     * impression.
     */
    LinearLayout loadingView;
    /**
     * Shared by every branch: FENVEZO and BAIDU create it on show, while GDT, TOUTIAO, HUAWEI and
     * JD remove it on impression if it is attached to the container.
     */
    private ImageView closeButton;

    /**
     * Pushes a new auto-refresh interval to the GDT view and the TOUTIAO ad only; sources whose
     * object is still null, and all other sources, are left unchanged.
     */
    void setRefreshInterval(int interval){
        if(gdtBannerView != null){
            gdtBannerView.setRefresh(interval);
        }
        if(toutiaoAd != null){
            toutiaoAd.setSlideIntervalTime(interval);
        }
    }

    /**
     * Stores the inputs, starts the source-specific load and finally builds the loading state; the
     * branches that bail out early with return have already asked the container for the next DSP,
     * so the loading step is skipped for them.
     */
    BannerAdController(Context context, AdView adContainer, AdRequestConfig requestConfig, AdRequestInfo.DspAd dsp,
                       boolean windowMode, int bannerType, int requestWidth, int requestHeight, int interval, String realPkg) {
        // The display metrics are fetched once per use here; density converts the requested size
        // to pixels and widthPixels/heightPixels act as the upper bound.
        float density = AdUtils.getDisplayMetrics2(context).density;
        int metricsX = AdUtils.getDisplayMetrics2(context).widthPixels;
        int metricsY = AdUtils.getDisplayMetrics2(context).heightPixels;
        this.adInfo = dsp;
        this.realPkg = realPkg;
        this.windowMode = windowMode;
        this.bannerType = bannerType;
        // Scale to pixels, then clamp to the screen: 320 at density 3 gives 960, which fits a
        // 1080-pixel-wide screen, while 400 gives 1200 and is cut down to 1080.
        this.adWidth = (int)(requestWidth * density) > metricsX ? metricsX : (int)(requestWidth * density);
        // Same clamp for height; a requestHeight of 0 yields 0 here, which showLoadingView later
        // replaces with a ratio of the width.
        this.adHeight = (int)(requestHeight * density) > metricsY ? metricsY : (int)(requestHeight * density);
        this.requestWidth = requestWidth;
        this.requestHeight = requestHeight;
        this.bannerInterval = interval;

        this.adContainer = adContainer;
        this.context = context;
        this.requestConfig = requestConfig;

        // The start mark is taken before any branch runs so that later response or error reports
        // from the chosen source can be measured against it.
        adInfo.markRequestStart();
        switch (adInfo.getSource()){
        case FENVEZO:
            // The channel is turned into a string by concatenating it with an empty string; the
            // other ids are passed through unchanged to build the API object the FENVEZO view
            // uses.
            API fenvezoApi = new API(adInfo.getChannel()+"", adInfo.getAppId(), adInfo.getSlotId(), adInfo.getCriteriaId(), adInfo.getSearchId());
            // banner type 20151018 gets the plain banner size, any other type the native banner size
            fenvezoView = new com.fenvezo.union.AdView(this.context, this.bannerType == AdConfig.AD_TYPE_BANNER ? AdSize.Banner : AdSize.NativeBanner, adInfo.getAppKey(), adInfo.getSlotKey(), realPkg, fenvezoApi);
            // Interval is set before the listener is attached, so the view's refresh timing is in
            // place before any callback can arrive.
            fenvezoView.setBannerInterval(bannerInterval);
            // Every FENVEZO callback that touches the container or its listener is re-posted to
            // the main thread, since these callbacks make no thread promise in this code.
            fenvezoView.setListener(new AdViewListener() {
                @Override
                public void onAdSwitch() {
                    ExecutorUtil.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            adContainer.getListener().onAdSwitch();
                        }
                    });
                }

                @Override
                public void onAdShow() {
                    // Two separate posts run in order on the main thread: the loading view is
                    // removed first, then the close button is added and onAdShow fires.
                    ExecutorUtil.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            removeLoadingView();
                        }
                    });
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            addCloseButton();
                            adContainer.getListener().onAdShow();
                        }
                    });
                }

                @Override
                public void onAdReady() {
                    // reportRealRes runs on the calling thread right away; only the listener
                    // notification is deferred to the main thread and filtered by listenerEnabled.
                    adContainer.reportRealRes(true);
                    ExecutorUtil.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listenerEnabled) {
                                adContainer.getListener().onAdReady();
                            }
                        }
                    });
                }

                @Override
                public void onAdFailed(final String msg) {
                    // The next source builds views, so it is started on the main thread.
                    ExecutorUtil.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            adContainer.requestNextDsp(msg);
                        }
                    });
                }

                @Override
                public void onAdDismissed() {
                    ExecutorUtil.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The view is removed before onAdDismissed fires, so the listener sees
                            // an already emptied container.
                            removeAdView();
                            adContainer.getListener().onAdDismissed("");
                        }
                    });
                }

                @Override
                public void onAdClick(final String ad_id) {
                    ExecutorUtil.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            adContainer.getListener().onAdClick(ad_id);
                        }
                    });
                }

                @Override
                public void onPlayCompleted() {
                }

                @Override
                public void onAdSkip() {
                }

            });
            break;
        case GDT:
            // The GDT view needs an Activity; with any other context the branch hands off to the
            // next DSP and returns before the loading view is built.
            if (!(context instanceof Activity)) {
                adContainer.requestNextDsp("BannerAd 需要传入activity类型context");
                return;
            }
            // Creating the view does not start a load by itself; the load begins when the
            // constructor's final showLoadingView(getAdView()) call reaches
            // gdtBannerView.loadAD().
            gdtBannerView = new UnifiedBannerView((Activity) context, adInfo.getSlotId(), new UnifiedBannerADListener() {
                @Override
                public void onNoAD(AdError adError) {
                    Log.i("UnifiedBannerView onNoAD");
                    // Each of the three report values falls back to null or an empty string when
                    // the SDK passes no error object, so a null adError cannot throw here.
                    adInfo.reportSourceError(BannerAdController.this.context,
                            (adError == null) ? null : String.valueOf(adError.getErrorCode()),
                            (adError == null) ? null : adError.getErrorMsg(),
                            "onNoAD: " + (adError == null ? "" : adError.getErrorCode() + adError.getErrorMsg()));
                    adContainer.requestNextDsp("onNoAD: " + (adError == null ? "" : adError.getErrorCode() + adError.getErrorMsg()));
                }

                @Override
                public void onADReceive() {
                    Log.i("UnifiedBannerView onADReceive");
                    adContainer.reportRealRes(true);
                    adInfo.reportSourceResponse(BannerAdController.this.context, null);
                    adContainer.getListener().onAdReady();
                }

                @Override
                public void onADExposure() {
                    Log.i("UnifiedBannerView onADExposure");
                    removeLoadingView();
                    // The close button is removed only if it is attached to this container, so an
                    // impression without a prior addCloseButton does nothing extra.
                    if(closeButton != null && closeButton.getParent() == adContainer) {
                        adContainer.removeView(closeButton);
                    }
                    adInfo.reportShow(BannerAdController.this.context, (JSONObject) null);
                adContainer.getListener().onAdShow();
                }

                @Override
                public void onADClosed() {
                    Log.i("UnifiedBannerView onADClosed");
                    // The container is detached before the close report and the dismissed
                    // callback, matching the order used by the other close paths.
                    removeAdView();
                    adInfo.reportClose(BannerAdController.this.context, null);
                    adContainer.getListener().onAdDismissed("");
                }

                @Override
                public void onADClicked() {
                    Log.i("UnifiedBannerView onADClicked");
                    adInfo.reportClick(BannerAdController.this.context, null);
                    adContainer.getListener().onAdClick("");
                }

                @Override
                public void onADLeftApplication() {
                    Log.i("UnifiedBannerView onADLeftApplication");
                    AdReportUtil.sendEventWithAdInfo(BannerAdController.this.context, adInfo, "AD_LEFT_APP", null, null);
                }

                @Override
                public void onADOpenOverlay() {
                    Log.i("UnifiedBannerView onADOpenOverlay");
                    AdReportUtil.sendEventWithAdInfo(BannerAdController.this.context, adInfo, "AD_OPEN_OVERLAY", null, null);
                }

                @Override
                public void onADCloseOverlay() {
                    Log.i("UnifiedBannerView onADCloseOverlay");
                    AdReportUtil.sendEventWithAdInfo(BannerAdController.this.context, adInfo, "AD_CLOSE_OVERLAY", null, null);
                }
            });
            // Applies the constructor's interval as the GDT auto-refresh; setRefreshInterval can
            // change it later.
            gdtBannerView.setRefresh(this.bannerInterval);
            break;
        case TOUTIAO:
            loadToutiaoBanner();
            break;
        case SOUGOU:
            // Without at least one template the SOUGOU request cannot describe a style, so the
            // branch fails over at once instead of calling the SDK.
            if (requestConfig.getSougouAdTemplates() == null || requestConfig.getSougouAdTemplates().size() == 0) {
                Log.e("请求搜狗SDK横幅广告必须调用new AdRequestConfig.Builder().addSougouAdTemplate设置广告样式，addSougouAdTemplate可以调用多次设置接收多个广告样式");
                adContainer.requestNextDsp("请求搜狗SDK横幅广告必须调用new AdRequestConfig.Builder().addSougouAdTemplate设置广告样式");
                return;
            }
            // The SOUGOU client is bound to an Activity in loadSougouBanner through
            // with((Activity) context), so this check guards that cast.
            if (!(context instanceof Activity)) {
                Log.e("请求搜狗SDK横幅广告必须传入Activity类型Context");
                adContainer.requestNextDsp("请求搜狗SDK横幅广告必须传入Activity类型Context");
                return;
            }

            // Load is asynchronous; the view is added to the container only in onSGBannerLoad,
            // after the constructor has already run showLoadingView.
            loadSougouBanner();

            break;
        case BAIDU:
            loadBaiduBanner();
            break;
        case HUAWEI:
            loadHuaweiBanner();
            break;
        case JD:
            loadJdBanner();
            break;
        default:
            adContainer.requestNextDsp("不可用的dsp广告位");
            break;
        }

        // getAdView returns null for TOUTIAO, SOUGOU and JD, so for them only the container is
        // cleared; for GDT the call also starts the load.
        showLoadingView(getAdView());
    }

    /**
     * Builds a fresh SOUGOU client on each call, which lets refresh reuse this method; the loaded
     * ad replaces any earlier one in onSGBannerLoad.
     */
    private void loadSougouBanner() {
        AdClient.Builder builder = AdClient.newClient(context.getApplicationContext())
                .pid(adInfo.getAppId())
                .mid(adInfo.getSlotId());

        // Each configured template is added in list order; duplicates are passed on as given.
        for (Integer template : requestConfig.getSougouAdTemplates()) {
            builder = builder.addAdTemplate(template);
        }
        builder
                .create()
                .with(((Activity) context))
                .setExtraData(requestConfig.getSougouExtraDatas())
                .isShowNotifyDownLoadStatus(PolyConfig.isShowSGNotifyDownLoadStatus())
                .fetchSGBannerAd(new SGAdNative.SGBannerAdListener() {
                    @Override
                    public void onSGBannerLoad(SGBannerAd sgBannerAd) {
                        // A null ad counts as a source error and moves to the next DSP, just like
                        // an SDK error would.
                        if(sgBannerAd == null){
                            adInfo.reportSourceError(BannerAdController.this.context,
                                    null,"Null ad",
                                    "onSGBannerLoad sgBannerAd null");
                            adContainer.requestNextDsp("onSGBannerLoad sgBannerAd null");
                            return;
                        }
                        Log.i("SG BannerAd onSGBannerLoad");
                        adContainer.reportRealRes(true);
                        adInfo.reportSourceResponse(BannerAdController.this.context, null);
                        // onAdReady fires before the interaction listener is set and before the
                        // view is placed in the container.
                        adContainer.getListener().onAdReady();

                        // Lets the user close the SOUGOU banner; the close reaches onAdClose
                        // below, which reports it and fires onAdDismissed.
                        sgBannerAd.setCanClose(true);
                        sgBannerAd.setSGBannerInteractionListener(new SGBannerAd.AdInteractionListener() {
                            @Override
                            public void onAdClick() {
                                Log.i("SG BannerAd onAdClick");
                                adInfo.reportClick(BannerAdController.this.context, null);
                                adContainer.getListener().onAdClick("");
                            }

                            @Override
                            public void onAdShow() {
                                Log.i("SG BannerAd onAdShow");
                                adInfo.reportShow(BannerAdController.this.context, (JSONObject) null);
                                adContainer.getListener().onAdShow();
                            }

                            @Override
                            public void onAdClose() {
                                Log.i("SG BannerAd onAdClose");
                                adInfo.reportClose(BannerAdController.this.context, null);
                                adContainer.getListener().onAdDismissed("");
                            }

                            @Override
                            public void onAdClickDownLoad() {
                                Log.i("SG BannerAd onAdClickDownLoad");

                            }

                            @Override
                            public void onAdError(SGAdError sgAdError) {
                                Log.i("SG BannerAd onAdError");
                                // Unlike a load failure, an error after loading goes to the
                                // listener's onAdFailed and is reported as AD_ERROR; it does not
                                // trigger requestNextDsp.
                                adContainer.getListener().onAdFailed("SG BannerAd onAdError: " + (sgAdError == null ? "" : sgAdError.getErrorCode() + sgAdError.getErrorMessage()));
                                Map<String, String> params = new HashMap<>();
                                if(sgAdError != null) {
                                    params.put("err_code", sgAdError.getErrorCode() + "");
                                    params.put("err_msg", sgAdError.getErrorMessage());
                                }
                                AdReportUtil.sendEventWithAdInfo(BannerAdController.this.context, adInfo, "AD_ERROR", params, null);

                            }
                        });

                        // Destroys the ad from an earlier load, for example one made through
                        // refresh, before the field is overwritten so that the old ad is released.
                        if (sougouBannerAd != null) {
                            sougouBannerAd.destroy();
                        }

                        sougouBannerAd = sgBannerAd;

                        if(adContainer != null) {
                            float density = AdUtils.getDisplayMetrics2(BannerAdController.this.context).density;

                            adContainer.removeAllViews();
                            // Height is fixed at 50 density units instead of adHeight; at density
                            // 2.75 this gives a 137-pixel banner spanning the full width.
                            adContainer.addView(sougouBannerAd.getSGBannerView(), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density)));

                        }
                    }

                    @Override
                    public void onError(SGAdError sgAdError) {
                        Log.i("SG BannerAd onError");
                        adInfo.reportSourceError(BannerAdController.this.context, (sgAdError == null) ? null: String.valueOf(sgAdError.getErrorCode()),
                                (sgAdError == null) ? null: sgAdError.getErrorMessage(),
                                "onError: " + (sgAdError == null ? "" : sgAdError.getErrorCode() + sgAdError.getErrorMessage()));
                        adContainer.requestNextDsp("onError: " + (sgAdError == null ? "" : sgAdError.getErrorCode() + sgAdError.getErrorMessage()));
                    }
                });
    }

    /**
     * Creates the native loader, slot and listener once and caches them, so refresh can call this
     * again and send the same request without rebuilding them.
     */
    private void loadToutiaoBanner() {
        if (toutiaoAdNative == null) {
            toutiaoAdNative = TTAdSdk.getAdManager().createAdNative(context);
        }

        // The slot is built once, so requestWidth and requestHeight from the constructor stay
        // fixed for every reload; only one ad is requested.
        if (toutiaoAdSlot == null) {
            toutiaoAdSlot = new AdSlot.Builder()
                    .setCodeId(adInfo.getSlotId())
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(requestWidth, requestHeight)
                    .setImageAcceptedSize(640, 320)
                    .build();
        }

        if (toutiaoAdListener == null) {
            toutiaoAdListener = new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    Log.i("TT ExpressBanner onError: " + code + message);
                    adInfo.reportSourceError(BannerAdController.this.context, String.valueOf(code), message,
                            "onError: " + code + message);
                    adContainer.requestNextDsp("onError: " + code + message);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    // An empty or null list counts as a source error and fails over before
                    // toutiaoAd is touched.
                    if (ads == null || ads.size() == 0) {
                        adInfo.reportSourceError(BannerAdController.this.context, null, "Null or empty ad list",
                                "onNativeExpressAdLoad: ads null");
                        adContainer.requestNextDsp("onNativeExpressAdLoad: ads null");
                        return;
                    }
                    // Only the first ad is used, which matches the single-ad count in the slot.
                    toutiaoAd = ads.get(0);
                    if(toutiaoAd == null){
                        adInfo.reportSourceError(BannerAdController.this.context, null, "Null ad",
                                "onNativeExpressAdLoad: ads null");
                        adContainer.requestNextDsp("onNativeExpressAdLoad: ads null");
                        return;
                    }

                    Log.i("TT ExpressBanner onNativeExpressAdLoad");
                    adContainer.reportRealRes(true);
                    adInfo.reportSourceResponse(BannerAdController.this.context, AdReportUtil.buildTtExpressInfo(toutiaoAd));
                    adContainer.getListener().onAdReady();
                    // create returns null for ads that are not download ads, so only those get
                    // progress reporting.
                    ExpressDownloadListener listener = ExpressDownloadListener.create(context.getApplicationContext(), toutiaoAd, adInfo);
                    if (listener != null) {
                        toutiaoAd.setDownloadListener(listener);
                    }

                    toutiaoAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            Log.i("TT ExpressBanner onAdClicked");
                            adInfo.reportClick(BannerAdController.this.context, AdReportUtil.buildTtExpressInfo(toutiaoAd));
                            adContainer.getListener().onAdClick("");
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            // Same impression-time cleanup as the other SDK-rendered sources: a
                            // close button left from an earlier source is removed from the
                            // container.
                            if(closeButton != null && closeButton.getParent() == adContainer) {
                                adContainer.removeView(closeButton);
                            }
                            Log.i("TT ExpressBanner onAdShow");
                            adInfo.reportShow(BannerAdController.this.context, AdReportUtil.buildTtExpressInfo(toutiaoAd));
                            adContainer.getListener().onAdShow();
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                            Log.i("TT ExpressBanner onRenderFail: " + code + msg);
                            // A render failure hands off to the next DSP and then still sends a
                            // failed AD_RENDER_RESULT event with the error details.
                            adContainer.requestNextDsp("TT ExpressBanner onRenderFail: " + code + msg);
                            Map<String, String> params = new HashMap<>();
                            params.put("err_code", code + "");
                            params.put("err_msg", msg);
                            params.put("success", AdConstants.SUCCESS_FALSE);
                            AdReportUtil.sendEventWithAdInfo(BannerAdController.this.context, adInfo,
                                    "AD_RENDER_RESULT", params, AdReportUtil.buildTtExpressInfo(toutiaoAd));
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            Log.i("TT ExpressBanner onRenderSuccess");

                            // The rendered view replaces everything in the container, including
                            // any loading state, and is only attached after a successful render.
                            if (adContainer != null) {
                                adContainer.removeAllViews();
                                adContainer.addView(view);
                            }

                            Map<String, String> params = new HashMap<>();
                            params.put("success", AdConstants.SUCCESS_TRUE);
                            AdReportUtil.sendEventWithAdInfo(BannerAdController.this.context, adInfo,
                                    "AD_RENDER_RESULT", params,
                                    AdReportUtil.buildTtExpressInfo(toutiaoAd));
                        }
                    });

                    // Any dislike dialog from a previous load is dismissed before a new one is
                    // built, so reloading through refresh leaves no stale dialog on screen.
                    if (toutiaoAd != null) {
                        if (dislikeDialog != null && dislikeDialog.isShowing()) {
                            dislikeDialog.dismiss();
                        }
                        if (windowMode) {
                            // The ad's filter words are flattened into the list shown as dislike
                            // reasons; the chosen reason is passed on through reportCloseDislike
                            // and onAdDismissed.
                            List wordList = FilterWordUtils.flattenWords(toutiaoAd.getFilterWords());
                            dislikeDialog = new DislikeDialog(BannerAdController.this.context, wordList, windowMode);
                            dislikeDialog.setReasonListener(new FenvezoTTDislikeDialogAbstract.DislikeReasonListener() {
                                @Override
                                public void onReasonSelected(String reason) {
                                    try {
                                        removeAdView();
                                        adInfo.reportCloseDislike(BannerAdController.this.context, AdReportUtil.buildTtExpressInfo(toutiaoAd), reason);
                                        adContainer.getListener().onAdDismissed(reason);
                                    } catch (Exception e) {
                                        Log.e(e);
                                    }
                                }
                            });

                            toutiaoAd.setDislikeDialog(dislikeDialog);

                        } else {
                            // Outside window mode the SDK dislike callback needs an Activity; with
                            // another context, only an error is logged and the ad gets no dislike
                            // handler.
                            if(BannerAdController.this.context instanceof Activity) {
                                toutiaoAd.setDislikeCallback((Activity) BannerAdController.this.context, new TTAdDislike.DislikeInteractionCallback() {
                                    @Override
                                    public void onSelected(int position, String value) {
                                        try {
                                            removeAdView();
                                            adInfo.reportCloseDislike(BannerAdController.this.context, AdReportUtil.buildTtExpressInfo(toutiaoAd), value);
                                            adContainer.getListener().onAdDismissed(value);
                                        } catch (Exception e) {
                                            Log.e(e);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onRefuse() {
                                    }
                                });
                            } else {
                                Log.e("Banner广告需要传入Activity类型参数");
                            }
                        }
                    }

                    // Rendering starts only after all listeners are attached, so onRenderSuccess
                    // or onRenderFail is never missed.
                    toutiaoAd.render();

                }
            };
        }
        // Runs on every call, first load or refresh, reusing the cached slot and listener.
        toutiaoAdNative.loadBannerExpressAd(toutiaoAdSlot, toutiaoAdListener);


    }

    /**
     * Reports TOUTIAO app download events once per state change rather than on every progress
     * tick.
     */
    static class ExpressDownloadListener implements TTAppDownloadListener {
        private Context context;
        private TTNativeExpressAd ad;
        private AdRequestInfo.DspAd adInfo;
        /**
         * Last reported state; each callback compares against it so repeated calls for the same
         * state send nothing.
         */
        private int downloadState = AdConstants.DOWNLOAD_STATE_NONE;

        // only ads of interaction type 4 get a download listener
        public static ExpressDownloadListener create(Context context, TTNativeExpressAd ad, AdRequestInfo.DspAd adInfo) {
            // A null ad or a non-download ad yields null, and the caller checks for that before
            // attaching.
            if (ad != null && ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                return new ExpressDownloadListener(context, ad, adInfo);
            } else {
                return null;
            }
        }

        ExpressDownloadListener(Context context, TTNativeExpressAd ad, AdRequestInfo.DspAd adInfo) {
            this.context = context;
            this.ad = ad;
            this.adInfo = adInfo;
        }

        @Override
        public void onIdle() {

        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            // onDownloadActive can fire many times during a download; only the switch into the
            // active state sends APP_DOWNLOAD_START, and a pause followed by a resume sends it
            // again.
            if(downloadState != AdConstants.DOWNLOAD_STATE_ACTIVE) {
                downloadState = AdConstants.DOWNLOAD_STATE_ACTIVE;
                Map<String, String> params = new HashMap<>();
                // The total guard prevents a division by zero; progress is a whole percentage, for
                // example 512 of 2048 bytes gives 25.
                if(totalBytes > 0) {
                    params.put("app_progress", String.valueOf(((int)(currBytes * 100 / totalBytes))));
                }
                params.put("app_name", appName);
                AdReportUtil.sendEventWithAdInfo(context, adInfo, "APP_DOWNLOAD_START", params,
                        AdReportUtil.buildTtExpressInfo(ad));
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            // Reports a pause once; its progress uses the same guarded percentage as the active
            // state.
            if(downloadState != AdConstants.DOWNLOAD_STATE_PAUSED) {
                downloadState = AdConstants.DOWNLOAD_STATE_PAUSED;
                Map<String, String> params = new HashMap<>();
                if(totalBytes > 0) {
                    params.put("app_progress", String.valueOf(((int)(currBytes * 100 / totalBytes))));
                }
                params.put("app_name", appName);
                AdReportUtil.sendEventWithAdInfo(context, adInfo, "APP_DOWNLOAD_PAUSE", params,
                        AdReportUtil.buildTtExpressInfo(ad));
            }
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            // Failure and finish share the APP_DOWNLOAD_RESULT event and differ only in the
            // success flag.
            if(downloadState != AdConstants.DOWNLOAD_STATE_FAILED) {
                downloadState = AdConstants.DOWNLOAD_STATE_FAILED;
                Map<String, String> params = new HashMap<>();
                if(totalBytes > 0) {
                    params.put("app_progress", String.valueOf(((int)(currBytes * 100 / totalBytes))));
                }
                params.put("app_name", appName);
                params.put("success", AdConstants.SUCCESS_FALSE);
                AdReportUtil.sendEventWithAdInfo(context, adInfo, "APP_DOWNLOAD_RESULT", params,
                        AdReportUtil.buildTtExpressInfo(ad));
            }
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            // No progress is added here because only a total size is passed to this callback.
            if(downloadState != AdConstants.DOWNLOAD_STATE_FINISHED) {
                downloadState = AdConstants.DOWNLOAD_STATE_FINISHED;
                Map<String, String> params = new HashMap<>();
                params.put("app_name", appName);
                params.put("success", AdConstants.SUCCESS_TRUE);
                AdReportUtil.sendEventWithAdInfo(context, adInfo, "APP_DOWNLOAD_RESULT", params,
                        AdReportUtil.buildTtExpressInfo(ad));
            }
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            // Install success is reported once, with only the app name.
            if(downloadState != AdConstants.DOWNLOAD_STATE_INSTALLED) {
                downloadState = AdConstants.DOWNLOAD_STATE_INSTALLED;
                Map<String, String> params = new HashMap<>();
                params.put("app_name", appName);
                AdReportUtil.sendEventWithAdInfo(context, adInfo, "APP_INSTALL_SUCCESS", params,
                        AdReportUtil.buildTtExpressInfo(ad));
            }
        }
    }

    /**
     * Only builds the view and its listener; the view reaches the container through the
     * constructor's showLoadingView(getAdView()) call.
     */
    private void loadBaiduBanner() {
        baiduView = new com.baidu.mobads.AdView(context, adInfo.getSlotId());
        baiduView.setListener(new com.baidu.mobads.AdViewListener() {
            @Override
            public void onAdSwitch() {
                Log.i("BaiduSDK BannerAd onAdSwitch");
            }

            @Override
            public void onAdShow(JSONObject obj) {
                Log.i("BaiduSDK BannerAd onAdShow: " + (obj == null ? "" : obj.toString()));
                removeLoadingView();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        addCloseButton();
                        adInfo.reportShow(BannerAdController.this.context, (JSONObject)null);
                        adContainer.getListener().onAdShow();
                    }
                });
            }

            @Override
            public void onAdReady(com.baidu.mobads.AdView adView) {
                Log.i("BaiduSDK BannerAd onAdReady");
                // Unlike most sources, the source response is reported before reportRealRes here;
                // both happen before onAdReady.
                adInfo.reportSourceResponse(BannerAdController.this.context, null);
                adContainer.reportRealRes(true);
                adContainer.getListener().onAdReady();
            }

            @Override
            public void onAdFailed(String s) {
                // The message is always prefixed, so for example "timeout" becomes "onAdFailed:
                // timeout" and a null becomes "onAdFailed: null"; the same text is reported and
                // passed on.
                s = s == null ? "onAdFailed: null" : "onAdFailed: " + s;
                Log.i("BaiduSDK BannerAd onAdFailed: " + s);
                adInfo.reportSourceError(BannerAdController.this.context, null, s, s);
                adContainer.requestNextDsp(s);
            }

            @Override
            public void onAdClick(JSONObject obj) {
                String msg = obj == null ? "" : obj.toString();
                Log.i("BaiduSDK BannerAd onAdClick: " + msg);
                adInfo.reportClick(BannerAdController.this.context, null);
                adContainer.getListener().onAdClick("");
            }

            @Override
            public void onAdClose(JSONObject obj) {
                // A close from this source is only logged; neither removeAdView nor onAdDismissed
                // is called.
                Log.i("BaiduSDK BannerAd onAdClose: " + (obj == null ? "" : obj.toString()));
            }
        });
    }

    /**
     * Safe to call again only in the sense that any earlier view is first detached and destroyed
     * before a new one replaces the field.
     */
    private void loadHuaweiBanner() {
        if (huaweiBannerView != null) {
            adContainer.removeView(huaweiBannerView);
            huaweiBannerView.destroy();
        }
        // The view is created from the container's context rather than the stored context.
        huaweiBannerView = new BannerView(adContainer.getContext());
        huaweiBannerView.setAdId(adInfo.getSlotId());
        // The size is a fixed SDK constant; requestWidth and requestHeight are not used by this
        // source.
        huaweiBannerView.setBannerAdSize(BannerAdSize.BANNER_SIZE_360_57);

        huaweiBannerView.setBackgroundColor(Color.WHITE);
        AdParam adParam = new AdParam.Builder().build();
        // Each override calls super first, then logs, reports and forwards to the container in the
        // same pattern as the other sources.
        huaweiBannerView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i("HW BannerAd onAdClosed");
                removeAdView();
                adInfo.reportClose(BannerAdController.this.context, null);
                adContainer.getListener().onAdDismissed("");
            }

            @Override
            public void onAdFailed(int errorCode) {
                super.onAdFailed(errorCode);
                Log.i("HW BannerAd onAdFailed: " + errorCode);
                adInfo.reportSourceError(BannerAdController.this.context,
                        String.valueOf(errorCode),
                        null,
                        "onNoAD: " + errorCode);
                adContainer.requestNextDsp("onNoAD: " + errorCode);
            }

            @Override
            public void onAdLeave() {
                super.onAdLeave();
                Log.i("HW BannerAd onAdLeave");
                AdReportUtil.sendEventWithAdInfo(BannerAdController.this.context, adInfo, "AD_LEFT_APP", null, null);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.i("HW BannerAd onAdOpened");
                AdReportUtil.sendEventWithAdInfo(BannerAdController.this.context, adInfo, "AD_OPEN", null, null);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i("HW BannerAd onAdLoaded");
                adContainer.reportRealRes(true);
                adInfo.reportSourceResponse(BannerAdController.this.context, null);

                adContainer.getListener().onAdReady();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Log.i("HW BannerAd onAdClickeds");
                adInfo.reportClick(BannerAdController.this.context, null);

                adContainer.getListener().onAdClick("");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Log.i("HW BannerAd onAdImpression");
                // The impression is where the loading view goes away and any leftover close button
                // is removed.
                removeLoadingView();
                if(closeButton != null && closeButton.getParent() == adContainer) {
                    adContainer.removeView(closeButton);
                }
                adInfo.reportShow(BannerAdController.this.context, (JSONObject) null);
                adContainer.getListener().onAdShow();
            }
        });
        // An empty AdParam is built and passed, so the request carries no extra targeting options.
        huaweiBannerView.loadAd(adParam);
    }

    /**
     * Requires a live Activity and a usable size; each failed precondition hands off to the next
     * DSP and returns before any SDK object is made.
     */
    private void loadJdBanner() {
        if(!(context instanceof Activity)){
            Log.e("JD BannerAd 需要传入 Activity 上下文");
            adContainer.requestNextDsp("JD BannerAd 需要传入Activity上下文");
            return;
        }

        Activity activity = (Activity)context;
        // A finishing Activity cannot host the banner, so the request is skipped.
        if(activity.isFinishing()){
            Log.e("JD BannerAd 上下文 Activity 已结束");
            adContainer.requestNextDsp("JD BannerAd 上下文 Activity 已结束");
            return;
        }

        float ratio = requestConfig.getJDAdAspectRatio();
        // A height is taken from requestHeight when it is non-zero, otherwise from the configured
        // aspect ratio; ratios below 0.001 are rejected so the division below cannot explode.
        if(requestHeight != 0 || ratio >= 0.001F){
            float width = requestWidth;
            // With requestWidth 320, requestHeight 0 and ratio 6.4 this gives a 50-unit height;
            // with a non-zero requestHeight the ratio is ignored.
            float height = requestHeight != 0 ? requestHeight : requestWidth / ratio;
            Log.i("JD BannerAd Size: " + width + "-" + height);
            JadPlacementParams adPlacementParams = new JadPlacementParams.Builder().setPlacementId(adInfo.getSlotId())
                    .setSize(width, height)
                    .setSupportDeepLink(true)
                    .setCloseHide(false)
                    .build();
            // Load, render and interaction all report through this one listener; the rendered view
            // is added to the container only in onAdRenderSuccess.
            jdBannerAd = new BannerAd(activity, adPlacementParams, new JadListener() {
                @Override
                public void onAdLoadSuccess() {
                    Log.i("JD BannerAd onAdLoadSuccess");
                    adContainer.reportRealRes(true);
                    adInfo.reportSourceResponse(BannerAdController.this.context, null);
                    adContainer.getListener().onAdReady();
                }

                @Override
                public void onAdLoadFailed(int errCode, String errMsg) {
                    Log.i("JD BannerAd onAdLoadFailed: " + errCode + "-" + errMsg);
                    adInfo.reportSourceError(BannerAdController.this.context,
                            String.valueOf(errCode),
                            errMsg,
                            "onNoAD: " + errCode + errMsg);
                    adContainer.requestNextDsp("onNoAD: " + errCode + errMsg);
                }

                @Override
                public void onAdRenderSuccess(View view) {
                    Log.i("JD BannerAd onAdRenderSuccess");
                    // The rendered view replaces the container's current contents, in the same way
                    // as the TOUTIAO render path.
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.addView(view);
                    }

                    Map<String, String> params = new HashMap<>();
                    params.put("success", AdConstants.SUCCESS_TRUE);
                    AdReportUtil.sendEventWithAdInfo(BannerAdController.this.context, adInfo,
                            "AD_RENDER_RESULT", params,
                            null);
                }

                // A render failure is only reported as an event; it neither calls requestNextDsp
                // nor notifies the container listener.
                @Override
                public void onAdRenderFailed(int errCode, String errMsg) {
                    Log.i("JD BannerAd onAdRenderFailed: " + errCode + "-" + errMsg);
                    Map<String, String> params = new HashMap<>();
                    params.put("success", AdConstants.SUCCESS_FALSE);
                    params.put("err_code", errCode + "");
                    params.put("err_msg", errMsg);

                    AdReportUtil.sendEventWithAdInfo(BannerAdController.this.context, adInfo,
                            "AD_RENDER_RESULT", params,
                            null);
                }

                @Override
                public void onAdClicked() {
                    Log.i("JD BannerAd onAdClicked");
                    adInfo.reportClick(BannerAdController.this.context, null);

                    adContainer.getListener().onAdClick("");
                }

                @Override
                public void onAdExposure() {
                    Log.i("JD BannerAd onAdExposure");
                    removeLoadingView();
                    if(closeButton != null && closeButton.getParent() == adContainer) {
                        adContainer.removeView(closeButton);
                    }
                    adInfo.reportShow(BannerAdController.this.context, (JSONObject) null);

                    adContainer.getListener().onAdShow();
                }

                @Override
                public void onAdDismissed() {
                    Log.i("JD BannerAd onAdDismissed");
                    removeAdView();
                    adInfo.reportClose(BannerAdController.this.context, null);
                    adContainer.getListener().onAdDismissed("");
                }
            });

            // Starts the asynchronous load; the result arrives in onAdLoadSuccess or
            // onAdLoadFailed.
            jdBannerAd.loadAd();
            } else {
                // Reached when requestHeight is 0 and the aspect ratio is below the threshold.
                Log.e("JD BannerAd 必须传入宽高比");
                adContainer.requestNextDsp("JD BannerAd 必须传入宽高比");
                return;
            }
        }

    /**
     * Releases the source objects that were created; the FENVEZO, GDT and JD fields are also
     * cleared so refresh and getAdView no longer pick them.
     */
    public void destroy() {
        if (fenvezoView != null) {
            fenvezoView.onDestroyAd();
            fenvezoView = null;
        }
        if (gdtBannerView != null) {
            gdtBannerView.destroy();
            gdtBannerView = null;
        }
        if (toutiaoAd != null) {
            toutiaoAd.destroy();
        }

        if (sougouBannerAd != null) {
            sougouBannerAd.destroy();
        }

        if(baiduView != null) {
            baiduView.destroy();
        }

        if(jdBannerAd != null){
            jdBannerAd.destroy();
            jdBannerAd = null;
        }

        // Dismissing the dialog can throw when its window is already gone, so any exception here
        // is swallowed to let destroy finish.
        try{
            if(dislikeDialog != null){
                dislikeDialog.dismiss();
            }
        } catch (Exception ignored){

        }
    }

    /**
     * Reloads the first non-null source in the order FENVEZO, GDT, TOUTIAO, SOUGOU; other sources
     * are not refreshed by this method.
     */
    public void refresh(){
        if (fenvezoView != null) {
            fenvezoView.refreshBannerNow();
        } else if (gdtBannerView != null) {
            gdtBannerView.loadAD();
        } else if (toutiaoAd != null) {
            // TOUTIAO is reloaded through the cached slot and listener, and the new result
            // replaces toutiaoAd in the load callback.
            loadToutiaoBanner();
        } else if(sougouBannerAd != null){
            loadSougouBanner();
        }
    }

    /**
     * Forwards lifecycle to the HUAWEI view only; pause below does the same.
     */
    void resume(){
        if(huaweiBannerView != null) {
            huaweiBannerView.resume();
        }
    }

    void pause(){
        if(huaweiBannerView != null) {
            huaweiBannerView.pause();
        }
    }

    /**
     * Returns the directly attachable view for FENVEZO, GDT, BAIDU or HUAWEI, and null for the
     * sources that add their view after rendering.
     */
    public View getAdView() {
        if (fenvezoView != null) {
            return fenvezoView;
        } else if (gdtBannerView != null) {
            // Calling this starts a GDT load as a side effect, so each call issues a new request;
            // the constructor relies on this to begin loading.
            gdtBannerView.loadAD();
            return gdtBannerView;
        } else if(baiduView != null) {
            return baiduView;
        } else if(huaweiBannerView != null) {
            return huaweiBannerView;
        }
        return null;
    }

    /**
     * Posted to the main thread so it can be called from SDK callbacks on any thread; it does
     * nothing when the loading view has no parent.
     */
    private void removeLoadingView(){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(loadingView != null && loadingView.getParent() != null){
                    ((ViewGroup)loadingView.getParent()).removeView(loadingView);
                }
            }
        });
    }

    /**
     * Clears the container, builds the loading placeholder in loadingView, and adds realView (when
     * non-null) with wrap-content size.
     */
    private void showLoadingView(View realView){
        // Clearing first drops any views left from a previous source before the new one is
        // attached.
        adContainer.removeAllViews();
        float density = AdUtils.getDisplayMetrics2(context).density;

        loadingView = new LinearLayout(context);
        loadingView.setBackgroundColor(Color.parseColor("#e9f1fb"));
        loadingView.setOrientation(LinearLayout.VERTICAL);
        // When no height was requested the placeholder uses 15 percent of the width, so a
        // 960-pixel width gives a 144-pixel-high placeholder, centered in the parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adWidth, adHeight == 0 ? (int)(adWidth * 0.15) : adHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setGravity(Gravity.CENTER_HORIZONTAL);
        loadingView.setLayoutParams(params);

        ImageView iv = new ImageView(context);
        // The icon is 39 density units square with a 7-unit gap below it, stacked above the text
        // in the vertical layout.
        Bitmap bm = AdUtils.loadResourceBitmap("banner_default.png");
        iv.setImageBitmap(bm);
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams((int)(39 * density), (int)(39 * density));
        ivParams.setMargins(0, 0, 0, (int)(7 * density));
        loadingView.addView(iv, ivParams);

        TextView textView = new TextView(context);
        textView.setSingleLine();
        // Single line with an end ellipsis, so the text is cut off rather than wrapped when the
        // placeholder is narrow.
        textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        textView.setText("努力加载中...");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (8 * density));
        textView.setTextColor(Color.parseColor("#7caae7"));
        loadingView.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // A null realView leaves the container empty apart from what was cleared, which is the
        // case for sources that render later.
        if(realView != null) {
            adContainer.addView(realView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Detaches the container from its host and empties it; any exception is logged so close
     * callbacks can still notify the listener afterwards.
     */
    protected void removeAdView() {
        try {
            if(adContainer != null) {
                // In window mode the container's top view belongs to the WindowManager, so plain
                // parent removal would not take it off screen.
                if(windowMode) {
                    removeFromWindow(adContainer);
                } else if (adContainer.getParent() != null) {
                    ((ViewGroup) adContainer.getParent()).removeView(adContainer);
                }
                // Children are cleared in both modes, so a later show starts from an empty
                // container.
                adContainer.removeAllViews();
            }
        }catch (Exception e){
            Log.e(e);
        }

    }

    // walks up to the topmost attached view and removes it from the window manager
    private void removeFromWindow(ViewGroup view){
        // Trace: for container V inside P inside a root with no parent, the loop ends with child
        // P, the top view of the window, which is then removed from the WindowManager.
        try {
            ViewParent parent = view;
            View child = null;
            // The loop stops at the first ancestor whose own parent is null; if the container
            // itself has no parent, child stays null.
            while (parent.getParent() != null){
                child = (View)parent;
                parent = parent.getParent();
            }
            // A detached container leaves child null, so nothing is removed from the
            // WindowManager.
            if(child != null){
                WindowManager wm = (WindowManager)view.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(child);
            }
            // If the container is still attached to a parent after the window removal, it is
            // detached from that parent as well.
            if(view.getParent() != null){
                ((ViewGroup)view.getParent()).removeView(view);
            }
        } catch (Exception e){
            Log.e(e);
        }
    }

    /**
     * Adds a 16-unit close icon to the container's top-right corner, 6 units from the top and
     * right edges; a click detaches the ad, reports the close and fires onAdDismissed.
     */
    public void addCloseButton() {
        // A new button is built only when none exists or the old one was detached, for example
        // after removeAllViews, so repeated show callbacks do not stack buttons.
        if(closeButton == null || closeButton.getParent() == null) {
            float density = AdUtils.getDisplayMetrics2(context).density;

            Bitmap bitmap = AdUtils.loadResourceBitmap("icon_cancel2.png");
            closeButton = new ImageView(adContainer.getContext());
            closeButton.setClickable(true);
            closeButton.setFocusable(false);
            closeButton.setImageBitmap(bitmap);

            // The size is recomputed from the display metrics in place; it matches 16 times the
            // density read just above.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (16.0F * AdUtils.getDisplayMetrics2(context).density), (int) (16.0F * AdUtils.getDisplayMetrics2(context).density));
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.setMargins(0, (int) (6 * density), (int) (6 * density), 0);
            adContainer.addView(closeButton, params);

            // The handler is attached after the button is in the container; any exception in the
            // close steps is logged so a failing report does not crash the click.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        removeAdView();
                        adInfo.reportClose(BannerAdController.this.context, null);
                        adContainer.getListener().onAdDismissed("");
                    } catch (Exception e) {
                        Log.e(e);
                    }
                }
            });
        }
    }
}
