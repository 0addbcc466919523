/*
 * Loads and shows one splash ad from the ad source named in a DSP config, inside a FrameLayout
 * supplied by the caller. The constructor records the request start and then dispatches on the
 * source. Each branch either checks its preconditions and starts that source's SDK request, or
 * calls adView.requestNextDsp so the owning AdView can try another source. SDK callbacks become
 * report calls on adConfig (response, error, show, click, close) and the AdView listener's ready,
 * show, click and dismiss events. The owner forwards pause, resume and destroy; destroy releases
 * the home key receiver, pending handler work and any SDK objects still held.
 */
package com.fenvezo.polyunion.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvezo.polyunion.bean.AdRequestInfo;
import com.fenvezo.polyunion.bean.AdSource;
import com.fenvezo.polyunion.util.AdConstants;
import com.fenvezo.polyunion.util.AdReportUtil;
import com.fenvezo.polyunion.util.AdUtils;
import com.fenvezo.polyunion.util.ExecutorUtil;
import com.fenvezo.polyunion.util.PolyConfig;
import com.fenvezo.polyunion.util.TaskScheduler;
import com.fenvezo.union.API;
import com.fenvezo.union.AdSize;
import com.fenvezo.union.AdViewListener;
import com.fenvezo.union.VideoPlayListener;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashLpCloseListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.splash.SplashAdDisplayListener;
import com.huawei.hms.ads.splash.SplashView;
import com.jd.ad.sdk.imp.JadListener;
import com.jd.ad.sdk.work.JadPlacementParams;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.sogou.feedads.api.AdClient;
import com.sogou.feedads.api.opensdk.SGAdError;
import com.sogou.feedads.api.opensdk.SGAdNative;
import com.sogou.feedads.api.opensdk.SGSplashAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * One instance serves one source request. The fields below are shared between dispatchRequest, the
 * per-source request methods and their anonymous callbacks, so most of them matter only for the
 * source that was dispatched.
 */
class SplashAdController {
    private Context context;
    private AdRequestInfo.DspAd adConfig;
    private FrameLayout adContainer;
    private Handler handler;
    private AdView adView;

    /**
     * Set only in the FENVEZO branch. getSplashMaterialType and destroy read it, so for any other
     * source they take their empty path.
     */
    private com.fenvezo.union.AdView fenvezoAdView;
    /**
     * Guards the TOUTIAO onAdShow callback so the show report and the listener's onAdShow happen
     * at most once per controller.
     */
    private boolean adShowReported;
    //collapse Gdt
    private SplashAD gdtSplashAd;
    //collapse Toutiao
    private TTAdNative ttAdNative;
    /**
     * Start value of the countdown on the self-drawn skip label. showSkipButton decrements it once
     * per second and never resets it.
     */
    private int skipSeconds = 5;
    private TextView skipTextView;
    private WindowManager windowManager;
    /**
     * Read only by the home key receiver. When no GDT ad is held, a home or recent-apps press
     * removes this view from windowManager and clears the field.
     */
    private LinearLayout detailWindowView;
    private BroadcastReceiver homeKeyReceiver;
    /**
     * Tracks whether homeKeyReceiver is currently unregistered. This lets
     * unregisterHomeKeyReceiver be called from several callbacks and from destroy without
     * unregistering twice.
     */
    private boolean receiverUnregistered = false;
    //collapse Baidu
    private SplashAd baiduSplashAd;
    private AdRequestConfig adRequestConfig;
    //collapse Huawei
    private SplashView huaweiSplashView;
    /**
     * Set by either Huawei load callback. The timeout task checks it and does nothing once a
     * result has arrived.
     */
    private boolean huaweiAdLoaded = false;
    /**
     * Set by the timeout task. Once it is true, late Huawei load callbacks skip reporting and
     * fallback, because requestNextDsp has already been called.
     */
    private boolean huaweiTimedOut = false;
    private TimerTask huaweiTimeoutTask;
    //collapse JD
    private com.jd.ad.sdk.imp.splash.SplashAd jdSplashAd;
    /**
     * Requested size, as given by the caller. TOUTIAO passes it as the accepted image size,
     * FENVEZO applies it only when both values are positive, and JD converts it from dp to pixels.
     */
    private int adWidth = 0;
    private int adHeight = 0;
    /**
     * Passed unchanged to the FENVEZO AdView constructor.
     */
    private String realPkg = "";

    SplashAdController(Context context, AdView adView,
                       AdRequestConfig adRequestConfig, AdRequestInfo.DspAd adConfig, FrameLayout adContainer,
                       int adWidth, int adHeight, String realPkg
    ) {
        this.context = context;
        this.adRequestConfig = adRequestConfig;
        this.realPkg = realPkg;
        this.adView = adView;
        this.adConfig = adConfig;
        this.adContainer = adContainer;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        // The handler is bound to the main looper whatever thread builds the controller, so the
        // countdown and dismissRunnable always run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        // Taken from the application context. The home key receiver uses it to remove
        // detailWindowView.
        windowManager = (WindowManager) this.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The start mark is taken before dispatchRequest, so it precedes every SDK call, including
        // the checks that fall back to requestNextDsp at once.
        adConfig.markRequestStart();
        // Constructing the controller starts the request; there is no separate load call. A source
        // that fails its checks has already fallen back by the time the constructor returns.
        dispatchRequest();
    }

    boolean pending = false;

