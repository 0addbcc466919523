/*
 * Loads and shows one rewarded video ad for a single DspAd, picking the TOUTIAO, KUAISHOU, SOUGOU,
 * BAIDU, FENVEZO, GDT or HUAWEI branch from dspAd.getSource(). load() marks the request start and
 * builds that source's ad object. It attaches listeners that forward SDK events to the reward
 * listener obtained from AdView and send report events through dspAd and AdReportUtil. Load
 * failures found here or reported later by a source go to adView.requestNextDsp, so AdView can
 * move on to another source. The loaded ad is kept in a per-source field, and isReady and show
 * test those fields in one fixed order, so show does nothing until a load has filled one of them.
 */
package com.fenvezo.polyunion.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.fenvezo.polyunion.bean.AdRequestInfo.DspAd;
import com.fenvezo.polyunion.util.AdConstants;
import com.fenvezo.polyunion.util.AdReportUtil;
import com.fenvezo.polyunion.util.ExecutorUtil;
import com.fenvezo.polyunion.util.PolyConfig;
import com.fenvezo.union.API;
import com.fenvezo.union.AdSize;
import com.fenvezo.union.RewardVideoListener;
import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdLoadListener;
import com.huawei.hms.ads.reward.RewardAdStatusListener;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.sogou.feedads.api.RewardVideoAdViewListener;
import com.sogou.feedads.api.opensdk.SGAdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Desc: 激励视频广告管理类
 */

class RewardVideoAdController {
    /**
     * The host app's real package name, which AdView reads from AdRequestConfig.getRealPkg() (set
     * through AdRequestConfig.Builder.otaRealPkg) and passes in. It is only stored here.
     */
    String realPkg = "";
    /**
     * Passed to the SDK constructors and to every report call. The SOUGOU load and the TOUTIAO,
     * KUAISHOU and HUAWEI show paths also need it to be an Activity.
     */
    private Context context;
    /**
     * Owner of the fallback chain: failures go to requestNextDsp, successful loads to
     * reportRealRes(true), and app-facing events to getRewardListener().
     */
    private AdView adView;
    /**
     * Bound to the main looper; destroy clears every pending callback and message on it.
     */
    private Handler handler;
    private String adCodeId;
    /**
     * A load fills only the field for dspAd's source, because dspAd is never reassigned. isReady
     * and show take the first non-null field in the order GDT, FENVEZO, TOUTIAO, KUAISHOU, SOUGOU,
     * BAIDU, HUAWEI.
     */
    private TTRewardVideoAd toutiaoRewardAd;
    private RewardVideoAD gdtRewardAd;
    private KsRewardVideoAd kuaishouRewardAd;
    private com.sogou.feedads.api.RewardVideoAd sougouRewardAd;
    private RewardVideoAd baiduRewardAd;
    private RewardAd huaweiRewardAd;
    private DspAd dspAd;
    private int imageWidth;
    private int imageHeight;
    private AdRequestConfig adRequestConfig;
    private com.fenvezo.union.AdView fenvezoAdView;
    /**
     * Last download state reported for the TOUTIAO app download. Each download callback reports
     * only when the state changes. Example: active, active, paused, active sends
     * APP_DOWNLOAD_START, APP_DOWNLOAD_PAUSE, APP_DOWNLOAD_START, and the second active is
     * dropped.
     */
    private int downloadState = AdConstants.DOWNLOAD_STATE_NONE;
    /**
     * Set true by the SOUGOU onAdLoad callback and returned by isReady for that source; nothing in
     * this class sets it back to false.
     */
    boolean sougouAdLoaded;
    /**
     * BAIDU readiness flag. It is cleared at the start of each loadBaiduAd and set only when the
     * video download succeeds, and isReady combines it with the SDK's own isReady.
     */
    boolean videoDownloaded;

