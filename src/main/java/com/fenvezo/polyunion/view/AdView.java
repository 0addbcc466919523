/*
 * Runs one ad request for a single slot and hosts the chosen ad. It gets an ordered list of
 * candidate sources, either from a cached config holder (splash) or from a network config request,
 * and tries them one at a time. It builds a banner, splash, interstitial or reward-video
 * controller for the head of the list. A failed candidate is recorded and dropped through
 * requestNextDsp until one succeeds, the list runs out, or the timeout or destroy flag stops the
 * chain. The tried-candidate route, the timings and the identifiers live in fields shared by all
 * methods and go into REQ/RES tracking URLs and analytics events. Call initSDK first; setListener
 * or setRewardVideoListener then starts the request.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fenvezo.polyunion.bean.AdRequestInfo;
import com.fenvezo.polyunion.bean.AdSource;
import com.fenvezo.polyunion.bean.AdVendorInfo;
import com.fenvezo.polyunion.listener.AdViewListener;
import com.fenvezo.polyunion.listener.DspInfoBack;
import com.fenvezo.polyunion.listener.RewardVideoListener;
import com.fenvezo.polyunion.listener.SplashConfigInfoBackListener;
import com.fenvezo.polyunion.util.AdConstants;
import com.fenvezo.polyunion.util.AdReportUtil;
import com.fenvezo.polyunion.util.AdSdkInitializer;
import com.fenvezo.polyunion.util.AdUtils;
import com.fenvezo.polyunion.util.ExecutorUtil;
import com.fenvezo.polyunion.util.PolyConfig;
import com.fenvezo.polyunion.util.ReportTrigger;
import com.fenvezo.polyunion.util.TrackUrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdView extends RelativeLayout {
    Context context;
    private String appId;
    private String slotId = "";

    private AdRequestConfig requestConfig;

    /**
     * Holds one of the AdConfig.AD_TYPE_* values copied from the request config. It chooses which
     * controller loadCurrentDsp builds and which public show/refresh methods act; the others only
     * log.
     */
    public int adSize = 0;

    /**
     * Sentinel values (-99 and empty) stay until a config response fills them in. Both are
     * appended to every REQ, RES and HOMEQUIT URL.
     */
    private int criteriaId = -99;
    private String searchId = "";
    private AdViewListener listener;
    private RewardVideoListener rewardListener;
    BannerAdController bannerAd;
    SplashAdController splashAd;
    InterstitialAdManager interstitialAd;
    RewardVideoAdController rewardVideoAd;
    private String realPkg = "";
    /**
     * Static and written once by initSDK under the class lock. It yields initcalladdiff =
     * callAdStartTime - initTime, which is left empty when initSDK never ran.
     */
    static Long initTime = null;
    /**
     * Set to 1 by showInterstialAd and to 2 by the popup variant.
     */
    private int showType;

    /**
     * Timing fields use -1 for "not measured"; the report URLs write an empty value for -1.
     * preConfigTime is the time from the prepareAd call until the config lookup. configHttpTime is
     * the duration that the config callback reports. configGetTime runs from configStartTime to
     * the callback.
     */
    private long callAdStartTime = -1;
    private long configStartTime = -1;
    private long dspBackTime = -1;
    private long preConfigTime = -1; //预加载耗时
    private long configHttpTime = -1; //广告配置http请求耗时
    private long configGetTime = -1; //广告配置获取耗时,包括请求和解析
    private long splashConfigStartTime = -1;

    /**
     * firstReqTime is stamped when the first candidate is loaded. configEndTime is stamped only on
     * the cached-config path, and its presence decides which time differences the RES report
     * sends.
     */
    private Long firstReqTime = null;
    private Long configEndTime = null;
    /**
     * Cached candidate list plus the timings captured when it was fetched. The RES report prefers
     * these timings and then nulls the field so they are reported once.
     */
    private DspConfigHolder configHolder = null;

    /**
     * Starts true so the first prepareAd passes its check. The timeout runnable, onDestroyAd and
     * list exhaustion set it false, after which loadCurrentDsp ends the chain instead of loading
     * another candidate.
     */
    AtomicBoolean isRequesting = new AtomicBoolean(true);
    boolean isDestroyed = false;
    boolean isTimeout = false;
    private boolean isInitialized = false;
    boolean isAttached = false;
    boolean pendingAttach = false;

    /**
     * dspList works as a queue whose element 0 is currentDsp. currentResult is the in-progress
     * record for currentDsp. dspResults collects one record per tried candidate, with the outcome
     * text in its appVersion slot, and becomes the reported route.
     */
    AdRequestInfo.DspAd currentDsp;
    AdVendorInfo currentResult;
    ArrayList<AdVendorInfo> dspResults;
    ArrayList<AdRequestInfo.DspAd> dspList;
    /**
     * URL bases that are built lazily on a background thread the first time a report needs them,
     * then reused.
     */
    String reqParams = "";
    String resUrl = "";
    String reqUrl = "";
    private int dspCode = 0;
    /**
     * splashContainer is the host supplied by the config; mSplashRootContainer is the FrameLayout
     * this view adds into it for splash controllers.
     */
    private ViewGroup splashContainer;
    protected FrameLayout mSplashRootContainer;
    /**
     * Set only when a default cached config is used, so that the REQ report can list its dspslots
     * and frequency slots.
     */
    AdRequestInfo dspInfo;
    /**
     * Carries only the delayed timeout runnable; onDestroyAd clears it.
     */
    private MainHandler mainHandler = new MainHandler(Looper.getMainLooper());
    static Context appContext;

    /**
     * Only copies settings and starts no request. appId comes from PolyConfig, which initSDK fills
     * through applyConfig; if it is blank, prepareAd ends at once with a failure.
     */
    public AdView(@NonNull Context context, @NonNull AdRequestConfig requestConfig) {
        super(context);

        this.context = context;
        this.requestConfig = requestConfig;

        appId = PolyConfig.getAppId();
        realPkg = this.requestConfig.getRealPkg();
        adSize = this.requestConfig.getAdSize();
        slotId = this.requestConfig.getSlotId();
        splashContainer = this.requestConfig.getSplashContainer();

    }

    /**
     * Always hops to the main thread. Only one listener is told: the general listener wins over
     * the reward listener. A banner also has its ad view removed and gets onAdDismissed after
     * onAdFailed. Afterwards both listeners are nulled, so repeated calls reach nobody and a later
     * setListener is accepted again and calls prepareAd.
     */
    protected void noticeEnd(final String failedReson) {
        ExecutorUtil.postToMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.onAdFailed(failedReson);
                        if (adSize == AdConfig.AD_TYPE_BANNER && bannerAd != null) {
                            bannerAd.removeAdView();
                            listener.onAdDismissed("");
                        }
                    } else if (rewardListener != null) {
                        rewardListener.onAdFailed(failedReson);
                    }
                    listener = null;
                    rewardListener = null;
                } catch (Exception e) {
                    Log.e(e);
                }
            }
        });
    }

    /**
     * Stores failMsg as the outcome of the current candidate, moves that record into dspResults
     * and removes the candidate from the head of dspList. With an empty list it stops, reports and
     * fails with this last message; otherwise loadCurrentDsp tries the new head, and that call
     * still honours the timeout and stop flags. Example: with [A,B], A fails with "x", giving
     * route [A(x)] and list [B]; B loads, and if it fails too the RES route holds both and the
     * listener gets B's message.
     */
    protected void requestNextDsp(String failMsg) {
        if (currentResult != null) {
            currentResult.setAppVersion(failMsg);
            if (dspResults == null) {
                dspResults = new ArrayList<>();
            }
            dspResults.add(currentResult);
            currentResult = null;
        }
        if (dspList != null && currentDsp != null && dspList.contains(currentDsp)) {
            dspList.remove(currentDsp);
            currentDsp = null;
        }

        if (dspList == null || dspList.size() == 0) {
            isRequesting.set(false);
            reportRealRes(false);
            noticeEnd(failMsg);
        } else {
            loadCurrentDsp();
        }
    }

    /**
     * Adds no message handling of its own and only runs posted runnables on the main looper. Being
     * static, it keeps no reference to the view; the posted timeout runnable does, until it runs
     * or is removed.
     */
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
     * Checks the timeout first, then the stop flag, and only then builds a controller for
     * dspList.get(0). Callers make sure the list is non-empty before calling.
     */
    private void loadCurrentDsp() {
        // The timeout runnable only sets flags, so the timeout takes effect here, at the next
        // attempt. Example: [A,B] with a 3000 ms timeout and A failing at 3500 ms: B is never
        // tried, SDK_TIMEOUT is appended after A, and the listener receives the timeout failure.
        if (isTimeout) {
            AdReportUtil.sendEventWithAdInfo(context, currentDsp, "AD_REQ_TIMEOUT",  null, null);
            // Type 1 marks the timeout in the REQ report.
            sendRealReqMonitor(context, 1);
            // No candidate was tried yet, so a synthetic entry forms the route and a timeout
            // string is added. With a cached holder, the string is the time since prepareAd.
            // Otherwise it joins configHttpTime and the time since configStartTime: 800 ms HTTP
            // and 1200 ms elapsed give "800,1200", and an unmeasured HTTP time gives ",1200".
            if (dspResults == null || dspResults.size() == 0) {
                dspResults = new ArrayList<>();
                AdVendorInfo nextRes = new AdVendorInfo(appId, requestConfig.getSlotId(), "合并接口调用超时", "FenveZoSDK");
                dspResults.add(nextRes);
                String timeout = "";
                if (configHolder != null) {
                    timeout += (System.currentTimeMillis() - callAdStartTime);
                } else {
                    if (configHttpTime != -1) {
                        timeout += configHttpTime;
                    }
                    if (configStartTime != -1) {
                        timeout += "," + (System.currentTimeMillis() - configStartTime);
                    }
                }
                sendRealResMonitor(false, timeout, "");
            } else {
                AdVendorInfo nextRes = new AdVendorInfo(appId, requestConfig.getSlotId(), "SDK_TIMEOUT", "FenveZoSDK");
                dspResults.add(nextRes);
                reportRealRes(false);
            }
            noticeEnd("请求超时");
            return;
        }
        // Covers destroy, and a timeout flag cleared by the runnable before isTimeout was seen.
        // The entry text carries isDestroyed so the report can tell the two apart.
        if (!isRequesting.get()) {
            AdVendorInfo nextRes = new AdVendorInfo(appId, requestConfig.getSlotId(), "STOP_REQUESTAD,isAdDestroyed: "+isDestroyed, "FenveZoSDK");
            if (dspResults == null) {
                dspResults = new ArrayList<>();
            }
            dspResults.add(nextRes);
            reportRealRes(false);
            noticeEnd("请求被中断");
            return;
        }
        // The candidate stays in the list here; requestNextDsp removes it once it fails.
        currentDsp = dspList.get(0);
        // The outcome is left empty and later becomes "success" in sendRealResMonitor or the
        // failure message in requestNextDsp.
        currentResult = new AdVendorInfo(currentDsp.getAppId(), currentDsp.getSlotId(), "", currentDsp.getChannel() + "");
        // The candidate's source is initialised with its own app id and network options before its
        // controller is created.
        AdSdkInitializer.getInstance(context).initSdk(currentDsp.getSource(), currentDsp.getAppId(), currentDsp.getWifi(), currentDsp.getNoWifi());
        if (firstReqTime == null) {
            firstReqTime = System.currentTimeMillis();
        }
        // Each type destroys the previous controller before building the next one, so a retry
        // replaces rather than stacks ads; a banner also clears this view's children.
        switch (adSize) {
            case AdConfig.AD_TYPE_BANNER: // banner
                if (bannerAd != null) {
                    removeAllViews();
                    bannerAd.destroy();
                }
                // A banner controller is only built once the view is in a window; otherwise
                // onAttachedToWindow builds it for the same currentDsp.
                if (isAttached) {
                    bannerAd = new BannerAdController(context, this, requestConfig, currentDsp, requestConfig.isFloatWindowAd(), adSize, requestConfig.getWidthDp(), requestConfig.getHeightDp(), requestConfig.getBannerInterval(), realPkg);
                } else {
                    // created later in onAttachedToWindow
                    pendingAttach = true;
                }
                break;
            case AdConfig.AD_TYPE_SPLASH: // splash
                if (splashAd != null) {
                    splashAd.destroy();
                }
                // Uses the root container that prepareAd created through
                // initSplashViewIfNecessary.
                splashAd = new SplashAdController(context, this, requestConfig, currentDsp, mSplashRootContainer, requestConfig.getWidthPX(), requestConfig.getHeightPX(), realPkg);
                break;
            case AdConfig.AD_TYPE_INTERSTITIAL: // interstitial
            case AdConfig.AD_TYPE_NATIVEINTERSTIAL:
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                }
                interstitialAd = new InterstitialAdManager(context, this, requestConfig, currentDsp, requestConfig.getWidthDp(), requestConfig.getHeightDp(), realPkg);
                break;
            case AdConfig.AD_TYPE_REWARDVIDEO: // reward video
                if (rewardVideoAd != null) {
                    rewardVideoAd.destroy();
                }
                rewardVideoAd = new RewardVideoAdController(context, this, requestConfig, currentDsp, requestConfig.getWidthPX(), requestConfig.getHeightPX(), realPkg);
                // Reward video is the only branch here that calls load() explicitly after
                // construction.
                rewardVideoAd.load();
                break;
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passes a refresh interval of 0 to the banner controller while the view is off-screen.
        if (bannerAd != null) {
            bannerAd.setRefreshInterval(0);
        }
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Builds the banner that loadCurrentDsp deferred, using whatever currentDsp is at attach
        // time.
        isAttached = true;
        if (pendingAttach) {
            pendingAttach = false;
            bannerAd = new BannerAdController(context, this, requestConfig, currentDsp, requestConfig.isFloatWindowAd(), adSize, requestConfig.getWidthDp(), requestConfig.getHeightDp(), requestConfig.getBannerInterval(), realPkg);
        }
    }
    /**
     * Works only for the banner type, with a live controller while the request is still active;
     * otherwise it just logs.
     */
    public void refreshBannerNow() {
         if (adSize == AdConfig.AD_TYPE_BANNER) {
             if (bannerAd != null&&isRequesting.get()) {
                 bannerAd.refresh();
             } else
                 Log.e("banner广告对象不可用。");
         } else {
             Log.e("仅AdConfig.AD_TYPE_BANNER 广告类型使用");
         }
    }

    /**
     * Returns true for every splash request, even when no container was supplied and no root was
     * created; returns false for all other types.
     */
    protected boolean initSplashViewIfNecessary() {
        if (adSize != AdConfig.AD_TYPE_SPLASH) {
            return false;
        }
        // put a splash container
        if (splashContainer != null) {
            mSplashRootContainer = new FrameLayout(context);

            // assign a generated id to the splash root container
            mSplashRootContainer.setId(AdUtils.nextSequenceId());

            // add the content view
            LayoutParams contentViewParams
                    = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            // LayoutParams resolves to the RelativeLayout one inherited by this class; the root
            // fills the supplied container.
            splashContainer.addView(mSplashRootContainer, contentViewParams);
        }
        return true;
    }

    /**
     * Static, process-wide setup. initTime is taken under the class lock, so repeated or
     * concurrent calls keep the first time. The config is applied before the config manager and
     * the log are started. Only with a non-blank app id does it go on to upload the installed-app
     * list and configure the union-package AdView (allowed network types, preload, log switch).
     * All exceptions are logged, not thrown.
     */
    public static void initSDK(@NonNull Context context, @NonNull InitSDKConfig initSDKConfig) {
        Log.d("initPolySDK");
        synchronized (AdView.class) {
            if (initTime == null) {
                initTime = System.currentTimeMillis();
            }
        }
        try {
            appContext = context.getApplicationContext();
            PolyConfig.applyConfig(initSDKConfig);
            DspConfigManager.getInstance(context);
            Log.init(appContext);
            if (AdUtils.isNotBlank(initSDKConfig.getAppId())) {

                ReportTrigger.uploadInstalledApps(context);

                com.fenvezo.union.AdView.setAllowedNetworkType(PolyConfig.getApiDirectDownloadNetworkTypes());
                com.fenvezo.union.AdView.preLoad(context, initSDKConfig.getClientId(), initSDKConfig.getChannelId(), initSDKConfig.getOaidProvider());
                com.fenvezo.union.AdView.setLogSwitch(initSDKConfig.isLogSwitchOn());
            } else {
                Log.e("initSDK Failed_需要调用AppId()正确设置appid");
            }
        } catch (Exception e) {
            Log.e("initSDK error", e);
        }
    }

    /**
     * Records full-screen show mode; if the interstitial controller does not exist yet, nothing is
     * shown.
     */
    public void showInterstialAd() {
        if (adSize == AdConfig.AD_TYPE_INTERSTITIAL || adSize == AdConfig.AD_TYPE_NATIVEINTERSTIAL) {
            showType = 1;
            if (interstitialAd != null) {
                interstitialAd.show();
            }
        } else
            Log.e("other type can't show()");
    }




    public void showInterstialAdByPopup() {
        if (adSize == AdConfig.AD_TYPE_INTERSTITIAL || adSize == AdConfig.AD_TYPE_NATIVEINTERSTIAL) {
            showType = 2;
            if (interstitialAd!=null) {
                interstitialAd.showAsPopup();
            }
        } else
            Log.e("other type can't show()");
    }

    /**
     * True only for interstitial types whose controller exists and reports itself ready.
     */
    public boolean isInterstialAdOk() {
        if (adSize == AdConfig.AD_TYPE_INTERSTITIAL || adSize == AdConfig.AD_TYPE_NATIVEINTERSTIAL) {
            return interstitialAd != null && interstitialAd.isAdReady();
        }
        return false;
    }

    public boolean isRewardVideoOk() {

        if (adSize == AdConfig.AD_TYPE_REWARDVIDEO&&rewardVideoAd!=null) {
            return rewardVideoAd.isReady();
        }
        return false;
    }

    /**
     * Shows only when the type is reward video and a controller exists; callers can check
     * isRewardVideoOk first.
     */
    public void showRewardVideoAd() {
        if (adSize == AdConfig.AD_TYPE_REWARDVIDEO&&rewardVideoAd!=null) {
            rewardVideoAd.show();
        } else
            Log.e("only AdConfig.AD_TYPE_REWARDVIDEO can use this");
    }

    /**
     * Starts the request. Each call stamps callAdStartTime first, so every timing is measured from
     * here. Non-splash types go straight to the network config. Splash first consults a
     * preferences file: splash_status 0 or 1 forces the cached path; otherwise the stored
     * splashConfig state picks fetching the splash config (-1), the network (0) or the cache (1).
     */
    public void prepareAd() {
        callAdStartTime = System.currentTimeMillis();
        if (!AdUtils.isNotBlank(appId)) {
            noticeEnd("error：应用ID为空");
            return;
        }
        // The splash root is created before any candidate loads, so a splash controller always
        // gets its container.
        if (requestConfig.getSplashContainer() != null) {
            initSplashViewIfNecessary();
        }
        // A request that was stopped earlier, for example by onDestroyAd, is not restarted.
        if (!isRequesting.get()) {
            return;
        }
        // Banners get no overall timeout; every other type is stopped after the configured request
        // timeout.
        if (adSize != AdConfig.AD_TYPE_BANNER) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isRequesting.set(false);
                    isTimeout = true;
                }
            }, requestConfig.getRequestTimeout());
        }
        preConfigTime = System.currentTimeMillis() - callAdStartTime;
        if (adSize == AdConfig.AD_TYPE_SPLASH) {
            // The holder is read before the preference checks so that both cached branches can use
            // it.
            configHolder = DspConfigManager.getInstance(context).getConfigHolder(appId, slotId, requestConfig);
            SharedPreferences prefs = context.getSharedPreferences("fenvezo.sdk.defconfig", Context.MODE_PRIVATE);
            int splashStatus = prefs.getInt("splash_status", -1);
            if (splashStatus == 1 || splashStatus == 0) {
                loadCachedDspConfig();
            } else {
                int state = prefs.getInt("splashConfig", -1);
                switch (state) {
                    case -1:
                        splashConfigStartTime = System.currentTimeMillis();
                        // The stored state makes later requests skip this fetch: data stores 1
                        // (cache next time), no data stores 0 (network next time), and an error
                        // stores -1 so the fetch is tried again.
                        AdUtils.requestSplashConfig(context, appId, slotId, new SplashConfigInfoBackListener() {
                            @Override
                            public void onInfoBack(JSONObject jsonObject) {
                                if (jsonObject == null) {
                                    android.util.Log.i("fenvezo_poly", "<GET_SPLASH_CONFIG>:");
                                    // commit writes synchronously, so the new state is saved
                                    // before the fallback request starts.
                                    prefs.edit().putInt("splashConfig", 0).commit();
                                    getAdSlotConfigAndRequestAd();
                                    Map<String, String> extras = new HashMap<>();
                                    extras.put("duration", String.valueOf(System.currentTimeMillis() - splashConfigStartTime));
                                    extras.put("success", AdConstants.RESULT_FAILED);
                                    extras.put("err_msg", "No data");
                                    extras.put("splash_config_size", "0");
                                    AdReportUtil.sendEventWithAdInfo(context, currentDsp, "AD_SPLASH_CONFIG_RESPONSE", extras, null);
                                } else {
                                    android.util.Log.i("fenvezo_poly", "<GET_SPLASH_CONFIG>:" + jsonObject.toString());
                                    prefs.edit().putInt("splashConfig", 1).commit();
                                    // The holder is re-read after the update so
                                    // loadCachedDspConfig sees the freshly stored config.
                                    DspConfigManager.getInstance(context).updateSplashConfig(jsonObject);
                                    configHolder = DspConfigManager.getInstance(context).getConfigHolder(appId, slotId, requestConfig);
                                    loadCachedDspConfig();
                                    Map<String, String> extras = new HashMap<>();
                                    extras.put("duration", String.valueOf(System.currentTimeMillis() - splashConfigStartTime));
                                    extras.put("success", AdConstants.RESULT_SUCCESS);
                                    extras.put("err_msg", "");
                                    extras.put("splash_config_size", "1");
                                    AdReportUtil.sendEventWithAdInfo(context, currentDsp, "AD_SPLASH_CONFIG_RESPONSE", extras, null);
                                }
                            }

                            @Override
                            public void onError(String errMsg) {
                                Log.i("<GET_SPLASH_CONFIG_ERROR>:");
                                prefs.edit().putInt("splashConfig", -1).commit();
                                getAdSlotConfigAndRequestAd();
                                Map<String, String> extras = new HashMap<>();
                                extras.put("duration", String.valueOf(System.currentTimeMillis() - splashConfigStartTime));
                                extras.put("success", AdConstants.RESULT_FAILED);
                                extras.put("err_msg", errMsg);
                                extras.put("splash_config_size", "0");
                                AdReportUtil.sendEventWithAdInfo(context, currentDsp, "AD_SPLASH_CONFIG_RESPONSE", extras, null);
                            }
                        });
                        break;
                    case 0:
                        getAdSlotConfigAndRequestAd();
                        break;
                    case 1:
                        loadCachedDspConfig();
                        break;
                    default:
                        getAdSlotConfigAndRequestAd();
                        break;
                }
            }
        } else {
            getAdSlotConfigAndRequestAd();
        }
    }

    /**
     * Serves the request from the cached holder and still calls getAndUpdateAdSlotConfig, which
     * only refreshes the cache for the next request and leaves the running list alone. A default
     * holder also triggers a type-0 REQ report with its slot details. An empty cached list fails
     * at once but still refreshes; a missing holder falls back to the network path.
     */
    private void loadCachedDspConfig() {
        if (configHolder != null) {
            // Only the first cached load sets it, so a second pass keeps the original end time.
            if (configEndTime == null) {
                configEndTime = System.currentTimeMillis();
            }
            AdRequestInfo dspInfos = configHolder.requestInfo;
            if (dspInfos != null && dspInfos.getItems() != null && !dspInfos.getItems().isEmpty()) {
                dspCode = dspInfos.getAdType();
                criteriaId = dspInfos.getCriteriaId();
                searchId = dspInfos.getSearchId();
                dspList = dspInfos.getItems();
                getAndUpdateAdSlotConfig();
                if (configHolder.isDefault) {
                    dspInfo = dspInfos;
                    sendRealReqMonitor(context, 0);
                }
                loadCurrentDsp();
            } else {
                noticeEnd("无可用dsp广告位");
                getAndUpdateAdSlotConfig();
            }
        } else {
            getAdSlotConfigAndRequestAd();
        }
    }

    /**
     * Network path. The success callback stores the identifiers and the new candidate list in the
     * fields, sends an AD_REQUEST event, and then either starts the chain or fails.
     */
    private void getAdSlotConfigAndRequestAd() {
        configStartTime = System.currentTimeMillis();
        AdUtils.requestDspInfo(context, appId, slotId, requestConfig.getRealPkg(), new DspInfoBack() {
            @Override
            public void onDspInfosBack(AdRequestInfo dspInfos, long duration, int dspCode) {
                dspBackTime = System.currentTimeMillis();
                configHttpTime = duration;
                configGetTime = System.currentTimeMillis() - configStartTime;
                AdView.this.dspCode = dspCode;
                // The success callback dereferences dspInfos directly; only its item list is
                // null-checked.
                criteriaId = dspInfos.getCriteriaId();
                searchId = dspInfos.getSearchId();
                dspList = dspInfos.getItems();

                Map<String, String> eventMap = new HashMap<>();
                eventMap.put("duration", duration  + "");
                // A null list is reported as length -1, an empty one as 0.
                int len = (dspList == null)?-1:dspList.size();
                eventMap.put("len", len + "");
                eventMap.put("success", AdConstants.RESULT_SUCCESS);
                AdReportUtil.sendAdEvent(context, "AD_REQUEST", appId, slotId, searchId, criteriaId, dspCode,
                        requestConfig.getRealPkg(), eventMap);

                if (dspList != null && dspList.size() != 0) {
                    // Posting to the main thread keeps controller creation, which touches views,
                    // on the UI thread whatever thread the callback arrives on.
                    ExecutorUtil.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            loadCurrentDsp();
                        }
                    });
                } else {
                    // The stop flag is cleared before reporting so that a late loadCurrentDsp
                    // cannot start.
                    isRequesting.set(false);
                    reportRealResWithError(false, "SDK httpGetDspInfo back eror");
                    noticeEnd("SDK error");
                }
            }

            @Override
            public void onError(String msg, String searchid, int criteriaId, int dspCode, long duration) {
                configHttpTime = duration;
                configGetTime = System.currentTimeMillis() - configStartTime;
                AdView.this.dspCode = dspCode;
                AdView.this.criteriaId = criteriaId;
                AdView.this.searchId = searchid;
                reportRealResWithError(false, msg);
                isRequesting.set(false);
                noticeEnd(msg);
                Map<String, String> eventMap = new HashMap<>();
                eventMap.put("duration", duration  + "");
                eventMap.put("success", AdConstants.RESULT_FAILED);
                eventMap.put("err_msg", msg);
                AdReportUtil.sendAdEvent(context, "AD_REQUEST", appId, slotId, searchid, criteriaId, dspCode,
                        requestConfig.getRealPkg(), eventMap);
            }
        });
    }

    /**
     * Background refresh of the cached config; it changes only timing fields and the manager's
     * stored holder. Success with items stores a new holder with the timing snapshot of this
     * request. An empty list only sends a failed RES report, and an error clears the stored
     * holder.
     */
    private void getAndUpdateAdSlotConfig() {
        configStartTime = System.currentTimeMillis();
        AdUtils.requestDspInfo(context, appId, slotId, requestConfig.getRealPkg(), new DspInfoBack() {
            @Override
            public void onDspInfosBack(AdRequestInfo dspInfos, long duration, int dspCode) {
                configHttpTime = duration;
                configGetTime = System.currentTimeMillis() - configStartTime;
                Map<String, String> eventMap = new HashMap<>();
                eventMap.put("duration", duration + "");
                // len counts this view's current candidate list; the freshly fetched items are
                // read into the local list only after the event is sent.
                int len = (dspList == null) ? -1 : dspList.size();
                eventMap.put("len", len + "");
                eventMap.put("success", AdConstants.RESULT_SUCCESS);
                AdReportUtil.sendAdEvent(context, "AD_REQUEST", appId, slotId, dspInfos.getSearchId(),
                        dspInfos.getCriteriaId(), dspCode, requestConfig.getRealPkg(), eventMap);
                ArrayList<AdRequestInfo.DspAd> dspList = dspInfos.getItems();
                if (dspList == null || dspList.size() == 0) {
                    // Uses the identifiers from this response rather than the fields of the
                    // running request.
                    sendFailedResMonitor(dspInfos.getSearchId(), dspInfos.getCriteriaId(), dspCode, "SDK httpGetDspInfo back eror");
                } else {
                    DspConfigHolder dspConfigHolder = new DspConfigHolder(dspInfos, callAdStartTime, preConfigTime, configStartTime, configHttpTime, configGetTime);
                    DspConfigManager.getInstance(context).setConfigHolder(dspConfigHolder);
                }
            }

            @Override
            public void onError(String msg, String searchid, int criteriaId, int dspCode, long duration) {
                configHttpTime = duration;
                configGetTime = System.currentTimeMillis() - configStartTime;
                DspConfigManager.getInstance(context).setConfigHolder(null);
                sendFailedResMonitor(searchid, criteriaId, dspCode, msg);
                Map<String, String> eventMap = new HashMap<>();
                eventMap.put("duration", duration + "");
                eventMap.put("success", AdConstants.RESULT_FAILED);
                eventMap.put("err_msg", msg);
                AdReportUtil.sendAdEvent(context, "AD_REQUEST", appId, slotId, searchid, criteriaId, dspCode,
                        requestConfig.getRealPkg(), eventMap);
            }
        });
    }

    /**
     * Convenience wrappers that send RES with no timeout string and, optionally, an error message.
     */
    void reportRealRes(boolean isReturnAd) {
        sendRealResMonitor(isReturnAd, "", "");
    }

    void reportRealResWithError(boolean isReturnAd, String errorMsg) {
        sendRealResMonitor(isReturnAd, "", errorMsg);
    }

    /**
     * Sends the final result. On success the current record is closed as "success" and added to
     * the route. The RES URL is built on a background thread from the fields as they are when it
     * runs. The analytics event is sent on the calling thread with one JSON object per tried
     * candidate.
     */
    void sendRealResMonitor(final boolean isReturnAd, final String timeout, final String dspErrorMsg) {
        if (isReturnAd) {
            if (currentResult != null) {
                currentResult.setAppVersion("success");
                if (dspResults == null) {
                    dspResults = new ArrayList<>();
                }
                dspResults.add(currentResult);
                currentResult = null;
            }
        }
        Log.i("sendRealResMonitor-----isReturn= " + isReturnAd + ",getDspErrorMsg= " + dspErrorMsg + ",timeout= " + timeout + ",url= " + resUrl);
        ExecutorUtil.executeOnBackground(new Runnable() {
            @Override
            public void run() {
                // A base URL without the RES marker, or a blank one, skips the URL report; the
                // analytics event below is still sent.
                if (!AdUtils.isNotBlank(resUrl)) {
                    resUrl = TrackUrlBuilder.buildTrackUrl("RES", appId, slotId);
                }
                if (AdUtils.isNotBlank(resUrl) && resUrl.contains("RES")) {
                    String url = resUrl + TrackUrlBuilder.buildRequestParams(context, appId, slotId, realPkg) + "&isreturnad=" + isReturnAd + "&route=";
                    // Each record becomes [appId_appKey_outcome(channel)], joined by "__".
                    // Example: two records give [a1_s1_nofill(3)]__[a2_s2_success(5)].
                    for (int i = 0; dspResults != null && i < dspResults.size(); i++) {
                        AdVendorInfo info = dspResults.get(i);
                        url += "[" + info.getAppId() + "_" + info.getAppKey() + "_" + info.getAppVersion() + "(" + info.getChannel() + ")]";
                        if (i < dspResults.size() - 1) {
                            url += "__";
                        }
                    }
                    if (!TextUtils.isEmpty(timeout)) {
                        url += "&timeout=" + timeout;
                    }
                    if (!TextUtils.isEmpty(dspErrorMsg)) {
                        url += "&strategyLinkError=" + dspErrorMsg;
                    }
                    // initcalladdiff stays empty when initSDK was never called.
                    url = url + "&sdksearchid=" + searchId + "&sdk_ver=" + getSDKVersion() + "&criteriaId=" + criteriaId + "&dspCode=" + dspCode +
                            "&initcalladdiff=" + ((initTime == null) ? "" : (callAdStartTime - initTime));

                    // On the cached path this reports prepareAd-to-config-end and
                    // config-end-to-first-load; otherwise it reports first-load minus the network
                    // callback time. Example: start 1000, config end 1020, first load 1050 give 20
                    // and 30.
                    if (configEndTime != null) {
                        url += "&calladlconfenddiff=" + (configEndTime - callAdStartTime) + "&lconfendfreqdiff=" +
                                ((firstReqTime == null) ? "" : (firstReqTime - configEndTime));
                    } else {
                        url += "&configendfreqdiff=" + ((firstReqTime == null) ? "" : (firstReqTime - dspBackTime));
                    }

                    // A holder's fetch-time timings take precedence over this view's own fields,
                    // and clearing the holder makes later reports fall back to the fields.
                    if (configHolder != null) {
                        url += "&calladstart=" + ((configHolder.callAdStart == -1) ? "" : configHolder.callAdStart) +
                                "&preconfigtime=" + ((configHolder.preConfigTime == -1) ? "" : configHolder.preConfigTime) +
                                "&configstart=" + ((configHolder.configStart == -1) ? "" : configHolder.configStart) +
                                "&confighttptime=" + ((configHolder.configHttpTime == -1) ? "" : configHolder.configHttpTime) +
                                "&configgettime=" + ((configHolder.configGetTime == -1) ? "" : configHolder.configGetTime);
                        configHolder = null;
                    } else {
                        url += "&calladstart=" + callAdStartTime +
                                "&preconfigtime=" + ((preConfigTime == -1) ? "" : preConfigTime) +
                                "&configstart=" + ((configStartTime == -1) ? "" : configStartTime) +
                                "&confighttptime=" + ((configHttpTime == -1) ? "" : configHttpTime) +
                                "&configgettime=" + ((configGetTime == -1) ? "" : configGetTime);
                    }
                    AdUtils.fetchAndLog("RES", url);
                }
            }
        });
        Map<String, String> extras = new HashMap<>();
        if (AdUtils.isNotBlank(timeout)) {
            extras.put("config_timeout", timeout);
        }
        if (AdUtils.isNotBlank(dspErrorMsg)) {
            extras.put("config_error", dspErrorMsg);
        }
        JSONArray results = null;
        if (dspResults != null && !dspResults.isEmpty()) {
            results = new JSONArray();
            for (AdVendorInfo info : dspResults) {
                // An entry that fails to serialise is skipped; the rest of the array is still
                // sent.
                try {
                    JSONObject object = new JSONObject();
                    object.put("third_appid", info.getAppId());
                    object.put("third_slotid", info.getAppKey());
                    object.put("channel", info.getChannel());
                    object.put("result", info.getAppVersion());
                    results.put(object);
                } catch (Exception e) {

                }
            }
        }

        extras.put("success", isReturnAd ? AdConstants.RESULT_SUCCESS : AdConstants.RESULT_FAILED);
        AdReportUtil.sendAdResponse(context, currentDsp, extras, results);
    }

    /**
     * Failure report for the background refresh. The route is left empty, and the identifiers come
     * from the refresh response. The URL base check runs on the calling thread, and the analytics
     * event still includes this view's tried records.
     */
    void sendFailedResMonitor(final String searchid, final int criteriaId, final int dspCode, final String errorMsg) {
        if (!AdUtils.isNotBlank(resUrl)) {
            resUrl = TrackUrlBuilder.buildTrackUrl("RES", appId, slotId);
        }
        if (!AdUtils.isNotBlank(resUrl) || !resUrl.contains("RES")) {
            return;
        }

        Log.i("sendRealResMonitor-----isReturn= false,getDspErrorMsg= " + errorMsg + ",url= " + resUrl);
        ExecutorUtil.executeOnBackground(new Runnable() {
            @Override
            public void run() {
                String url = resUrl + TrackUrlBuilder.buildRequestParams(context, appId, slotId, realPkg) + "&isreturnad=false&route=";
                if (!TextUtils.isEmpty(errorMsg)) {
                    url += "&strategyLinkError=" + errorMsg;
                }
                url = url + "&sdksearchid=" + searchid + "&sdk_ver=" + getSDKVersion() + "&criteriaId=" + criteriaId + "&dspCode=" + dspCode
                        + "&calladstart=" + ((callAdStartTime == -1) ? "" : callAdStartTime) +
                        "&preconfigtime=" + ((preConfigTime == -1) ? "" : preConfigTime) +
                        "&configstart=" + ((configStartTime == -1) ? "" : configStartTime) +
                        "&confighttptime=" + ((configHttpTime == -1) ? "" : configHttpTime) +
                        "&configgettime=" + ((configGetTime == -1) ? "" : configGetTime);
                AdUtils.fetchAndLog("RES", url);
            }
        });

        Map<String, String> extras = new HashMap<>();
        if (AdUtils.isNotBlank(errorMsg)) {
            extras.put("config_error", errorMsg);
        }
        JSONArray results = null;
        if (dspResults != null && !dspResults.isEmpty()) {
            results = new JSONArray();
            for (AdVendorInfo info : dspResults) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("third_appid", info.getAppId());
                    object.put("third_slotid", info.getAppKey());
                    object.put("channel", info.getChannel());
                    object.put("result", info.getAppVersion());
                    results.put(object);
                } catch (Exception e) {

                }
            }
        }
        extras.put("success", AdConstants.RESULT_FAILED);
        AdReportUtil.sendAdResponse(context, currentDsp, extras, results);
    }

    /**
     * Sends the REQ report. errCode 0 marks a request served from a default cached config, and 1
     * marks a timeout; it is sent as the type parameter.
     */
    public void sendRealReqMonitor(final Context context, final int errCode) {
        sendRealReqMonitor(context, errCode, "");
    }

    public void sendRealReqMonitor(final Context context, final int errCode, final String errMsg) {
        Log.i("sendRealReqMonitor-----errCode= " + errCode + ",errMsg= " + errMsg + ",url= " + reqUrl);
        ExecutorUtil.executeOnBackground(new Runnable() {
            @Override
            public void run() {
                if (!AdUtils.isNotBlank(reqUrl)) {
                    reqUrl = TrackUrlBuilder.buildTrackUrl("REQ", appId, slotId);
                }
                if (AdUtils.isNotBlank(reqUrl) && reqUrl.contains("REQ")) {
                    String url = reqUrl + TrackUrlBuilder.buildRequestParams(context, appId, slotId, realPkg) +
                            "&isreturnad=is_return_sub";
                    if (!TextUtils.isEmpty(errMsg)) {
                        url += "&reason=" + errMsg;
                    }
                    // Slot lists are added only for type 0 with a cached request info, and they
                    // are URI-encoded because they are free text.
                    if (errCode == 0 && dspInfo != null) {
                        DspConfigManager dspConfigManager = DspConfigManager.getInstance(context);
                        String dspslots = dspConfigManager.getDspSlots(dspInfo);
                        if (dspslots != null) {
                            url += "&dspslots=" + android.net.Uri.encode(dspslots);
                        }
                        dspConfigManager = DspConfigManager.getInstance(context);
                        String fs = dspConfigManager.getFrequencySlots(dspInfo);
                        if (fs != null) {
                            url += "&frequencyslot=" + android.net.Uri.encode(fs);
                        }
                    }

                    url += "&type=" + errCode + "&sdksearchid=" + searchId + "&sdk_ver=" + getSDKVersion() + "&criteriaId=" + criteriaId;
                    AdUtils.fetchAndLog("REQ", url);
                }
            }
        });
    }

    private String homeQuitUrl = "";

    /**
     * Sends the HOMEQUIT tracking URL on a background thread; nothing is sent while no base URL
     * can be built.
     */
    void reportHomeQuit() {
        ExecutorUtil.executeOnBackground(new Runnable() {
            @Override
            public void run() {
                if (!AdUtils.isNotBlank(homeQuitUrl)) {
                    homeQuitUrl = TrackUrlBuilder.buildTrackUrl("HOMEQUIT", appId, slotId);
                }
                if (!AdUtils.isNotBlank(homeQuitUrl)) {
                    return;
                }
                String url = homeQuitUrl + TrackUrlBuilder.buildRequestParams(context, appId, slotId, realPkg) +
                        "&isreturnad=is_return_sub&sdksearchid=" + searchId + "&sdk_ver=" + getSDKVersion() + "&criteriaId=" + criteriaId;
                AdUtils.fetchAndLog("HOMEQUIT", url);

            }
        });
    }

    /**
     * Only the first non-null listener is stored and starts the request; later calls are ignored
     * while one is set, and other ad types only log.
     */
    public void setRewardVideoListener(RewardVideoListener rewardVideoListener) {
        if (adSize!=AdConfig.AD_TYPE_REWARDVIDEO) {
            Log.e("setRewardVideoListener接口只适用于激励视频广告");
        } else {
            if (rewardVideoListener!=null&&rewardListener==null) {
                rewardListener = rewardVideoListener;
                prepareAd();
            }
        }
    }

    /**
     * Starts the request for every type except reward video. A splash request without a container
     * fails synchronously through the listener and does not start; the listener stays set, so
     * later calls are ignored.
     */
    public void setListener(AdViewListener listener) {
        if (adSize==AdConfig.AD_TYPE_REWARDVIDEO) {
            Log.e("setListener接口不适用于激励视频广告");
        } else {
            if (listener!=null&&this.listener==null) {
                this.listener = listener;
                if (adSize == AdConfig.AD_TYPE_SPLASH && splashContainer == null) {
                    this.listener.onAdFailed("开屏广告需要先调用setAdContainer()设置容器");
                    return;
                }
                prepareAd();
            }
        }

    }

    /**
     * Returns a no-op listener when none is set, so controllers can report events without null
     * checks.
     */
    RewardVideoListener getRewardListener() {
        return rewardListener == null ? new RewardVideoListener() {
            @Override
            public void onAdReady() {

            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdClick(String s) {

            }

            @Override
            public void onAdFailed(String s) {

            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onAdReward() {

            }

            @Override
            public void onAdClose() {

            }
        } : rewardListener;
    }

    /**
     * Same no-op fallback for the general listener.
     */
    AdViewListener getListener() {
        return listener == null ? new AdViewListener() {
            @Override
            public void onAdReady() {

            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdClick(String s) {

            }

            @Override
            public void onAdFailed(String s) {

            }

            @Override
            public void onAdSwitch() {

            }

            @Override
            public void onAdDismissed(String s) {

            }
        } : listener;
    }

    /**
     * Only banner and splash controllers are resumed and paused; other types ignore these
     * lifecycle calls.
     */
    public void onResume() {
        switch (adSize) {
            case AdConfig.AD_TYPE_BANNER:
                if (bannerAd!=null) {
                    bannerAd.resume();
                }
                break;
            case AdConfig.AD_TYPE_SPLASH:
                if (splashAd != null) {
                    splashAd.resume();
                }
                break;
            default:
                break;
        }
    }

    public void onPause() {
        switch (adSize) {
            case AdConfig.AD_TYPE_BANNER:
                if (bannerAd!=null) {
                    bannerAd.pause();
                }
                break;
            case AdConfig.AD_TYPE_SPLASH:
                if (splashAd != null) {
                    splashAd.pause();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The stop flag goes first, so pending config callbacks and retries end at loadCurrentDsp's
     * stop branch. The timeout runnable is removed, and only the controller matching adSize is
     * destroyed and nulled. The listeners are kept.
     */
    public void onDestroyAd() {
        isRequesting.set(false);
        isDestroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        switch (adSize) {
            case AdConfig.AD_TYPE_BANNER:
                if (bannerAd != null) {
                    bannerAd.removeAdView();
                    bannerAd.destroy();
                    bannerAd = null;
                }
                break;
            case AdConfig.AD_TYPE_SPLASH:
                if (splashAd != null) {
                    splashAd.destroy();
                    splashAd = null;
                }
                break;
            case AdConfig.AD_TYPE_INTERSTITIAL:
            case AdConfig.AD_TYPE_NATIVEINTERSTIAL:
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                    interstitialAd = null;
                }
                break;
            case AdConfig.AD_TYPE_REWARDVIDEO:
                if (rewardVideoAd != null) {
                    rewardVideoAd.destroy();
                    rewardVideoAd = null;
                }
                break;
        }

    }



    /**
     * Clamps the configured value: anything outside 3000–5000 ms gives 3000. Example: 2000 gives
     * 3000, 6000 gives 3000, and 4000 stays 4000.
     */
    public long getGdtSplashTimeoutMillis() {
        if (requestConfig.getGdtSplashTimeoutMillis() < 3000 ||
                requestConfig.getGdtSplashTimeoutMillis() > 5000) {
            return 3000;
        }
        return requestConfig.getGdtSplashTimeoutMillis();
    }

    /**
     * Sent as sdk_ver in every tracking URL.
     */
    protected static String SDK_VERSION = "3.7.3";

    public static String getSDKVersion() {

        return SDK_VERSION;
    }

    /**
     * Returns true for every type and source.
     */
    protected boolean isAdTypeSupportOnAdSource(int adType, AdSource adSource) {
        return true;
    }

    /**
     * Caches the parameters after the first non-blank result; a blank result is fetched again on
     * the next call.
     */
    private String getAdReqParam() {
         if (AdUtils.isNotBlank(this.reqParams)) {
            return this.reqParams;
        }
        this.reqParams = com.fenvezo.union.AdView.getOtherDspReqparams(this.context, this.appId, this.slotId, this.realPkg);

        return this.reqParams;
    }

    /**
     * Null before the first candidate loads and after requestNextDsp has dropped the failed one.
     */
    public AdSource getAdSource() {
        if (currentDsp == null) {
            return null;
        }
        return currentDsp.getSource();
    }

    /**
     * Reports unknown until a splash controller exists.
     */
    public int getSplashAdMaterialType() {
        if (splashAd!=null) {
            return splashAd.getSplashMaterialType();
        }
        return AdConfig.MATERIAL_TYPE_UNKNOWN;
    }
    
}