    /**
     * Posted by the skip label's click handler to end the ad.
     */
    Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Removing every handler callback first also cancels the pending countdown tick,
                // so the label stops changing once dismissal has been signalled.
                handler.removeCallbacksAndMessages(null);
                adView.getListener().onAdDismissed("");
            } catch (Exception e) {
                // A failure inside the listener is logged and swallowed so it does not escape the
                // main-thread message.
                Log.e(e);
            }
        }
    };

    //自绘倒计时按钮
    private void showSkipButton() {
        // Sizes are given in dp and multiplied by density. At density 3.0 the 12/6 dp padding
        // becomes 36/18 px and the 16 dp margins become 48 px.
        final float density = AdUtils.getDisplayMetrics2(context).density;
        skipTextView = new TextView(context);
        skipTextView.setGravity(Gravity.CENTER);
        // The label starts from the current skipSeconds, so with the initial value it shows the
        // skip text followed by 5.
        skipTextView.setText(("跳过 " + skipSeconds));
        skipTextView.setTextColor(Color.WHITE);
        skipTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        skipTextView.setGravity(Gravity.CENTER);
        skipTextView.setPadding((int) (12 * density), (int) (6 * density),
                (int) (12 * density), (int) (6 * density));
        AdUtils.setGrayRoundBackground(context, skipTextView);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the label at the top right of adContainer, 16 dp from the top and right edges.
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        lp.setMargins(0, (int) (16 * density), (int) (16 * density), 0);
        skipTextView.setLayoutParams(lp);

        if (skipTextView.getParent() != null) {
            ((ViewGroup) skipTextView.getParent()).removeView(skipTextView);
        }
        // Without a container the label is built but never attached, while the countdown below
        // still updates it.
        if (adContainer != null) {
            adContainer.addView(skipTextView);
        }

        // Each tick decrements first and then relabels, so starting from 5 the label shows 4, 3,
        // 2, 1 and 0 one second apart and then stops. Reaching zero only stops the ticks; nothing
        // here dismisses the ad, which still needs the click or the source's own dismissal.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                skipSeconds--;
                skipTextView.setText(("跳过 " + skipSeconds));
                if (skipSeconds <= 0) {
                    handler.removeCallbacks(this);
                } else {
                    // Removing this runnable before reposting it keeps at most one pending tick of
                    // it in the handler queue.
                    handler.removeCallbacks(this);
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);

        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both steps run on the main thread, so reportClose is called before the posted
                // dismissRunnable runs and tells the listener.
                handler.post(dismissRunnable);
                adConfig.reportClose(context, null);
            }
        });
    }

    /**
     * Every branch ends in one of two ways: it starts a source request whose callbacks later
     * report ready, failure or fallback, or it calls adView.requestNextDsp at once. Load failures
     * fall back through requestNextDsp, while the SOUGOU and KUAISHOU display errors go to the
     * listener's onAdFailed instead.
     */
    private void dispatchRequest() {
        switch (adConfig.getSource()) {
            case SOUGOU:
                // This source needs at least one ad template from the request config and an
                // Activity context. If either is missing, the request falls straight back to the
                // next source without calling the SDK.
                List<Integer> templateList = adRequestConfig.getSougouAdTemplates();
                if (templateList == null || templateList.size() == 0) {
                    Log.e("请求搜狗SDK开屏广告必须调用new AdRequestConfig.Builder().addSougouAdTemplate设置广告样式，" +
                            "addSougouAdTemplate可以调用多次设置接收多个广告样式");
                    adView.requestNextDsp("请求搜狗SDK开屏广告必须调用new AdRequestConfig.Builder().addSougouAdTemplate设置广告样式");
                    return;
                }
                if (!(context instanceof Activity)) {
                    Log.e("请求搜狗SDK开屏广告必须传入Activity类型Context");
                    adView.requestNextDsp("请求搜狗SDK开屏广告必须传入Activity类型Context");
                    return;
                }
                requestSougouAd();
                break;
            case GDT:
                // The callbacks report through adConfig and forward to the AdView listener. Each
                // terminal callback also unregisters the home key receiver, which only this branch
                // registers.
                SplashADListener splashADListener = new SplashADListener() {
                    @Override
                    public void onADDismissed() {
                        Log.i(("gdt splashad onAdDismissed"));
                        gdtHomeKeyPressed = false;
                        unregisterHomeKeyReceiver();
                        // An SDK dismissal is reported as an automatic close, with the SDK ad info
                        // attached, before the listener is told.
                        adConfig.reportCloseAuto(context, AdReportUtil.buildSplashAdInfo(gdtSplashAd), true);
                        adView.getListener().onAdDismissed("");
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        if (adError.getErrorCode() == 4004) {//返回到桌面
                            // gdtHomeKeyPressed is set only by the home key receiver. Dismiss,
                            // click and exposure all clear it, so at most one home quit is
                            // reported per request.
                            if (gdtHomeKeyPressed) {
                                gdtHomeKeyPressed = false;
                                unregisterHomeKeyReceiver();
                                adView.reportHomeQuit();
                            }
                        }
                        // The source error is reported for every no-ad result, including the
                        // home-quit case just above, and the request then falls back to the next
                        // source.
                        adConfig.reportSourceError(context, adError == null ? null : String.valueOf(adError.getErrorCode())
                                , adError == null ? null : adError.getErrorMsg()
                                , "onNoAD: " + (adError == null ? "" : adError.getErrorCode() + adError.getErrorMsg()));
                        adView.requestNextDsp("onNoAD: " + (adError == null ? "" : adError.getErrorCode() + adError.getErrorMsg()));
                    }

                    @Override
                    public void onADPresent() {
                        Log.i("gdt splashad onADPresent");
                        // Presentation is logged only as an AD_PRESENT event. The show report and
                        // the listener's onAdShow wait for onADExposure.
                        AdReportUtil.sendEventWithAdInfo(context, adConfig, "AD_PRESENT", null, AdReportUtil.buildSplashAdInfo(gdtSplashAd));
                    }

                    @Override
                    public void onADClicked() {
                        gdtHomeKeyPressed = false;
                        unregisterHomeKeyReceiver();
                        adConfig.reportClick(context, null);
                        adView.getListener().onAdClick("");
                    }

                    @Override
                    public void onADTick(long l) {
                    }

                    @Override
                    public void onADExposure() {
                        gdtHomeKeyPressed = false;
                        unregisterHomeKeyReceiver();
                        // The cast picks the JSONObject overload of reportShow for the null
                        // argument.
                        adConfig.reportShow(context, (JSONObject) null);
                        adView.getListener().onAdShow();
                    }

                    @Override
                    public void onADLoaded(long l) {
                        // Order on load: adView marks the real response, the source response is
                        // reported with the ad info, and then the listener hears onAdReady.
                        // Display is done by fetchAndShowIn, not here.
                        adView.reportRealRes(true);
                        adConfig.reportSourceResponse(context, AdReportUtil.buildSplashAdInfo(gdtSplashAd));
                        adView.getListener().onAdReady();
                        if (gdtSplashAd != null) {
                            Log.i("GDT SplashAd ecpm: " + gdtSplashAd.getECPMLevel());
                        }
                    }
                };
                // The fetch timeout comes from the AdView and is narrowed from long to int for the
                // SplashAD constructor.
                int gdtFetchDelay = (int) adView.getGdtSplashTimeoutMillis();
                // This source needs an Activity context; any other moves on to the next source,
                // as for Sougou and JD.
                if (!(context instanceof Activity)) {
                    Log.e("GDT SplashAd 必须传入 Activity 上下文");
                    adView.requestNextDsp("GDT SplashAd 必须传入 Activity 上下文");
                    return;
                }
                // The receiver is registered after gdtSplashAd exists, because the receiver checks
                // that field to treat a home press as belonging to this ad. It is registered
                // before fetching, so a press during loading is caught.
                gdtSplashAd = new SplashAD((Activity) context, adConfig.getSlotId(), splashADListener, gdtFetchDelay);
                registerHomeKeyReceiver();
                // Loading and display happen together in adContainer, and the outcome arrives
                // through the listener above.
                gdtSplashAd.fetchAndShowIn(adContainer);
                break;
            case TOUTIAO:
                Log.i("start request tt splash ad ");

                ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
                // Image size uses the caller's adWidth and adHeight, while the express size uses
                // the dp values from the request config. One ad is requested, with deep links
                // allowed.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(adConfig.getSlotId()) //广告位id
                        .setImageAcceptedSize(adWidth, adHeight)
                        .setExpressViewAcceptedSize(adRequestConfig.getWidthDp(), adRequestConfig.getHeightDp())
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setRewardName("金币") //奖励的名称
                        .setRewardAmount(3)  //奖励的数量
                        .setUserID("")//用户id
                        .setMediaExtra("") //附加参数
                        .build();
                //请求广告
                ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                    // SDK errors and the SDK timeout both report a source error and fall back.
                    // They differ only in the reported code, which is null for the timeout.
                    @Override
                    public void onError(int code, String message) {
                        Log.i("TT SplashAd onError: " + code + message);
                        adConfig.reportSourceError(context, code + "", message, "onError: " + code + message);
                        adView.requestNextDsp("onError: " + code + message);
                    }

                    @Override
                    public void onTimeout() {
                        Log.i("TT SplashAd onTimeout");
                        adConfig.reportSourceError(context, null, "onTimeout", "onTimeout");
                        adView.requestNextDsp("onTimeout");
                    }

                    @Override
                    public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                        // A null ad is treated like a load failure: it is reported as a null-ad
                        // source error and followed by fallback.
                        if (ttSplashAd == null) {
                            adConfig.reportSourceError(context, null, "Null ad", "onSplashAdLoad: ttSplashAd null");
                            adView.requestNextDsp("onSplashAdLoad: ttSplashAd null");
                            return;
                        }
                        Log.i("TT SplashAd onSplashAdLoad");
                        adView.reportRealRes(true);
                        adConfig.reportSourceResponse(context, AdReportUtil.buildTtSplashInfo(ttSplashAd));
                        //添加开屏广告View
                        View view = ttSplashAd.getSplashView();
                        //把开屏视图添加到自己的容器
                        if (adContainer != null) {
                            // onAdReady is sent only when a container exists to take the view;
                            // without one the response is still reported, but the listener never
                            // hears ready. The container is cleared first, so the splash view
                            // becomes its only child.
                            adView.getListener().onAdReady();
                            adContainer.removeAllViews();
                            adContainer.addView(view);
                        }
                        //设置交互监听
                        ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int i) {
                                Log.i("TT SplashAd onAdClicked");
                                adConfig.reportClick(context, AdReportUtil.buildTtSplashInfo(ttSplashAd));
                                adView.getListener().onAdClick("");
                            }

                            @Override
                            public void onAdShow(View view, int i) {
                                Log.i("TT SplashAd onAdShow");
                                if (!adShowReported) {
                                    adShowReported = true;
                                    adConfig.reportShow(context, AdReportUtil.buildTtSplashInfo(ttSplashAd));
                                    adView.getListener().onAdShow();
                                }
                            }

                            @Override
                            public void onAdSkip() {
                                Log.i("TT SplashAd onAdSkip");
                                // A user skip is reported as a close, while onAdTimeOver below
                                // sends an AD_CLOSE event marked isauto. Both tell the listener
                                // the ad was dismissed.
                                adConfig.reportClose(context, AdReportUtil.buildTtSplashInfo(ttSplashAd));
                                adView.getListener().onAdDismissed("");
                            }

                            @Override
                            public void onAdTimeOver() {
                                Log.i("TT SplashAd onAdTimeOver");
                                adView.getListener().onAdDismissed("");
                                Map<String, String> extra = new HashMap<>();
                                extra.put("isauto", AdConstants.TRUE);
                                AdReportUtil.sendEventWithAdInfo(context, adConfig, "AD_CLOSE", extra, AdReportUtil.buildTtSplashInfo(ttSplashAd));
                            }
                        });
                        //设置下载监听
                        bindDownloadListener(ttSplashAd);
                    }
                }, adRequestConfig == null ? 3600 : adRequestConfig.getToutiaoSplashTimeoutMillis());
                break;
            case KUAISHOU:
                // KUAISHOU support for splash is checked through adView first. An unsupported case
                // falls back without touching the SDK.
                if (!adView.isAdTypeSupportOnAdSource(AdConfig.AD_TYPE_SPLASH, AdSource.KUAISHOU)) {
                    String error = "快手开屏不支持OTA开屏场景";
                    Log.e(error);
                    adView.requestNextDsp(error);
                    return;
                }
                requestKuaishouAd();
                break;
            case HUAWEI:
                requestHuaweiAd();
                break;
            case BAIDU:
                requestBaiduAd();
                break;
            case FENVEZO:
                //创建API对象
                final API api = new API(adConfig.getChannel() + "", adConfig.getAppId(), adConfig.getSlotId()
                        , adConfig.getCriteriaId(), adConfig.getSearchId());
                // 创建adView广告对象
                fenvezoAdView = new com.fenvezo.union.AdView(context, AdSize.SplashAd, adConfig.getAppKey(), adConfig.getSlotKey(), realPkg, api);
                // The size is set statically under the slot id, and only when both dimensions are
                // positive; otherwise no size is set here.
                if (adWidth > 0 && adHeight > 0) {
                    com.fenvezo.union.AdView.setAdSize(adConfig.getSlotId(), adWidth, adHeight);
                }
                // Video lifecycle events are only sent as report events; they never reach the
                // AdView listener.
                fenvezoAdView.setVideoListener(new VideoPlayListener() {
                    @Override
                    public void onVideoPlayStart() {
                        AdReportUtil.sendEventWithAdInfo(context, adConfig, "VIDEO_START", null, null);
                    }

                    @Override
                    public void onVideoPlayPause() {
                        AdReportUtil.sendEventWithAdInfo(context, adConfig, "VIDEO_PAUSE", null, null);
                    }

                    @Override
                    public void onVideoPlayEnd() {
                        AdReportUtil.sendEventWithAdInfo(context, adConfig, "VIDEO_COMPLETE", null, null);
                    }

                    @Override
                    public void onVideoError() {
                        AdReportUtil.sendEventWithAdInfo(context, adConfig, "VIDEO_ERROR", null, null);
                    }
                });
                // Maps the SDK listener onto the AdView listener. onAdSkip and onPlayCompleted are
                // left empty.
                fenvezoAdView.setListener(new AdViewListener() {
                    @Override
                    public void onAdSwitch() {
                        // AdViewListener callbacks may come on any thread, so listener calls and
                        // requestNextDsp are posted to the main thread. reportRealRes is called
                        // directly.
                        ExecutorUtil.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                adView.getListener().onAdSwitch();
                            }
                        });
                    }

                    @Override
                    public void onAdShow() {
                        ExecutorUtil.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                adView.getListener().onAdShow();
                                int materialType = fenvezoAdView.getSplashAdMaterialType();
                                // 3 为视频素材，视频不显示自绘跳过按钮
                                if (materialType != AdConfig.MATERIAL_TYPE_VIDEO) {
                                    showSkipButton();
                                }
                            }
                        });
                    }

                    @Override
                    public void onAdReady() {
                        adView.reportRealRes(true);
                        ExecutorUtil.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                adView.getListener().onAdReady();
                            }
                        });
                    }

                    @Override
                    public void onAdFailed(final String s) {
                        ExecutorUtil.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed ad may already have shown the skip label, so the label
                                // is removed from the container before falling back to the next
                                // source.
                                if (skipTextView != null) {
                                    adContainer.removeView(skipTextView);
                                }
                                adView.requestNextDsp(s);
                            }
                        });
                    }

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

                    @Override
                    public void onPlayCompleted() {
                    }

                    @Override
                    public void onAdClick(final String clickEchoString) {
                        ExecutorUtil.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                adView.getListener().onAdClick(clickEchoString);
                            }
                        });
                    }
                });
                // 添加adView到容器里面
                adContainer.addView(fenvezoAdView);
                break;
            case JD:
                requestJdAd();
                break;
            default:
                // Any source not handled above falls back immediately.
                adView.requestNextDsp("不可用的dsp广告位");
                break;
        }
    }

    /**
     * Relies on dispatchRequest having already checked that the template list is non-empty and
     * that the context is an Activity. Every template in the list is added to the client builder.
     */
    private void requestSougouAd() {
        AdClient.Builder builder = AdClient.newClient(context.getApplicationContext()).pid(adConfig.getAppId())
                .mid(adConfig.getSlotId());
        List<Integer> templateList = adRequestConfig.getSougouAdTemplates();
        for (Integer template : templateList) {
            builder = builder.addAdTemplate(template);
        }
        // fetchSGSplashAd takes the config's timeout narrowed to int. The load listener then
        // decides between showing the ad and falling back.
        builder.create().with((Activity) context)
                .setExtraData(adRequestConfig.getSougouExtraDatas())
                .isShowNotifyDownLoadStatus(PolyConfig.isShowSGNotifyDownLoadStatus())
                .fetchSGSplashAd(new SGAdNative.SGSplashAdListener() {
                    @Override
                    public void onSGSplashLoad(SGSplashAd sgSplashAd) {
                        // A null ad counts as a load failure and falls back.
                        if (sgSplashAd == null) {
                            adConfig.reportSourceError(context, null, "Null ad", "onSGSplashLoad sgSplashAd null");
                            adView.requestNextDsp("onSGSplashLoad sgSplashAd null");
                            return;
                        }
                        Log.i("SG SplashAd onSGSplashLoad");
                        adView.reportRealRes(true);
                        adConfig.reportSourceResponse(context, null);
                        adView.getListener().onAdReady();
                        // The SDK view is built with a countdown of 5 and skipping allowed, so
                        // this source draws its own skip control and showSkipButton is not used.
                        View view = sgSplashAd.setCountDownTime(5)
                                .setCanSkip(true)
                                .getSGSplashView(new SGSplashAd.AdInteractionListener() {
                                    @Override
                                    public void onAdClickSkip() {
                                        // A skip only reports a close. The listener's
                                        // onAdDismissed is sent only from onNext.
                                        Log.i("SG SplashAd onAdClickSkip");
                                        adConfig.reportClose(context, null);
                                    }

                                    @Override
                                    public void onAdTimeOver() {
                                        Log.i("SG SplashAd onAdTimeOver");
                                        Map<String, String> extra = new HashMap<>();
                                        extra.put("isauto", AdConstants.TRUE);
                                        AdReportUtil.sendEventWithAdInfo(context, adConfig, "AD_CLOSE", extra, null);
                                    }

                                    @Override
                                    public void onAdTick(int time) {
                                        Log.i("SG SplashAd onAdTick: " + time);
                                    }

                                    @Override
                                    public void onNext() {
                                        Log.i("SG SplashAd onNext");
                                        adView.getListener().onAdDismissed("");
                                    }

                                    @Override
                                    public void onAdClick() {
                                        Log.i("SG SplashAd onAdClick");
                                        adConfig.reportClick(context, null);
                                        adView.getListener().onAdClick("");
                                    }

                                    @Override
                                    public void onAdShow() {
                                        Log.i("SG SplashAd onAdShow");
                                        adConfig.reportShow(context, (JSONObject) null);
                                        adView.getListener().onAdShow();
                                    }

                                    @Override
                                    public void onAdClose() {
                                        Log.i("SG SplashAd onAdClose");
                                    }

                                    @Override
                                    public void onAdClickDownLoad() {
                                        Log.i("SG SplashAd onAdClickDownLoad");
                                    }

                                    @Override
                                    public void onAdError(SGAdError sgAdError) {
                                        Log.i("SG SplashAd onAdError");
                                        // An error after the ad was ready goes to the listener as
                                        // onAdFailed plus an AD_ERROR event, without falling back.
                                        // The error code and message are attached only when the
                                        // error object exists.
                                        adView.getListener().onAdFailed("SG SplashAd onAdError: " + (sgAdError == null ? "" : sgAdError.getErrorCode() + sgAdError.getErrorMessage()));
                                        Map<String, String> extra = null;
                                        if (sgAdError != null) {
                                            extra = new HashMap<>();
                                            extra.put("err_code", sgAdError.getErrorCode() + "");
                                            extra.put("err_msg", sgAdError.getErrorMessage());
                                        }
                                        AdReportUtil.sendEventWithAdInfo(context, adConfig, "AD_ERROR", extra, null);
                                    }
                                });
                        // The SDK view replaces anything already in the container.
                        if (adContainer != null) {
                            adContainer.removeAllViews();
                            adContainer.addView(view);
                        }
                    }

                    @Override
                    public void onError(SGAdError sgAdError) {
                        Log.i("SG SplashAd onError");
                        adConfig.reportSourceError(context, sgAdError == null ? null : sgAdError.getErrorCode() + ""
                                , sgAdError == null ? null : sgAdError.getErrorMessage()
                                , "onError: " + (sgAdError == null ? "" : sgAdError.getErrorCode() + sgAdError.getErrorMessage()));
                        adView.requestNextDsp("onError: " + (sgAdError == null ? "" : sgAdError.getErrorCode() + sgAdError.getErrorMessage()));
                    }

                }, (int) adRequestConfig.getSougouSplashTimeoutMillis());

    }

    /**
     * The SplashAd constructor at the end both requests the ad and shows it in adContainer, and
     * all results come back through this listener. A landing-page close is only reported as an
     * AD_CLOSE_OVERLAY event.
     */
    private void requestBaiduAd() {
        SplashLpCloseListener lpCloseListener = new SplashLpCloseListener() {

            /**
             * 当百度SDK的开屏落地页关闭时触发
             */
            @Override
            public void onLpClosed() {
                Log.i("BaiduSDK SplashAd onLpClosed");
                AdReportUtil.sendEventWithAdInfo(context, adConfig, "AD_CLOSE_OVERLAY", null, null);
            }

            @Override
            public void onAdDismissed() {
                Log.i("BaiduSDK SplashAd onAdDismissed");
                adConfig.reportClose(context, null);
                adView.getListener().onAdDismissed("");
            }

            /**
             * 开屏广告加载成功
             */
            @Override
            public void onADLoaded() {
                Log.i("BaiduSDK SplashAd onADLoaded");
                adConfig.reportSourceResponse(context, null);
                adView.reportRealRes(true);
                adView.getListener().onAdReady();
            }

            @Override
            public void onAdFailed(String reason) {
                // A null reason becomes an empty message for the log and the fallback, while the
                // raw reason, possibly null, goes to reportSourceError.
                String message = reason == null ? "" : reason;
                Log.i("BaiduSDK SplashAd onAdFailed: " + message);
                adConfig.reportSourceError(context, null, reason, message);
                adView.requestNextDsp(message);
            }

            @Override
            public void onAdPresent() {
                Log.i("BaiduSDK SplashAd onAdPresent");
                adConfig.reportShow(context, (JSONObject) null);
                adView.getListener().onAdShow();
            }

            @Override
            public void onAdClick() {
                Log.i("BaiduSDK SplashAd onAdClick");
                adConfig.reportClick(context, null);
                adView.getListener().onAdClick("");
            }

        };
        // Nothing else is called after construction. The reference is kept so destroy can release
        // the ad.
        baiduSplashAd = new SplashAd(context, adContainer, lpCloseListener, adConfig.getSlotId(), true);
    }

    private void requestKuaishouAd() {
        final KsLoadManager adManager = KsAdSDK.getLoadManager();
        if (adManager != null) {
            // The slot id must parse as a decimal long for the scene; Long.parseLong throws
            // NumberFormatException otherwise.
            adManager.loadSplashScreenAd(new KsScene.Builder(Long.parseLong(adConfig.getSlotId())) // 此处传入快手平台上申请的posId
                    .build(), new KsLoadManager.SplashScreenAdListener() {
                @Override
                public void onError(int i, String s) {
                    Log.i("KS SplashAd onError");
                    adConfig.reportSourceError(context, i + "", s, "onError: " + i + s);
                    adView.requestNextDsp("onError: " + i + s);
                }

                @Override
                public void onSplashScreenAdLoad(@NonNull final KsSplashScreenAd ksSplashScreenAd) {
                    // A null ad is reported as a null-ad source error and falls back, like any
                    // other load failure.
                    if (ksSplashScreenAd == null) {
                        adConfig.reportSourceError(context, null, "Null ad", "onSplashScreenAdLoad: null");
                        adView.requestNextDsp("onSplashScreenAdLoad: null");
                        return;
                    }
                    Log.i("KS SplashAd onSplashScreenAdLoad");
                    // Unlike TOUTIAO and FENVEZO, the source response is reported here before
                    // adView marks the real response.
                    adConfig.reportSourceResponse(context, AdReportUtil.buildKsSplashInfo(ksSplashScreenAd));
                    adView.reportRealRes(true);
                    adView.getListener().onAdReady();
                    View view = ksSplashScreenAd.getView(context, new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            Log.i("KS SplashAd: onAdClicked");
                            adConfig.reportClick(context, AdReportUtil.buildKsSplashInfo(ksSplashScreenAd));
                            adView.getListener().onAdClick("");
                        }

                        @Override
                        public void onAdShowError(int i, String s) {
                            Log.i("KS SplashAd: onAdShowError");
                            // A display error after load goes to the listener's onAdFailed and an
                            // AD_ERROR event; it does not fall back.
                            adView.getListener().onAdFailed("code: " + i + " extra: " + s);
                            Map<String, String> extra = new HashMap<>();
                            extra.put("err_code", i + "");
                            extra.put("err_msg", s);
                            AdReportUtil.sendEventWithAdInfo(context, adConfig, "AD_ERROR", extra, null);
                        }

                        @Override
                        public void onAdShowEnd() {
                            // The natural end of the ad tells the listener first and then sends an
                            // AD_CLOSE event marked isauto.
                            Log.i("KS SplashAd: onAdShowEnd");
                            adView.getListener().onAdDismissed("");
                            Map<String, String> extra = new HashMap<>();
                            extra.put("isauto", AdConstants.TRUE);
                            AdReportUtil.sendEventWithAdInfo(context, adConfig, "AD_CLOSE", extra, AdReportUtil.buildKsSplashInfo(ksSplashScreenAd));
                        }

                        @Override
                        public void onAdShowStart() {
                            Log.i("KS SplashAd: onAdShowStart");
                            adConfig.reportShow(context, AdReportUtil.buildKsSplashInfo(ksSplashScreenAd));
                            adView.getListener().onAdShow();
                        }

                        /**
                         * 用户跳过广告调用
                         */
                        @Override
                        public void onSkippedAd() {
                            // The user skip is reported as a close, and the dismissal carries the
                            // callback name as its reason instead of the empty string used
                            // elsewhere.
                            Log.i("kuaishou SplashAd: onSkippedAd");
                            adConfig.reportClose(context, AdReportUtil.buildKsSplashInfo(ksSplashScreenAd));
                            adView.getListener().onAdDismissed("callback:onSkippedAd");
                        }
                    });
                    // The view is forced to fill the container and replaces whatever the container
                    // held.
                    adContainer.removeAllViews();
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    adContainer.addView(view);
                }
            });
        } else {
            // When the SDK gives no load manager, the source is skipped.
            adView.requestNextDsp("KsAdSDK.getAdManager() == null");
        }
    }

    /**
     * Set only by the home key receiver while a GDT ad exists, and read and cleared in the GDT
     * onNoAD.
     */
    private boolean gdtHomeKeyPressed = false;

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS and tells presses apart by the reason extra, homekey
     * or recentapps. Only the GDT branch registers this receiver.
     */
    private void registerHomeKeyReceiver() {
        Log.i("initHomeKeyReceiver");
        homeKeyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                String action = intent.getAction();
                Log.i("mHomeKeyReceiver onReceive action: " + action);
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra("reason");
                    try {
                        if ("homekey".equals(reason)) {
                            // While a GDT ad is held, a home press only sets the flag and
                            // unregisters; the SDK's later no-ad result then reports the home
                            // quit. Otherwise an open detail window is removed and the receiver is
                            // unregistered directly.
                            if (gdtSplashAd != null) {
                                gdtHomeKeyPressed = true;
                                unregisterHomeKeyReceiver();
                            } else if (detailWindowView != null) {
                                Log.i("receive SYSTEM_HOME_KEY,remove OAD detailWindow");
                                windowManager.removeView(detailWindowView);
                                detailWindowView = null;
                                context.unregisterReceiver(homeKeyReceiver);
                                receiverUnregistered = true;
                            }
                        } else if ("recentapps".equals(reason)) {
                            if (detailWindowView != null) {
                                Log.i("receive SYSTEM_HOME_KEY_LONG,remove OAD detailWindow");
                                windowManager.removeView(detailWindowView);
                                detailWindowView = null;
                                context.unregisterReceiver(homeKeyReceiver);
                                receiverUnregistered = true;
                            }
                        }
                    } catch (Exception e) {
                        // Exceptions from removing the view or unregistering are logged and
                        // swallowed.
                        Log.e(e);
                    }

                }
            }
        };

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        try {
            // The flag is reset only after a successful registration, so unregisterHomeKeyReceiver
            // will act on this receiver. If registration throws, the flag keeps its previous
            // value.
            context.registerReceiver(homeKeyReceiver, intentFilter);
            receiverUnregistered = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only the Huawei view has pause and resume hooks here; for every other source, resume and
     * pause do nothing.
     */
    void resume() {
        if (huaweiSplashView != null) {
            huaweiSplashView.resumeView();
        }
    }

    void pause() {
        if (huaweiSplashView != null) {
            huaweiSplashView.pauseView();
        }
    }

    /**
     * Each step checks its own reference, so destroy works whichever source was dispatched.
     */
    void destroy() {
        unregisterHomeKeyReceiver();
        if (handler != null) {
            // Clears the countdown tick and any posted dismissRunnable, so neither runs after
            // destroy.
            handler.removeCallbacksAndMessages(null);
        }
        if (fenvezoAdView != null) {
            fenvezoAdView.onDestroyAd();
        }
        // The GDT and TOUTIAO objects are only dropped; no SDK release call is made for them.
        if (gdtSplashAd != null) {
            gdtSplashAd = null;
        }
        if (ttAdNative != null) {
            ttAdNative = null;
        }
        if (baiduSplashAd != null) {
            baiduSplashAd.destroy();
        }
        // The listener is detached before destroy, so the SDK no longer holds this controller's
        // callbacks.
        if (jdSplashAd != null) {
            jdSplashAd.setSplashAdListener(null);
            jdSplashAd.destroy();
            jdSplashAd = null;
        }
        if (huaweiSplashView != null) {
            huaweiSplashView.destroyView();
            huaweiSplashView = null;
        }
    }

    /**
     * Idempotent through receiverUnregistered. Any exception from unregisterReceiver, which throws
     * IllegalArgumentException for a receiver that is not registered, is ignored.
     */
    private void unregisterHomeKeyReceiver() {
        try {
            if (homeKeyReceiver != null && !receiverUnregistered) {
                context.unregisterReceiver(homeKeyReceiver);
                receiverUnregistered = true;
            }
        } catch (Exception e) {

        }
    }


    /**
     * One state shared by every callback of the download listener. Each event is reported only
     * when the state changes, so repeated progress callbacks in the same state send a single
     * report.
     */
    private int downloadState = AdConstants.DOWNLOAD_STATE_IDLE;

    private void bindDownloadListener(TTSplashAd ad) {
        // Only download-type ads get a listener; a null ad is ignored.
        if (ad == null || ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // After a pause, a return to the active state reports APP_DOWNLOAD_START again,
                // because the state differs.
                if (downloadState != AdConstants.DOWNLOAD_STATE_ACTIVE) {
                    downloadState = AdConstants.DOWNLOAD_STATE_ACTIVE;
                    Map<String, String> extra = new HashMap<>();
                    if (totalBytes > 0) {
                        // Progress is a whole percentage truncated toward zero: 250 of 1000 bytes
                        // gives 25. It is left out when totalBytes is 0 or less, which avoids a
                        // division by zero.
                        extra.put("app_progress", String.valueOf((int) (currBytes * 100 / totalBytes)));
                    }
                    extra.put("app_name", appName);
                    AdReportUtil.sendEventWithAdInfo(context, adConfig, "APP_DOWNLOAD_START", extra, AdReportUtil.buildTtSplashInfo(ad));
                }
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                if (downloadState != AdConstants.DOWNLOAD_STATE_FAILED) {
                    downloadState = AdConstants.DOWNLOAD_STATE_FAILED;
                    Map<String, String> extra = new HashMap<>();
                    if (totalBytes > 0) {
                        extra.put("app_progress", String.valueOf((int) (currBytes * 100 / totalBytes)));
                    }
                    extra.put("app_name", appName);
                    // A failed download and a finished one share the APP_DOWNLOAD_RESULT event and
                    // differ only in the success flag.
                    extra.put("success", AdConstants.FALSE);
                    AdReportUtil.sendEventWithAdInfo(context, adConfig, "APP_DOWNLOAD_RESULT", extra, AdReportUtil.buildTtSplashInfo(ad));
                }
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (downloadState != AdConstants.DOWNLOAD_STATE_FINISHED) {
                    downloadState = AdConstants.DOWNLOAD_STATE_FINISHED;
                    Map<String, String> extra = new HashMap<>();
                    extra.put("app_name", appName);
                    extra.put("success", AdConstants.TRUE);
                    AdReportUtil.sendEventWithAdInfo(context, adConfig, "APP_DOWNLOAD_RESULT", extra, AdReportUtil.buildTtSplashInfo(ad));
                }
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (downloadState != AdConstants.DOWNLOAD_STATE_INSTALLED) {
                    downloadState = AdConstants.DOWNLOAD_STATE_INSTALLED;
                    Map<String, String> extra = new HashMap<>();
                    extra.put("app_name", appName);
                    AdReportUtil.sendEventWithAdInfo(context, adConfig, "APP_INSTALL_SUCCESS", extra, AdReportUtil.buildTtSplashInfo(ad));
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                // A pause reports APP_DOWNLOAD_PAUSE with the same progress rule as the other
                // callbacks.
                if (downloadState != AdConstants.DOWNLOAD_STATE_PAUSED) {
                    downloadState = AdConstants.DOWNLOAD_STATE_PAUSED;
                    Map<String, String> extra = new HashMap<>();
                    if (totalBytes > 0) {
                        extra.put("app_progress", String.valueOf((int) (currBytes * 100 / totalBytes)));
                    }
                    extra.put("app_name", appName);
                    AdReportUtil.sendEventWithAdInfo(context, adConfig, "APP_DOWNLOAD_PAUSE", extra, AdReportUtil.buildTtSplashInfo(ad));
                }
            }
        });
    }

    /**
     * Maps the FENVEZO material type to 1, 2 or 3. Any other value, or no FENVEZO view, gives -1.
     */
    public int getSplashMaterialType() {
        if (fenvezoAdView != null) {
            int materialType = fenvezoAdView.getSplashAdMaterialType();
            switch (materialType) {
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 3:
                    return 3;
                default:
                    return -1;
            }
        }
        return -1;
    }

    private void requestHuaweiAd() {
        // A second call on the same controller returns at once, so there is at most one Huawei
        // view and one timeout task per controller.
        if (huaweiSplashView != null) {
            return;
        }
        if (huaweiSplashView == null) {
            huaweiSplashView = new SplashView(context);
            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The view fills adContainer and is added before load is called.
            adContainer.addView(huaweiSplashView, layoutParam);
        }
        //音频焦点属性
        huaweiSplashView.setAudioFocusType(1);

        // 在load方法前设置
        huaweiSplashView.setAdDisplayListener(new SplashAdDisplayListener() {
            // The display callbacks cover show and click only; dismissal arrives through the load
            // listener's onAdDismissed.
            @Override
            public void onAdShowed() {
                super.onAdShowed();
                Log.i("HW SplashAd onAdShowed");
                adConfig.reportShow(context, (JSONObject) null);
                adView.getListener().onAdShow();
            }

            @Override
            public void onAdClick() {
                super.onAdClick();
                Log.i("HW SplashAd onAdClick");
                adConfig.reportClick(context, null);
                adView.getListener().onAdClick("");
            }
        });

        AdParam adParam = new AdParam.Builder().build();
        huaweiSplashView.load(adConfig.getSlotId(), 1, adParam, new SplashView.SplashAdLoadListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // The loaded flag is set on failure too, so the timeout task stands down whichever
                // result arrives first.
                huaweiAdLoaded = true;
                // If the timeout has already fallen back, a late failure is dropped so the next
                // source is not requested twice.
                if (!huaweiTimedOut) {
                    Log.i("HW SplashAd onAdFailedToLoad: " + errorCode);
                    adConfig.reportSourceError(context, String.valueOf(errorCode), null, "onNoAD: " + errorCode);
                    adView.requestNextDsp("onNoAD: " + errorCode);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                huaweiAdLoaded = true;
                // A late success after the timeout is dropped in the same way, so no ready event
                // follows a fallback.
                if (!huaweiTimedOut) {
                    Log.i("HW SplashAd onAdLoaded");
                    adView.reportRealRes(true);
                    adConfig.reportSourceResponse(context, null);
                    adView.getListener().onAdReady();
                }
            }

            @Override
            public void onAdDismissed() {
                super.onAdDismissed();
                Log.i("HW SplashAd onAdDismissed");
                // A dismissal is reported as an automatic close without ad info before the
                // listener is told.
                adConfig.reportCloseAuto(context, null, true);
                adView.getListener().onAdDismissed("");
            }


        });
        // Races the load: if neither load callback has set huaweiAdLoaded by the time the task
        // runs, it marks the timeout, reports it as a source error and falls back. The fallback
        // itself is posted to the main thread through ExecutorUtil.
        huaweiTimeoutTask = new TimerTask() {
            @Override
            public void run() {
                if (huaweiAdLoaded == true) {
                    return;
                }
                huaweiTimedOut = true;
                adConfig.reportSourceError(context, null, "HW SplashAD Request Internal Timeout"
                        , "onNoAD: HW SplashAD Request Internal Timeout");

                ExecutorUtil.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adView.requestNextDsp("onNoAD: HW SplashAD Request Internal Timeout");
                    }
                });
            }
        };
        // The timeout is scheduled right after the load call, with a fixed delay of 3500.
        TaskScheduler.schedule(huaweiTimeoutTask, 3500);
    }

    //collapse JD
    private void requestJdAd() {
        // Needs a live Activity. A non-Activity context or a finishing Activity falls back before
        // any size work.
        if (!(context instanceof Activity)) {
            Log.e("JD SplashAd 必须传入 Activity 上下文");
            adView.requestNextDsp("JD SplashAd 必须传入 Activity 上下文");
            return;
        }
        final Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            Log.e("JD SplashAd 上下文 Activity 已结束");
            adView.requestNextDsp("JD SplashAd 上下文 Activity 已结束");
            return;
        }
        float adAspectRatio = adRequestConfig.getJDAdAspectRatio();
        // Either an explicit height or an aspect ratio of at least 0.001 is required. When
        // adHeight is 0, the height is derived from the width and the ratio.
        if (adHeight == 0 && adAspectRatio < 0.001f) {
            Log.e("JD SplashAd 必须传入宽高比");
            adView.requestNextDsp("JD InterstitialAd 必须传入宽高比");
            return;
        }
        // These locals shadow the fields and hold converted sizes. With adHeight 0, a width of
        // 1080 px and a ratio of 0.5 give 1080 / 0.5 = 2160 px. A non-zero adHeight is converted
        // from dp instead, and the ratio is ignored.
        float adWidth = AdUtils.dpToPx(context, this.adWidth);
        float adHeight = this.adHeight == 0 ? adWidth / adAspectRatio : AdUtils.dpToPx(context, this.adHeight);
        Log.i("JD SplashAd Size: " + adWidth + "-" + adHeight);
        JadPlacementParams placementParams = new JadPlacementParams.Builder()
                .setPlacementId(adConfig.getSlotId())
                .setSize(adWidth, adHeight)
                .setSupportDeepLink(true)
                .setTimeout(5)
                .build();
        jdSplashAd = new com.jd.ad.sdk.imp.splash.SplashAd(activity, placementParams, new JadListener() {

            //广告加载成功
            @Override
            public void onAdLoadSuccess() {
                Log.i("JD SplashAd onAdLoadSuccess");
                adView.reportRealRes(true);
                adConfig.reportSourceResponse(context, null);
                adView.getListener().onAdReady();
            }

            //广告请求失败
            @Override
            public void onAdLoadFailed(int i, String s) {
                Log.i("JD SplashAd onAdLoadFailed: " + i + "-" + s);
                adConfig.reportSourceError(context, String.valueOf(i), s, "onNoAD: " + i + s);
                adView.requestNextDsp("onNoAD: " + i + s);
            }

            //广告渲染成功
            @Override
            public void onAdRenderSuccess(View view) {
                Log.i("JD SplashAd onAdRenderSuccess");
                // The ad is placed in adContainer only after rendering succeeds, and the render
                // result is reported either way.
                jdSplashAd.showAd(adContainer);
                Map<String, String> extra = new HashMap<>();
                extra.put("success", AdConstants.TRUE);
                AdReportUtil.sendEventWithAdInfo(context, adConfig, "AD_RENDER_RESULT", extra, null);
            }

            //广告渲染失败
            @Override
            public void onAdRenderFailed(int i, String s) {
                Log.i("JD SplashAd onAdRenderFailed");
                Map<String, String> extra = new HashMap<>();
                extra.put("success", AdConstants.FALSE);
                extra.put("err_code", i + "");
                extra.put("err_msg", s);
                AdReportUtil.sendEventWithAdInfo(context, adConfig, "AD_RENDER_RESULT", extra, null);
                // A render failure is reported with its code and message and then falls back, like
                // a load failure.
                adView.requestNextDsp("onRenderFail: " + i + s);
            }

            //广告点击
            @Override
            public void onAdClicked() {
                Log.i("JD SplashAd onAdClicked");
                adConfig.reportClick(context, null);
                adView.getListener().onAdClick("");
            }

            //广告曝光
            @Override
            public void onAdExposure() {
                Log.i("JD SplashAd onAdExposure");
                adConfig.reportShow(context, (JSONObject) null);
                adView.getListener().onAdShow();
            }

            //广告关闭
            @Override
            public void onAdDismissed() {
                Log.i("JD SplashAd onAdDismissed");
                adConfig.reportCloseAuto(context, null, true);
                adView.getListener().onAdDismissed("");
            }
        });
        // The request starts only here, after jdSplashAd is assigned, so onAdRenderSuccess can use
        // the field.
        jdSplashAd.loadAd();
    }

}