    /**
     * Stores the request inputs. adCodeId is read from dspAd, so dspAd must not be null.
     * imageWidth and imageHeight are used only as the TOUTIAO accepted image size.
     */
    RewardVideoAdController(Context context, AdView adView, AdRequestConfig adRequestConfig, DspAd dspAd, int imageWidth, int imageHeight, String realPkg) {
        this.realPkg = realPkg;
        this.context = context;
        this.adView = adView;
        this.adRequestConfig = adRequestConfig;
        this.dspAd = dspAd;
        this.adCodeId = dspAd.getSlotId();
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The start mark is set on dspAd before dispatching, so it comes before any response or error
     * report that a source listener sends later.
     */
    void load() {
        dspAd.markRequestStart();
        loadFromDsp();
    }

    /**
     * Each branch sets up that source's ad object and listener. Failures found here, or reported
     * later by the SDK, go to adView.requestNextDsp. A successful load reaches the app through
     * getRewardListener().onAdReady(). Any source without a case here falls to the default branch.
     */
    private void loadFromDsp() {
        switch (dspAd.getSource()) {
            case TOUTIAO:
                // TOUTIAO: the slot asks for one ad at the given image size, with a fixed reward
                // name and an amount of 3. Orientation is 1 when the configured direction is
                // REWARD_VIDEO_SCREEN_VERTICAL and 2 otherwise.
                TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(context);

                //创建广告请求参数AdSlot
                AdSlot.Builder adSlotBuilder = new AdSlot.Builder()
                        .setCodeId(dspAd.getSlotId())
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setImageAcceptedSize(imageWidth, imageHeight)
                        .setRewardName("金币") //奖励的名称
                        .setRewardAmount(3)   //奖励的数量
                        .setUserID("")//用户id
                        .setOrientation(PolyConfig.getRewardVideoScreenDirection() == AdConfig.REWARD_VIDEO_SCREEN_VERTICAL ? 1 : 2) //设置横竖屏
                        .setMediaExtra(""); //用户透传的信息

                // Style ads also declare an express view size of 500 by 500.
                if (dspAd.isStyle()) {
                    adSlotBuilder = adSlotBuilder.setExpressViewAcceptedSize(500.0F, 500.0F);
                }

                // For TOUTIAO, onRewardVideoAdLoad tells the app the ad is ready.
                // onRewardVideoCached only forwards onVideoCached and sends a VIDEO_LOAD_RESULT
                // success event.
                TTAdNative.RewardVideoAdListener ttListener = new TTAdNative.RewardVideoAdListener() {

                    //当出现错误时调用，code:错误码 , message:错误信息
                    public void onError(final int code, final String message) {
                        Log.i("TT RewardVideo onError: " + code + message);
                        // The numeric code is reported as a string, and the code and message
                        // joined form the reason passed to requestNextDsp.
                        dspAd.reportSourceError(context, String.valueOf(code), message, "onError: " + code + message);
                        adView.requestNextDsp("onError: " + code + message);

                    }

                    //视频缓存完成
                    @Override
                    public void onRewardVideoCached() {
                        Log.i("TT RewardVideo onRewardVideoCached");
                        adView.getRewardListener().onVideoCached();

                        Map<String, String> params = new HashMap<>();
                        params.put("success", AdConstants.RESULT_SUCCESS);
                        // Ad info here comes from the toutiaoRewardAd field, which
                        // onRewardVideoAdLoad fills.
                        AdReportUtil.sendEventWithAdInfo(context, dspAd, "VIDEO_LOAD_RESULT", params, AdReportUtil.buildTtRewardVideoInfo(toutiaoRewardAd));
                    }

                    @Override
                    public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
                        Log.i("TT RewardVideo onRewardVideoAdLoad");

                        // A null ad counts as a source error and moves on to the next source; no
                        // response is reported for it.
                        if (ad == null) {
                            dspAd.reportSourceError(context, null, "Null ad", "onRewardVideoAdLoad ad null");
                            adView.requestNextDsp("onRewardVideoAdLoad ad null");
                            return;
                        }

                        adView.reportRealRes(true);
                        dspAd.reportSourceResponse(context, AdReportUtil.buildTtRewardVideoInfo(ad));

                        // Stored before onAdReady at the end of this method. An app that calls
                        // show from onAdReady therefore passes isReady, and both listeners are
                        // already attached by then.
                        toutiaoRewardAd = ad;
                        ad.setShowDownLoadBar(true);

                        // Maps each playback event to the app listener and a report. Report info
                        // is built from the ad passed to this callback, not from the field.
                        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                            @Override
                            public void onAdShow() {
                                Log.i("TT RewardVideo onAdShow");
                                dspAd.reportShow(context, AdReportUtil.buildTtRewardVideoInfo(ad));
                                adView.getRewardListener().onAdShow();
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                Log.i("TT RewardVideo onAdVideoBarClick");
                                dspAd.reportClick(context, AdReportUtil.buildTtRewardVideoInfo(ad));
                                adView.getRewardListener().onAdClick("");

                            }

                            @Override
                            public void onAdClose() {
                                Log.i("TT RewardVideo onAdClose");
                                dspAd.reportClose(context, AdReportUtil.buildTtRewardVideoInfo(ad));
                                adView.getRewardListener().onAdClose();

                            }

                            //视频播放完成回调
                            @Override
                            public void onVideoComplete() {
                                Log.i("TT RewardVideo onVideoComplete");
                                adView.getRewardListener().onVideoComplete();
                                AdReportUtil.sendEventWithAdInfo(context, dspAd, "VIDEO_COMPLETE", null, AdReportUtil.buildTtRewardVideoInfo(ad));
                            }

                            @Override
                            public void onVideoError() {
                                Log.i("TT RewardVideo onVideoError");
                                // A playback error after a successful load goes to the app's
                                // onAdFailed rather than requestNextDsp, and is reported as
                                // VIDEO_ERROR.
                                adView.getRewardListener().onAdFailed("TT RewardVideo onVideoError");
                                AdReportUtil.sendEventWithAdInfo(context, dspAd, "VIDEO_ERROR", null, AdReportUtil.buildTtRewardVideoInfo(ad));

                            }

                            //奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
                            @Override
                            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                                Log.i("TT RewardVideo onRewardVerify: " + rewardVerify + "," + rewardAmount + "," + rewardName);

                                // The app's onAdReward fires only when the SDK marks the reward
                                // valid, but AD_REWARD is reported in both cases.
                                if (rewardVerify) {
                                    adView.getRewardListener().onAdReward();
                                }
                                AdReportUtil.sendEventWithAdInfo(context, dspAd, "AD_REWARD", null, AdReportUtil.buildTtRewardVideoInfo(ad));

                            }

                            @Override
                            public void onSkippedVideo() {
                                Log.i("TTRewardVideo Ad onSkippedVideo");
                                // A skip is only reported as VIDEO_SKIP; the app listener gets no
                                // call.
                                AdReportUtil.sendEventWithAdInfo(context, dspAd, "VIDEO_SKIP", null, AdReportUtil.buildTtRewardVideoInfo(ad));
                            }
                        });
                        ad.setDownloadListener(new TTAppDownloadListener() {
                            @Override
                            public void onIdle() {

                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                // Reports only when entering the active state. Progress is a whole
                                // percent: currBytes 50 of totalBytes 200 gives 50*100/200 = 25.
                                // It is left out when totalBytes is 0 or less, which avoids a
                                // division by zero.
                                if (downloadState != AdConstants.DOWNLOAD_STATE_ACTIVE) {
                                    downloadState = AdConstants.DOWNLOAD_STATE_ACTIVE;
                                    Map<String, String> params = new HashMap<>();
                                    if (totalBytes > 0) {
                                        params.put("app_progress", String.valueOf((int) (currBytes * 100 / totalBytes)));
                                    }
                                    params.put("app_name", appName);
                                    AdReportUtil.sendEventWithAdInfo(context, dspAd, "APP_DOWNLOAD_START", params, AdReportUtil.buildTtRewardVideoInfo(ad));

                                }
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                                if (downloadState != AdConstants.DOWNLOAD_STATE_PAUSED) {
                                    downloadState = AdConstants.DOWNLOAD_STATE_PAUSED;
                                    Map<String, String> params = new HashMap<>();
                                    if (totalBytes > 0) {
                                        params.put("app_progress", String.valueOf((int) (currBytes * 100 / totalBytes)));
                                    }
                                    params.put("app_name", appName);
                                    AdReportUtil.sendEventWithAdInfo(context, dspAd, "APP_DOWNLOAD_PAUSE", params, AdReportUtil.buildTtRewardVideoInfo(ad));

                                }
                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                                // Failure and finish share the APP_DOWNLOAD_RESULT event and are
                                // told apart by the success value.
                                if (downloadState != AdConstants.DOWNLOAD_STATE_FAILED) {
                                    downloadState = AdConstants.DOWNLOAD_STATE_FAILED;
                                    Map<String, String> params = new HashMap<>();
                                    if (totalBytes > 0) {
                                        params.put("app_progress", String.valueOf((int) (currBytes * 100 / totalBytes)));
                                    }
                                    params.put("app_name", appName);
                                    params.put("success", AdConstants.RESULT_FAIL);
                                    AdReportUtil.sendEventWithAdInfo(context, dspAd, "APP_DOWNLOAD_RESULT", params, AdReportUtil.buildTtRewardVideoInfo(ad));
                                }
                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                // Finish carries no progress, only the app name and a success
                                // flag.
                                if (downloadState != AdConstants.DOWNLOAD_STATE_FINISHED) {
                                    downloadState = AdConstants.DOWNLOAD_STATE_FINISHED;
                                    Map<String, String> params = new HashMap<>();
                                    params.put("app_name", appName);
                                    params.put("success", AdConstants.RESULT_SUCCESS);
                                    AdReportUtil.sendEventWithAdInfo(context, dspAd, "APP_DOWNLOAD_RESULT", params, AdReportUtil.buildTtRewardVideoInfo(ad));
                                }
                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {
                                // Install carries only the app name and, like the other states, is
                                // reported once per change into this state.
                                if (downloadState != AdConstants.DOWNLOAD_STATE_INSTALLED) {
                                    downloadState = AdConstants.DOWNLOAD_STATE_INSTALLED;
                                    Map<String, String> params = new HashMap<>();
                                    params.put("app_name", appName);
                                    AdReportUtil.sendEventWithAdInfo(context, dspAd, "APP_INSTALL_SUCCESS", params, AdReportUtil.buildTtRewardVideoInfo(ad));
                                }
                            }
                        });
                        // Readiness is signalled only after the ad is stored and both listeners
                        // are set.
                        adView.getRewardListener().onAdReady();
                    }
                };
                //请求广告
                ttAdNative.loadRewardVideoAd(adSlotBuilder.build(), ttListener);
                break;
            case KUAISHOU:
                // KUAISHOU: a null load manager ends this attempt at once and moves on to the next
                // source.
                KsLoadManager loadManager = KsAdSDK.getLoadManager();
                if (loadManager == null) {
                    adView.requestNextDsp("KsAdSDK.getAdManager() == null");
                    break;
                }

                // The slot id must be numeric, because Long.parseLong throws NumberFormatException
                // otherwise, before any request starts. For example, slot "12345" becomes scene id
                // 12345.
                loadManager.loadRewardVideoAd(new KsScene.Builder(Long.parseLong(dspAd.getSlotId())).build(), new KsLoadManager.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        dspAd.reportSourceError(context, String.valueOf(code), message, "onError: " + code + message);
                        adView.requestNextDsp("onError: " + code + message);

                    }

                    @Override
                    public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> adList) {
                        // A null or empty list is a source error; otherwise only the first ad of
                        // the list is used.
                        if (adList == null || adList.size() == 0) {
                            dspAd.reportSourceError(context, null, "Null or empty ad list", "onRewardVideoAdLoad adList null");
                            adView.requestNextDsp("onRewardVideoAdLoad adList null");
                            return;
                        }

                        //视频加载成功后回调
                        kuaishouRewardAd = adList.get(0);
                        if (kuaishouRewardAd != null) {
                            // This listener has no show callback. show() reports the impression
                            // itself right after starting playback.
                            kuaishouRewardAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                                //视频广告的视频播放完成回调
                                @Override
                                public void onVideoPlayEnd() {
                                    Log.i("KsRewardVideo onVideoPlayEnd");
                                    adView.getRewardListener().onVideoComplete();
                                    AdReportUtil.sendEventWithAdInfo(context, dspAd, "VIDEO_COMPLETE", null, AdReportUtil.buildKsRewardVideoInfo(kuaishouRewardAd));

                                }

                                //视频广告达到奖励条件回调
                                @Override
                                public void onRewardVerify() {
                                    Log.i("KsRewardVideo onRewardVerify");
                                    adView.getRewardListener().onAdReward();
                                    AdReportUtil.sendEventWithAdInfo(context, dspAd, "AD_REWARD", null, AdReportUtil.buildKsRewardVideoInfo(kuaishouRewardAd));

                                }

                                //视频播放出错回调
                                @Override
                                public void onVideoPlayError(int code, int extra) {
                                    Log.i("KsRewardVideo onVideoPlayError: " + code + "---" + extra);
                                    // The play error code and extra go into both the failure text
                                    // and the err_code and err_msg report params.
                                    adView.getRewardListener().onAdFailed("KsRewardVideo onVideoPlayError: " + code + "---" + extra);
                                    Map<String, String> params = new HashMap<>();
                                    params.put("err_code", code + "");
                                    params.put("err_msg", extra + "");
                                    AdReportUtil.sendEventWithAdInfo(context, dspAd, "VIDEO_ERROR", params, AdReportUtil.buildKsRewardVideoInfo(kuaishouRewardAd));

                                }

                                //视频播放开始回调
                                @Override
                                public void onVideoPlayStart() {
                                    Log.i("KsRewardVideo onVideoPlayStart");
                                    AdReportUtil.sendEventWithAdInfo(context, dspAd, "VIDEO_START", null, AdReportUtil.buildKsRewardVideoInfo(kuaishouRewardAd));
                                }

                                //视频点击回调
                                @Override
                                public void onAdClicked() {
                                    adView.getRewardListener().onAdClick("");
                                    dspAd.reportClick(context, AdReportUtil.buildKsRewardVideoInfo(kuaishouRewardAd));

                                }

                                //视频广告的关闭回调
                                @Override
                                public void onPageDismiss() {
                                    adView.getRewardListener().onAdClose();
                                    dspAd.reportClose(context, AdReportUtil.buildKsRewardVideoInfo(kuaishouRewardAd));

                                }
                            });
                            // For KUAISHOU, onAdReady is sent before the real-response and
                            // source-response reports, unlike the TOUTIAO order.
                            adView.getRewardListener().onAdReady();
                            adView.reportRealRes(true);
                            dspAd.reportSourceResponse(context, AdReportUtil.buildKsRewardVideoInfo(kuaishouRewardAd));

                        } else {
                            dspAd.reportSourceError(context, null, "Null ad", "onRewardVideoAdLoad mKsRewardVideo null");
                            adView.requestNextDsp("onRewardVideoAdLoad mKsRewardVideo null");
                        }
                    }
                });

                break;
            case SOUGOU:
                // SOUGOU needs at least one template from AdRequestConfig and an Activity context;
                // if either is missing, this attempt ends with requestNextDsp. loadSougouAd
                // depends on both checks: it reads the templates again and casts the context.
                ArrayList<Integer> requestedAdStyle = adRequestConfig.getSougouAdTemplates();
                if (requestedAdStyle == null || requestedAdStyle.size() == 0) {
                    Log.e("请求搜狗SDK激励视频广告必须调用new AdRequestConfig.Builder().addSougouAdTemplate设置广告样式，addSougouAdTemplate可以调用多次设置接收多个广告样式");
                    adView.requestNextDsp("请求搜狗SDK激励视频广告必须调用new AdRequestConfig.Builder().addSougouAdTemplate设置广告样式");
                    return;
                }

                if (!(context instanceof Activity)) {
                    Log.e("请求搜狗SDK激励视频广告必须传入activity类型context");
                    adView.requestNextDsp("请求搜狗SDK激励视频广告必须传入activity类型context");
                    return;
                }

                loadSougouAd();
                break;
            case BAIDU:
                loadBaiduAd();
                break;
            case FENVEZO:

                // FENVEZO: the API object carries dspAd's channel as a string, plus its app, slot,
                // criteria and search ids. The view is created with AdSize.VideoAd and dspAd's app
                // and slot keys.
                API api = new API(dspAd.getChannel() + "", dspAd.getAppId(), dspAd.getSlotId(),
                        dspAd.getCriteriaId(), dspAd.getSearchId());
                fenvezoAdView = new com.fenvezo.union.AdView(context, com.fenvezo.union.AdSize.VideoAd,
                        dspAd.getAppKey(), dspAd.getSlotKey(), api);

                // The FENVEZO view uses 0 for a screen direction of 1 and 1 otherwise, which is a
                // different encoding from the Toutiao slot.
                fenvezoAdView.setRewardVideoOrientation(PolyConfig.getRewardVideoScreenDirection() == AdConfig.REWARD_VIDEO_SCREEN_VERTICAL ? 0 : 1);

                fenvezoAdView.setRewardVideoListener(new RewardVideoListener() {
                    @Override
                    public void onAdReady() {
                        // The real response is reported on the thread the SDK calls from, before
                        // the ready call is posted to the main thread.
                        adView.reportRealRes(true);
                        // FENVEZO callbacks are moved to the main thread before they reach the app
                        // listener, except onAdFailed, which goes straight to requestNextDsp.
                        ExecutorUtil.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                adView.getRewardListener().onAdReady();
                            }
                        });

                    }

                    @Override
                    public void onAdShow() {
                        ExecutorUtil.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                adView.getRewardListener().onAdShow();
                            }
                        });
                    }

                    @Override
                    public void onAdClick(final String result) {
                        ExecutorUtil.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                adView.getRewardListener().onAdClick(result);
                            }
                        });
                    }

                    @Override
                    public void onAdFailed(String reason) {
                        // Failure is neither reported as a source error nor sent to the app
                        // listener; it only moves on to the next source.
                        adView.requestNextDsp(reason);
                    }

                    @Override
                    public void onAdDismiss() {
                        // Dismiss posts onAdClose without a close report, while onAdSkip below
                        // does both.
                        ExecutorUtil.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                adView.getRewardListener().onAdClose();
                            }
                        });
                    }

                    @Override
                    public void onAdSkip() {
                        ExecutorUtil.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                adView.getRewardListener().onAdClose();
                            }
                        });
                        // The close report runs at once on the callback thread, while the app's
                        // onAdClose is posted.
                        dspAd.reportClose(context, null);
                    }

                    @Override
                    public void onPlayCompleted() {
                        ExecutorUtil.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                adView.getRewardListener().onVideoComplete();
                                // FENVEZO has no separate reward callback, so completing playback
                                // grants the reward.
                                adView.getRewardListener().onAdReward();
                            }
                        });
                    }
                });
                break;
            case GDT:
                // GDT: onADLoad only reports the response. The app hears onAdReady once the video
                // is cached, so a ready GDT ad already has its video cached.
                RewardVideoADListener mGdtListener = new RewardVideoADListener() {
                    @Override
                    public void onADLoad() {
                        Log.i("GDT RewardVideoAd onADLoad");
                        adView.reportRealRes(true);
                        dspAd.reportSourceResponse(context, AdReportUtil.buildRewardVideoInfo(gdtRewardAd));
                    }

                    @Override
                    public void onVideoCached() {
                        Log.i("GDT RewardVideoAd onVideoCached");
                        adView.getRewardListener().onVideoCached();
                        adView.getRewardListener().onAdReady();

                        Map<String, String> params = new HashMap<>();
                        params.put("success", AdConstants.RESULT_SUCCESS);
                        AdReportUtil.sendEventWithAdInfo(context, dspAd, "VIDEO_LOAD_RESULT", params, AdReportUtil.buildRewardVideoInfo(gdtRewardAd));
                    }

                    @Override
                    public void onADShow() {
                        // onADShow only sends an AD_PRESENT event. The impression report and the
                        // app's onAdShow come from onADExpose.
                        Log.i("GDT RewardVideoAd onADShow");
                        AdReportUtil.sendEventWithAdInfo(context, dspAd, "AD_PRESENT", null, AdReportUtil.buildRewardVideoInfo(gdtRewardAd));
                    }

                    @Override
                    public void onADExpose() {
                        Log.i("GDT RewardVideoAd onADExpose");
                        dspAd.reportShow(context, AdReportUtil.buildRewardVideoInfo(gdtRewardAd));
                        adView.getRewardListener().onAdShow();
                    }

                    @Override
                    public void onReward() {
                        Log.i("GDT RewardVideoAd onReward");
                        adView.getRewardListener().onAdReward();

                        AdReportUtil.sendEventWithAdInfo(context, dspAd, "AD_REWARD", null, AdReportUtil.buildRewardVideoInfo(gdtRewardAd));

                    }

                    @Override
                    public void onADClick() {
                        Log.i("GDT RewardVideoAd onADClick");
                        dspAd.reportClick(context, AdReportUtil.buildRewardVideoInfo(gdtRewardAd));
                        adView.getRewardListener().onAdClick("");
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.i("GDT RewardVideoAd onVideoComplete");
                        adView.getRewardListener().onVideoComplete();
                        AdReportUtil.sendEventWithAdInfo(context, dspAd, "VIDEO_COMPLETE", null, AdReportUtil.buildRewardVideoInfo(gdtRewardAd));

                    }

                    @Override
                    public void onADClose() {
                        Log.i("GDT RewardVideoAd onADClose");
                        dspAd.reportClose(context, AdReportUtil.buildRewardVideoInfo(gdtRewardAd));
                        adView.getRewardListener().onAdClose();
                    }

                    @Override
                    public void onError(AdError adError) {
                        Log.i("GDT RewardVideoAd onError");
                        // A null AdError still reports and moves on, with a null code and message
                        // and an empty suffix after "onError: ".
                        dspAd.reportSourceError(context, adError == null ? null : String.valueOf(adError.getErrorCode()), adError == null ? null : adError.getErrorMsg(),
                                "onError: " + (adError == null ? "" : adError.getErrorCode() + adError.getErrorMsg()));
                        adView.requestNextDsp("onError: " + (adError == null ? "" : adError.getErrorCode() + adError.getErrorMsg()));
                    }
                };

                // Sound follows isVideoVoiceOn and is off when there is no AdRequestConfig.
                // gdtRewardAd is assigned here, before loadAD starts the request, and the
                // listener's report calls read it.
                gdtRewardAd = new RewardVideoAD(context, dspAd.getSlotId(), mGdtListener, adRequestConfig == null ? false : adRequestConfig.isVideoVoiceOn());
                gdtRewardAd.loadAD();
                break;
            case HUAWEI:
                loadHuaweiAd();
                break;
            default:
                // A source without a branch here is skipped at once.
                adView.requestNextDsp("不可用的dsp广告位");
                break;
        }
    }

    /**
     * Creates the SOUGOU ad from the templates and Activity checked in loadFromDsp, then loads it.
     * This source supplies no ad info, so every report in this listener passes null for it.
     */
    private void loadSougouAd() {
        ArrayList<Integer> requestedAdStyle = adRequestConfig.getSougouAdTemplates();
        sougouRewardAd = new com.sogou.feedads.api.RewardVideoAd(dspAd.getAppId(), dspAd.getSlotId(), requestedAdStyle, (Activity) context, new RewardVideoAdViewListener() {
            @Override
            public void onVideoCached() {
                Log.i("SG RewardVideoAd onVideoCached");
                adView.getRewardListener().onVideoCached();

                Map<String, String> params = new HashMap<>();
                params.put("success", AdConstants.RESULT_SUCCESS);
                AdReportUtil.sendEventWithAdInfo(context, dspAd, "VIDEO_LOAD_RESULT", params, null);
            }

            @Override
            public void onAdLoad() {
                // For SOUGOU, onAdLoad is the point of readiness: it sets sougouAdLoaded, which
                // isReady returns, and then calls onAdReady.
                Log.i("SG RewardVideoAd onAdLoad");
                adView.reportRealRes(true);
                dspAd.reportSourceResponse(context, null);
                sougouAdLoaded = true;

                adView.getRewardListener().onAdReady();
            }

            @Override
            public void onVideoComplete() {
                Log.i("SG RewardVideoAd onVideoComplete");
                adView.getRewardListener().onVideoComplete();
                AdReportUtil.sendEventWithAdInfo(context, dspAd, "VIDEO_COMPLETE", null, null);
            }

            /**
             * 广告奖励<br>
             * 达到广告奖励条件回调
             */
            @Override
            public void onReward() {
                Log.i("SG RewardVideoAd onReward");
                adView.getRewardListener().onAdReward();
                AdReportUtil.sendEventWithAdInfo(context, dspAd, "AD_REWARD", null, null);
            }

            /**
             * 广告交互<br>
             * 广告发生点击
             */
            @Override
            public void onAdClick() {
                Log.i("SG RewardVideoAd onAdClick");
                dspAd.reportClick(context, null);
                adView.getRewardListener().onAdClick("");
            }

            /**
             * 广告展示
             */
            @Override
            public void onAdShow() {
                Log.i("SG RewardVideoAd onAdShow");
                // The cast selects the reportShow overload that takes a JSONObject when the
                // argument is null.
                dspAd.reportShow(context, (JSONObject) null);
                adView.getRewardListener().onAdShow();
            }

            /**
             * 广告关闭
             */
            @Override
            public void onAdClose() {
                Log.i("SG RewardVideoAd onAdClose");
                dspAd.reportClose(context, null);
                adView.getRewardListener().onAdClose();

            }

            /**
             * 广告点击下载
             */
            @Override
            public void onAdClickDownLoad() {
                // A download click is only logged; nothing is reported and the app is not called.
                Log.i("SG RewardVideoAd onAdClickDownLoad");
            }

            /**
             * 广告加载出错
             */
            @Override
            public void onAdError(SGAdError error) {
                Log.i("SG RewardVideoAd onAdError");
                dspAd.reportSourceError(context, error == null ? null : String.valueOf(error.getErrorCode()), error == null ? null : error.getErrorMessage(),
                        "onAdError: " + (error == null ? "" : error.getErrorCode() + error.getErrorMessage()));
                adView.requestNextDsp("onAdError: " + (error == null ? "" : error.getErrorCode() + error.getErrorMessage()));
            }
        });
        sougouRewardAd.loadAd();
    }

    /**
     * BAIDU: readiness is signalled when the video download succeeds, not when ad data arrives, so
     * the video is local before the app can show it.
     */
    private void loadBaiduAd() {
        // Reset before each new request, so isReady cannot see a flag left over from an earlier
        // load.
        videoDownloaded = false;
        final RewardVideoAd.RewardVideoAdListener baiduAdListener = new RewardVideoAd.RewardVideoAdListener() {

            public void onAdShow() {
                Log.i("BaiduSDK RewardAd onAdShow");
                dspAd.reportShow(context, (JSONObject) null);
                adView.getRewardListener().onAdShow();
            }

            public void onAdClick() {
                Log.i("BaiduSDK RewardAd onAdClick");
                dspAd.reportClick(context, null);
                adView.getRewardListener().onAdClick("");

            }

            public void onAdClose(float v) {
                Log.i("BaiduSDK RewardAd onAdClose: " + v);
                dspAd.reportClose(context, null);

                adView.getRewardListener().onAdClose();

            }

            public void onAdFailed(String s) {
                // A null message still gives a reason. For example, s = null yields "onAdFailed
                // null", and s = "x" yields "onAdFailed: x".
                String failReason = s == null ? "onAdFailed null" : "onAdFailed: " + s;
                Log.i("BaiduSDK RewardAd onAdFailed: " + failReason);
                dspAd.reportSourceError(context, null, s, failReason);
                adView.requestNextDsp(failReason);
            }

            @Override
            public void onVideoDownloadSuccess() {
                Log.i("BaiduSDK RewardAd onVideoDownloadSuccess");

                // Set before onAdReady, so an app that calls show from that callback passes the
                // flag half of isReady; baiduRewardAd.isReady() must still agree.
                videoDownloaded = true;

                adView.getRewardListener().onVideoCached();
                dspAd.reportSourceResponse(context, null);
                adView.reportRealRes(true);

                adView.getRewardListener().onAdReady();

                Map<String, String> params = new HashMap<>();
                params.put("success", AdConstants.RESULT_SUCCESS);
                AdReportUtil.sendEventWithAdInfo(context, dspAd, "VIDEO_LOAD_RESULT", params, null);
            }

            @Override
            public void onVideoDownloadFailed() {
                Log.i("BaiduSDK RewardAd onVideoDownloadFailed");

                String reason = "onVideoDownloadFailed";
                dspAd.reportSourceResponse(context, null);
                adView.requestNextDsp(reason);

                Map<String, String> params = new HashMap<>();
                params.put("success", AdConstants.RESULT_FAIL);
                AdReportUtil.sendEventWithAdInfo(context, dspAd, "VIDEO_LOAD_RESULT", params, null);

            }

            @Override
            public void playCompletion() {
                Log.i("BaiduSDK RewardAd playCompletion");

                // Completion is also the reward point for BAIDU. The app gets onVideoComplete and
                // then onAdReward, and both AD_REWARD and VIDEO_COMPLETE are reported.
                adView.getRewardListener().onVideoComplete();
                adView.getRewardListener().onAdReward();

                AdReportUtil.sendEventWithAdInfo(context, dspAd, "AD_REWARD", null, null);
                AdReportUtil.sendEventWithAdInfo(context, dspAd, "VIDEO_COMPLETE", null, null);
            }
        };

        baiduRewardAd = new RewardVideoAd(context, dspAd.getSlotId(), baiduAdListener, true);
        baiduRewardAd.load();
    }

    /**
     * Checks the first set ad field, in the same order as show. A GDT ad is ready only if it has
     * not been shown and is more than one second from expiry. TOUTIAO counts as ready once its ad
     * is stored. The other sources use their SDK check or a flag set by their load callback.
     */
    boolean isReady() {
        if (gdtRewardAd != null) {

            if (!gdtRewardAd.hasShown()) {
                long currentTime = SystemClock.elapsedRealtime();
                // Compares elapsedRealtime against the expiry with a 1000 ms margin. With an
                // expiry of 60000, the ad is ready only while the clock reads below 59000.
                if (currentTime < gdtRewardAd.getExpireTimestamp() - 1000) {
                    return true;
                } else {
                    Log.e("GDT RewardVideo is expire");
                }
            }
            // Reached both after the expiry log and when the ad was already shown; either way
            // control falls through to return false.
            Log.e("RewardVideo has Shown!");

        } else if (fenvezoAdView != null) {
            // FENVEZO readiness comes from the view's own video check.
            return fenvezoAdView.isVideoAdOk();
        } else if (toutiaoRewardAd != null) {
            return true;
        } else if (kuaishouRewardAd != null) {
            return kuaishouRewardAd.isAdEnable();
        } else if (sougouRewardAd != null) {
            return sougouAdLoaded;
        } else if (baiduRewardAd != null) {
            return videoDownloaded && baiduRewardAd.isReady();
        } else if (huaweiRewardAd != null) {
            return huaweiRewardAd.isLoaded();
        }

        return false;
    }

    /**
     * Does nothing unless isReady is true. The Toutiao path shows only with an Activity context.
     * The Kuaishou path also shows only with an Activity context.
     */
    void show() {
        // If isReady fails, nothing is shown and the app listener gets no callback.
        if (!isReady()) {
            Log.e("RewardVideo is not OK!");
            return;
        }

        // Branch order matches isReady, so the ad judged ready is the one shown.
        if (gdtRewardAd != null) {
            gdtRewardAd.showAD();
        } else if (fenvezoAdView != null) {
            fenvezoAdView.showVideoAd();
        } else if (toutiaoRewardAd != null) {
            if (context instanceof Activity) {
                toutiaoRewardAd.showRewardVideoAd((Activity) context);
            }
        } else if (kuaishouRewardAd != null) {
            //竖屏时使用默认配置，否则横屏播放
            KsVideoPlayConfig config = new KsVideoPlayConfig.Builder().showLandscape(true).build();
            if (!(context instanceof Activity)) {
                return;
            }
            // A vertical direction passes null, which leaves the SDK default; otherwise the
            // landscape config built above is used.
            kuaishouRewardAd.showRewardVideoAd((Activity) context, PolyConfig.getRewardVideoScreenDirection() == AdConfig.REWARD_VIDEO_SCREEN_VERTICAL ? null : config);
            // The KUAISHOU listener has no show callback, so the impression report and the app's
            // onAdShow are sent here, right after playback is requested.
            if (dspAd != null) {
                dspAd.reportShow(context, AdReportUtil.buildKsRewardVideoInfo(kuaishouRewardAd));
            }
            if (adView != null) {
                adView.getRewardListener().onAdShow();
            }

        } else if (sougouRewardAd != null) {
            sougouRewardAd.showAd();
        } else if (baiduRewardAd != null) {
            baiduRewardAd.show();
        } else if (huaweiRewardAd != null) {
            showHuaweiAd();
        }
    }

    /**
     * Releases only the first ad field that is set, in the same order as isReady. GDT, Toutiao,
     * Kuaishou and Baidu are only dropped by setting the field to null. FENVEZO and Huawei call
     * their SDK destroy, and their fields stay set. The Sougou ad is not released here.
     */
    void destroy() {
        // Clears every pending callback and message on the main-looper handler before any ad is
        // released.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (gdtRewardAd != null) {
            gdtRewardAd = null;
        } else if (fenvezoAdView != null) {
            fenvezoAdView.onDestroyAd();
        } else if (toutiaoRewardAd != null) {
            toutiaoRewardAd = null;
        } else if (kuaishouRewardAd != null) {
            kuaishouRewardAd = null;
        } else if (baiduRewardAd != null) {
            baiduRewardAd = null;
        } else if (huaweiRewardAd != null) {
            huaweiRewardAd.destroy();
        }
    }

    private void loadHuaweiAd() {
        // The RewardAd is built once per controller and reused by later loads for the same slot.
        if (huaweiRewardAd == null) {
            huaweiRewardAd = new RewardAd(context, dspAd.getSlotId());
        }

        // Loads with a default AdParam. On success the app gets onVideoCached and then onAdReady
        // in the same callback, because load and cache are reported together for HUAWEI.
        huaweiRewardAd.loadAd(new AdParam.Builder().build(), new RewardAdLoadListener() {
            @Override
            public void onRewardAdFailedToLoad(int errorCode) {
                // The base listener runs first. The error code is then reported with no message,
                // and the next source is tried.
                super.onRewardAdFailedToLoad(errorCode);
                Log.i("HW RewardVideoAd onRewardAdFailedToLoad: " + errorCode);
                dspAd.reportSourceError(context, String.valueOf(errorCode), null, "onError: " + errorCode);
                adView.requestNextDsp("onError: " + errorCode);
            }

            @Override
            public void onRewardedLoaded() {
                super.onRewardedLoaded();
                Log.i("HW RewardVideoAd onRewardedLoaded");
                adView.reportRealRes(true);
                dspAd.reportSourceResponse(context, null);
                Log.i("HW RewardVideo onRewardVideoCached");
                adView.getRewardListener().onVideoCached();
                adView.getRewardListener().onAdReady();

                Map<String, String> params = new HashMap<>();
                params.put("success", AdConstants.RESULT_SUCCESS);
                AdReportUtil.sendEventWithAdInfo(context, dspAd, "VIDEO_LOAD_RESULT", params, null);
            }
        });
    }

    /**
     * Showing needs an Activity context that is not finishing and a loaded ad. If any check fails,
     * the method returns without calling the app.
     */
    private void showHuaweiAd() {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity act = (Activity) context;
        if (act.isFinishing()) {
            return;
        }
        if (huaweiRewardAd.isLoaded()) {
            // Status callbacks are attached for each show call. Close, open and reward map to the
            // app listener. A show failure goes to the app's onAdFailed and sends a VIDEO_ERROR
            // event holding the error code.
            huaweiRewardAd.show(act, new RewardAdStatusListener() {
                @Override
                public void onRewardAdClosed() {
                    Log.i("HW RewardVideoAd onRewardAdClosed");
                    dspAd.reportClose(context, null);
                    adView.getRewardListener().onAdClose();
                }

                @Override
                public void onRewardAdFailedToShow(int errorCode) {
                    Log.i("HW RewardVideo onVideoPlayError: " + errorCode);
                    adView.getRewardListener().onAdFailed("KsRewardVideo onVideoPlayError: " + errorCode);
                    Map<String, String> params = new HashMap<>();
                    params.put("err_code", errorCode + "");
                    AdReportUtil.sendEventWithAdInfo(context, dspAd, "VIDEO_ERROR", params, null);
                }

                @Override
                public void onRewardAdOpened() {
                    Log.i("HW RewardVideoAd onRewardAdOpened");
                    dspAd.reportShow(context, (JSONObject) null);
                    adView.getRewardListener().onAdShow();
                }

                @Override
                public void onRewarded(Reward reward) {
                    Log.i("HW RewardVideoAd onRewarded");
                    adView.getRewardListener().onAdReward();
                    AdReportUtil.sendEventWithAdInfo(context, dspAd, "AD_REWARD", null, null);
                }
            });
        }
    }
}
