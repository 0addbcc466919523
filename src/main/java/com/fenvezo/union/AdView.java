/*
 * Provides one view class that fronts several ad formats and holds the process-wide ad settings.
 * The adSize value fixed at construction picks which single helper is built: a banner manager, one
 * of two splash views, an interstitial, a native banner, a reward video or a native interstitial.
 * Most instance methods check adSize and forward to that helper. Static methods store global
 * settings: preLoad captures the application context, schedules a user-agent fetch and initialises
 * DeviceUtil, and other setters write flags into AdUtil, AdRequestParams and the interstitial
 * classes. The view also records touch coordinates and times for click reporting, and pushes log
 * lines through LogQueue to a LogWriter started on a shared thread pool.
 */
package com.fenvezo.union;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.fenvezo.union.core.NativeBannerAd;
import com.fenvezo.union.core.BannerAdManager;
import com.fenvezo.union.core.InterstitialView;
import com.fenvezo.union.core.NativeInterstitialView;
import com.fenvezo.union.core.SplashAdView;
import com.fenvezo.union.core.RewardVideoView;
import com.fenvezo.union.core.SplashAdView2;
import com.fenvezo.union.ota.OtaSplashInfo;
import com.fenvezo.union.util.AdRequestParams;
import com.fenvezo.union.util.AdUtil;
import com.fenvezo.union.util.FenvezoPrefsUtil;
import com.fenvezo.union.util.DeviceUtil;
import com.fenvezo.union.util.LocationHelper;
import com.fenvezo.union.util.LogQueue;
import com.fenvezo.union.util.LogWriter;
import com.fenvezo.union.util.Logger;
import com.fenvezo.union.util.PrefsHelper;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The constructor sets at most one of the helper fields, chosen by adSize. The other helper fields
 * stay null, so every forwarding method checks both adSize and the field before it calls the
 * helper.
 */
final public class AdView extends RelativeLayout {

    /**
     * Holds the constructor's context, which setLayoutParams uses for screen metrics; getMyContext
     * falls back to View.getContext only when this is null.
     */
    private Context context = null;
    /**
     * Set only by preLoad and null until then; setJsAdId and setFileProviderAuthority do nothing
     * while it is null, and writeMsg and writeJsLog pass it on as it is.
     */
    private static Context appContext = null;

    /**
     * Reset in the constructor, so it records when the view was built.
     */
    long createTime = System.currentTimeMillis();

    /**
     * Gates only writeJsLog; writeMsg enqueues its line whether or not this is on.
     */
    public static boolean logSwitch = false;
    private String appId = "";
    private String slotId = "";
    private int reserved = 0;
    /**
     * Zero means no width was set, and setLayoutParams then uses the full screen width for a
     * banner.
     */
    public int bannerWidth = 0;
    /**
     * Upper limit on banner height, with zero meaning no limit; it is applied after every other
     * height rule in setLayoutParams.
     */
    private int bannerMaxHeight = 0;
    /**
     * An exact banner height that, when positive, replaces the height setLayoutParams computes
     * from a ratio.
     */
    private int bannerHeight = 0;
    public static boolean canClose = false;


    /**
     * Formats the time field of each entry that writeJsLog enqueues.
     */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * Both shorter overloads end in the four-argument preLoad, passing a null OAID provider and
     * empty client and channel ids as needed.
     */
    public static void preLoad(Context context) {
        preLoad(context, null);
    }

    public static void preLoad(Context context, OaidProvider oaidProvider) {
        preLoad(context, "", "", oaidProvider);
    }

    /**
     * A failure inside the try is only logged, so the DeviceUtil calls below still run; if
     * capturing the application context failed, appContext keeps its earlier value, which is null
     * on a first call.
     */
    public static void preLoad(Context context, String clientId, String channelId, OaidProvider oaidProvider) {
        try {
            Logger.info("preLoad init");
            appContext = context.getApplicationContext();
            prepareUserAgent(appContext);
            LocationHelper.getInstance(context.getApplicationContext());
        } catch (Exception e) {
            Logger.error(e);
        }
        DeviceUtil.init(appContext, oaidProvider);
        DeviceUtil.setClientId(clientId);
        DeviceUtil.setChannelId(channelId);
    }

    /**
     * The varargs array is stored unchanged in AdUtil.excludedNetworkTypes, and a call with no
     * arguments stores an empty array.
     */
    public static void setAllowedNetworkType(int... allow) {
        AdUtil.excludedNetworkTypes = allow;
    }

    /**
     * Returns MATERIAL_TYPE_UNKNOWN whenever no SplashAdView2 exists: when adSize is not 2, when
     * its construction threw, or after onDestroyAd has cleared it.
     */
    public int getSplashAdMaterialType() {
        if (splashAd != null) {
            return splashAd.getAdMaterialType();
        }
        return Constant.MATERIAL_TYPE_UNKNOWN;
    }

    private VideoPlayListener videoPlayListener;

    public void setVideoListener(VideoPlayListener videoListener) {
        videoPlayListener = videoListener;
    }


    /**
     * Never returns null. Without a registered listener it hands back a new no-op instance on each
     * call, so callers can fire callbacks without null checks.
     */
    public VideoPlayListener getVideoListener() {
        if (videoPlayListener == null) {
            return new VideoPlayListener() {
                @Override
                public void onVideoPlayStart() {
                }

                @Override
                public void onVideoPlayPause() {
                }

                @Override
                public void onVideoPlayEnd() {
                }

                @Override
                public void onVideoError() {
                }

            };
        } else {
            return videoPlayListener;
        }
    }


    private AdViewListener listener;

    /**
     * 设置广告状态监听器，开发者可以据此知晓广告的行为
     * <p/>
     * 开发者不必一定要设置AdViewListener，SDK有内置的listener
     *
     * @param listener 开发者提供的广告状态监听器
     */
    public void setListener(AdViewListener listener) {
        // Reward video views (adSize 6) refuse this listener and keep the no-op one from the
        // constructor, because their events go through setRewardVideoListener.
        if (this.adSize != 6)
            this.listener = listener;
        else
            Logger.warn("You should invoke method:\"setRewardVideoListener(RewardVideoListener rewardVideoListener)\"");
    }

    private RewardVideoListener rewardVideoListener;

    /**
     * Accepted only for adSize 6; for any other type the field stays null and getRewardListener
     * keeps returning no-op listeners.
     */
    public void setRewardVideoListener(RewardVideoListener rewardVideoListener) {
        if (this.adSize == 6)
            this.rewardVideoListener = rewardVideoListener;
        else
            Logger.warn("setRewardVideoListener error!!!");
    }

    private int rewardVideoOrientation = REQUEST_SCREENORIENTATION_PORTRAIT;

    /**
     * Any value other than the two orientation constants is ignored without a warning. If the
     * reward view already exists, the new value is pushed to it at once; otherwise it is only
     * stored.
     */
    public void setRewardVideoOrientation(int option) {
        if (option == REQUEST_SCREENORIENTATION_PORTRAIT || option == REQUEST_SCREENORIENTATION_LANDSCAPE) {
            this.rewardVideoOrientation = option;
            if (adSize == 6 && rewardVideoView != null) {
                rewardVideoView.setRewardVideoOrientation(rewardVideoOrientation);
            }
        }
    }

    public AdViewListener getListener() {
        return listener;
    }

    /**
     * Mirrors getVideoListener: when no listener is set it builds a fresh no-op instance, so the
     * result is never null.
     */
    public RewardVideoListener getRewardListener() {
        if (rewardVideoListener != null) {
            return rewardVideoListener;
        } else {
            return new RewardVideoListener() {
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
                public void onAdDismiss() {
                }

                @Override
                public void onAdSkip() {
                }

                @Override
                public void onPlayCompleted() {
                }
            };
        }
    }

    private static void prepareUserAgent(Context context) {
        setUa(context);
    }

    /**
     * Default banner height is this fraction of the width; for example a 1080 px wide banner gets
     * (int)(0.15 * 1080) = 162 px.
     */
    public static final float HEIGHT_FACTOR = 0.15f; // 横幅广告expectedHeight与expectedWidth之比
    /**
     * The AdSize value given at construction. Helpers are built for 1 (BannerAdManager), 2
     * (SplashAdView2), 3 (InterstitialView), 6 (RewardVideoView), 7 (NativeBannerAd), 8
     * (NativeInterstitialView) and 9 (SplashAdView); any other value gets no helper.
     */
    public int adSize;

    /**
     * The HandlerThread only supplies the 200 ms delay. Its handler reposts the real work onto the
     * static main-looper handler, because WebView must be created and used on the main thread, and
     * the thread is quit from there once fetchUserAgent returns.
     */
    private static void setUa(final Context context) {
        final HandlerThread thread = new HandlerThread("getUA");
        thread.start();
        Handler handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    AdView.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                fetchUserAgent(context);
                                thread.quit();
                            } catch (Exception e) {
                                Logger.error(e);
                            }
                        }
                    });
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        };
        handler.sendEmptyMessageDelayed(1, 200);
    }

    /**
     * Below API 17 it reads the user agent from a temporary WebView that it then hides, stops and
     * destroys; from API 17 on it uses the static getDefaultUserAgent. If either path throws, it
     * falls back to the JVM http.agent property. The result, which may be null, is then saved
     * through AdUtil.saveUserAgent.
     */
    private static void fetchUserAgent(Context context) {
        String userAgent = null;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                WebView webView = new WebView(context);
                webView.layout(0, 0, 0, 0);
                WebSettings webSettings = webView.getSettings();
                userAgent = webSettings.getUserAgentString();
                webView.setVisibility(View.GONE);
                webView.stopLoading();
                webView.destroy();
            } else {
                userAgent = WebSettings.getDefaultUserAgent(context);
            }
        } catch (Exception e) {
            Logger.error(e);
            userAgent = System.getProperty("http.agent");
        }
        AdUtil.saveUserAgent(context, userAgent);
    }

    public Context getMyContext() {
        if (this.context == null) {
            return getContext();
        } else {
            return this.context;
        }
    }

    /**
     * Opaque extra string passed unchanged to whichever helper the constructor builds.
     */
    String extra = "";
    API api;

    /**
     * Both shorter constructors pass orientation -1, which leaves cur_ori at its default; the one
     * below also uses an empty extra.
     */
    public AdView(Context context, AdSize adSize, String appId, String slotId, String extra, API api) {
        this(context, adSize, appId, slotId, -1, extra, api);
    }

    public AdView(Context context, AdSize adSize, String appId, String slotId, API api) {
        this(context, adSize, appId, slotId, -1, "", api);
    }

    /**
     * Each other constructor ends here. It stores the arguments, installs a no-op listener and
     * builds the helper for adSize.
     */
    public AdView(Context context, AdSize adSize, String appId, String slotId, int orientation, String extra, API api) {
        super(context);
        this.extra = extra;
        this.context = context;
        createTime = System.currentTimeMillis();
        this.adSize = adSize.getValue();
        this.cur_ori = orientation;
        this.appId = appId;
        this.slotId = slotId;
        this.api = api;
        // Multiplying by 0 always gives 0 here, so no height limit applies until
        // setBannerWidth(int, int) stores one.
        bannerMaxHeight = DeviceUtil.getMetrics(context).heightPixels * 0;
        // Starts with a no-op listener so getListener returns a usable listener before setListener
        // is ever called.
        this.listener = new AdViewListener() {
            @Override
            public void onAdReady() {
            }

            @Override
            public void onAdSwitch() {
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
            public void onAdDismissed() {
            }

            @Override
            public void onAdSkip() {
            }

            @Override
            public void onPlayCompleted() {
            }
        };
        // Exceptions while building a helper are only logged, which leaves its field null. Types
        // 3, 6 and 8 cast the context to Activity, so a non-Activity context throws
        // ClassCastException here and no helper is created.
        switch (this.adSize) {
        case 1:
            try {
                this.bannerAd = new BannerAdManager(this, appId, slotId, extra, this.api);
            } catch (Exception e1) {
                Logger.error(e1);
            }
            break;
        case 2:
            try {
                this.splashAd = new SplashAdView2(context, this, appId, slotId, extra, this.api);
            } catch (Exception e) {
                Logger.error(e);
            }
            break;
        case 9:
            try {
                this.pageAd = new SplashAdView(context, this, appId, slotId, extra, this.api);
            } catch (Exception e) {
                Logger.error(e);
            }
            break;
        case 3:
            try {
                Activity activity = (Activity) context;
                this.interstitialAd = new InterstitialView(activity, this, appId, slotId, extra, this.api);
            } catch (Exception e) {
                Logger.error(e);
            }
            break;
        case 7:
            try {
                bannerTotalAd = new NativeBannerAd(this, appId, slotId, extra, this.api);
            } catch (Exception e) {
                Logger.error(e);
            }
            break;
        case 6:
            try {
                Activity activity = (Activity) context;
                rewardVideoView = new RewardVideoView(activity, this, appId, slotId, extra, this.api);
            } catch (Exception e) {
                Logger.error(e);
            }
            break;
        case 8:
            try {
                Activity activity = (Activity) context;
                nativeInterstitialAd = new NativeInterstitialView(activity, this, appId, slotId, extra, this.api);
            } catch (Exception e) {
                Logger.error(e);
            }
            break;
        }
        requestFocus();
        setEnabled(true);
    }


    /**
     * At most one splash helper exists: SplashAdView2 for type 2 or SplashAdView for type 9. The
     * first non-null one is dismissed, and nothing happens for other types.
     */
    public void closeSplashAd() {
        if (splashAd != null) {
            splashAd.dismissAd();
        } else if (pageAd != null) {
            pageAd.dismiss();
        }
    }

    /**
     * Sets an exact height, while setBannerWidth(int, int) sets a ceiling instead. Both take
     * effect at the next setLayoutParams call, not at once.
     */
    public void setBannerWidthHeight(int width, int height) {
        this.bannerWidth = width;
        this.bannerHeight = height;
    }

    public static void setBannerClose(boolean bool) {
        canClose = bool;
    }

    public void setBannerWidth(int width, int height) {
        this.bannerWidth = width;
        this.bannerMaxHeight = height;
    }

    public void setBannerWidth(int width) {
        this.bannerWidth = width;
    }

    /**
     * Rewrites params in place before passing them to the superclass. Banners (type 1) get a
     * computed size; reward video (type 6) always fills its parent, whatever size the caller asked
     * for; other types pass through unchanged.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        Logger.logValues("AdView.setLayoutParams", params.width, params.height, getWidth(), getHeight());
        int screenWidth = DeviceUtil.getMetrics(context).widthPixels;
        int screenHeight = DeviceUtil.getMetrics(context).heightPixels;
        Logger.debug("screen width=   " + screenWidth);


        switch (this.adSize) {
        case 1:
            // Worked example: with no banner width on a 1080 px screen, width is 1080. A slot
            // config of 640x100 then gives height (int)(1080 * 100/640.0) = 168, replacing the
            // default of 162.
            int width = bannerWidth > 0 ? bannerWidth : screenWidth;
            int height = (int) (HEIGHT_FACTOR * width);
            JSONObject adSizeConfig = AdRequestParams.adSizeConfigs.get(slotId);
            if (adSizeConfig != null) {
                // Read into a float so that height / configWidth is float division; with ints, 120
                // / 800 would give 0.
                float configWidth = adSizeConfig.optInt("width", 800);
                height = (int) (width * (adSizeConfig.optInt("height", 120) / configWidth));
            }

            // An explicit height wins over the ratio, but the maximum check below still caps it,
            // so the cap applies even to explicit heights.
            if (bannerHeight > 0) {
                height = bannerHeight;
            }
            if (bannerMaxHeight > 0 && height > bannerMaxHeight) {
                height = bannerMaxHeight;
            }
            params.width = width;
            params.height = height;

            Logger.debug("set banner width=   " + width + "   height=   " + height);
            break;
        case 6:
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
            break;
        default:
            break;
        }
        super.setLayoutParams(params);
    }


    /**
     * Does nothing unless this is a reward video view whose helper was built.
     */
    public void showVideoAd() {
        if (adSize == 6) {
            if (rewardVideoView != null) {
                rewardVideoView.play();
            }
        }
    }

    /**
     * Reports false for every other ad type and when the reward helper failed to build.
     */
    public boolean isVideoAdOk() {
        if (adSize == 6) {
            if (rewardVideoView != null) return rewardVideoView.isAvailable();
        }
        return false;
    }

    protected void onVideoPause() {
    }

    protected void onVideoResume() {
    }


    /**
     * handler is static and shared by every AdView, so clearing it also drops callbacks posted by
     * other instances, including the user-agent fetch from setUa and the watchdog from writeJsLog.
     */
    public void onDestroyAd() {
        if (this.mHandler != null) {
            this.mHandler.removeCallbacksAndMessages(null);
        }

        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

        // Types 2, 3, 8 and 9 null their field after onDestroy, so later calls on this view find
        // no helper. Banner types 1 and 7 destroy their helper but keep the reference.
        switch (this.adSize) {
        case 1:
            if (bannerAd != null) {
                bannerAd.onDestroy();
            }
            break;
        case 2:
            if (splashAd != null) {
                splashAd.onDestroy();
                splashAd = null;
            }
            break;
        case 7:
            if (bannerTotalAd != null) {
                bannerTotalAd.onDestroy();
            }
            break;
        case 3:
            if (interstitialAd != null) {
                interstitialAd.onDestroy();
                interstitialAd = null;
            }
            break;
        case 6:
            if (rewardVideoView != null) {
            }
            break;
        case 8:
            if (nativeInterstitialAd != null) {
                nativeInterstitialAd.onDestroy();
                nativeInterstitialAd = null;
            }
            break;
        case 9:
            if (pageAd != null) {
                pageAd.onDestroy();
                pageAd = null;
            }
            break;
        default:
            break;
        }
    }


    /**
     * For each interstitial helper present, one that is on screen is dismissed and one that is not
     * is closed. The first exception stops the method, and it is only logged.
     */
    public void closePopAds() {
        try {
            if (this.interstitialAd != null) {
                if (this.interstitialAd.isDisplayed) {
                    this.interstitialAd.dismiss(false);
                } else {
                    interstitialAd.close();
                }
            }
            if (this.nativeInterstitialAd != null) {
                if (this.nativeInterstitialAd.showing) {
                    this.nativeInterstitialAd.dismiss(false);
                } else {
                    nativeInterstitialAd.closeAd();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * @param is 插页关闭按钮是否小尺寸
     */
    public void setSmallClose(boolean is) {
        // The flag is forwarded only for native interstitials (type 8); other types log a warning
        // and change nothing.
        if (adSize != 8) {
            Logger.warn("only AdSize.NativeInterstial can use this method");
            return;
        }
        if (this.nativeInterstitialAd != null) {
            nativeInterstitialAd.setSmallClose(is);
        }
    }


    /**
     * Validation order: wrong type, then a non-positive value, each logs a warning and returns.
     * The helper is reset before every show.
     */
    public void showNativeInterstialAd(int showType) {
        if (adSize != 8) {
            Logger.warn("only AdSize.NativeInterstial can use this method");
            return;
        }
        if (showType <= 0) {
            Logger.warn("the method parameter must > 0");
            return;
        }
        try {
            if (nativeInterstitialAd != null) {
                nativeInterstitialAd.reset();
                // Values 100 to 102 go to showWithMode with the value passed along, and 103 to 109
                // each pick one style method. Any other positive value falls to card style, so for
                // example 5 behaves like 103.
                switch (showType) {
                case NATIVEINTERSTIALAD_TYPE_ONLYPICTURE1:
                case NATIVEINTERSTIALAD_TYPE_ONLYPICTURE2:
                case NATIVEINTERSTIALAD_TYPE_ONLYPICTURE3:
                    nativeInterstitialAd.showWithMode(true, showType);
                    break;
                case NATIVEINTERSTIALAD_TYPE_DETAILED1:
                    nativeInterstitialAd.showCardStyle(true);
                    break;
                case NATIVEINTERSTIALAD_TYPE_DETAILED2:
                    nativeInterstitialAd.showSimpleStyle(true);
                    break;
                case NATIVEINTERSTIALAD_TYPE_DETAILED3:
                    nativeInterstitialAd.showImageStyle(true);
                    break;
                case NATIVEINTERSTIALAD_TYPE_DETAILED4:
                    nativeInterstitialAd.showIconStyle(true);
                    break;
                case NATIVEINTERSTIALAD_TYPE_DETAILED5:
                    nativeInterstitialAd.showDownloadStyle(true);
                    break;
                case NATIVEINTERSTIALAD_TYPE_DETAILED6:
                    nativeInterstitialAd.showTextStyle(true);
                    break;
                case NATIVEINTERSTIALAD_TYPE_BANNER:
                    nativeInterstitialAd.showBannerStyle(true);
                    break;
                default:
                    nativeInterstitialAd.showCardStyle(true);
                    break;
                }
            } else {
                Logger.warn("other type can't show()");
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Unlike the show methods, a wrong ad type returns here without a warning.
     */
    public void loadNativeInterstialAd() {

        if (adSize != 8) {
            return;
        }
        if (this.nativeInterstitialAd != null) {
            this.nativeInterstitialAd.requestAd();
        }
    }

    /**
     * These match the 1 to 3 range that showInterstialAd and showInterstialAdByPopup clamp
     * showType into.
     */
    public static final int INTERSTIALAD_SHOW_TYPE1 = 1;
    public static final int INTERSTIALAD_SHOW_TYPE2 = 2;
    public static final int INTERSTIALAD_SHOW_TYPE3 = 3;

    public static final int NATIVEINTERSTIALAD_TYPE_ONLYPICTURE1 = 100;
    public static final int NATIVEINTERSTIALAD_TYPE_ONLYPICTURE2 = 101;
    public static final int NATIVEINTERSTIALAD_TYPE_ONLYPICTURE3 = 102;
    public static final int NATIVEINTERSTIALAD_TYPE_DETAILED1 = 103;
    public static final int NATIVEINTERSTIALAD_TYPE_DETAILED2 = 104;
    public static final int NATIVEINTERSTIALAD_TYPE_DETAILED3 = 105;
    public static final int NATIVEINTERSTIALAD_TYPE_DETAILED4 = 106;
    public static final int NATIVEINTERSTIALAD_TYPE_DETAILED5 = 107;
    public static final int NATIVEINTERSTIALAD_TYPE_DETAILED6 = 108;
    public static final int NATIVEINTERSTIALAD_TYPE_BANNER = 109;
    public static final int REQUEST_SCREENORIENTATION_PORTRAIT = 0;
    public static final int REQUEST_SCREENORIENTATION_LANDSCAPE = 1;


    /**
     * A showType of zero or less is rejected, and anything above 3 is clamped, so 7 shows as type
     * 3. The touch time is recorded on the helper before the ad is drawn in the decor view.
     */
    public void showInterstialAd(int showType) {

        if (adSize != 3) {
            Logger.warn("only AdSize.InterstitialAd can use this method");
            return;
        }
        if (showType <= 0) {
            Logger.warn("the method parameter must > 0");
            return;
        }
        if (showType > 3) {
            showType = 3;
        }
        try {
            if (interstitialAd != null) {
                interstitialAd.recordTouchTime();
                interstitialAd.showInDecorView(true, showType);
            } else {
                Logger.debug("other type can't show()");
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Same checks and clamping as showInterstialAd, but it calls the helper's show instead of
     * showInDecorView.
     */
    public void showInterstialAdByPopup(int showType) {
        if (adSize != 3) {
            Logger.warn("only AdSize.InterstitialAd can use this method");
            return;
        }
        if (showType <= 0) {
            Logger.warn("the method parameter must > 0");
            return;
        }
        if (showType > 3) {
            showType = 3;
        }
        try {
            if (interstitialAd != null) {
                interstitialAd.recordTouchTime();
                interstitialAd.show(true, showType);
            } else {
                Logger.warn("other type can't show()");
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Sized from the CPU count; for example 4 cores give 5 core threads and at most 9. With the
     * bounded deque, threads beyond the core count start only after 256 tasks are queued, and
     * beyond that execute throws RejectedExecutionException, which writeMsg and writeJsLog catch
     * and log.
     */
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    private static final int corePoolSize = cpuCount + 1;
    private static final int maxPoolSize = cpuCount * 2 + 1;
    public static final ThreadPoolExecutor MTHREADPOOL = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 10, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(256));

    /**
     * Helper fields, at most one of which is set for a given adSize; the forwarding methods look
     * up the matching one.
     */
    private SplashAdView pageAd;
    private RewardVideoView rewardVideoView;
    private BannerAdManager bannerAd;
    private InterstitialView interstitialAd;
    private NativeInterstitialView nativeInterstitialAd;
    private NativeBannerAd bannerTotalAd;
    private SplashAdView2 splashAd;
    private boolean pendingShow = true;
    /**
     * Orientation from the seven-argument constructor, or -1 from the shorter ones.
     */
    public int cur_ori = -1;


    // 日志队列与写入线程都空闲时停止写入线程
    static Runnable activeCheckTask = new Runnable() {
        @Override
        public void run() {
            try {
                // The writer thread is interrupted only when both its own buffer and the shared
                // LogQueue are empty.
                if (LogWriter.getInstance(appContext).isEmpty() && LogQueue.getInstance().isEmpty()) {
                    LogWriter.getInstance(appContext).interrupt();
                } else {
                    checkHandler.postDelayed(this, 5000);
                    checkHandler.removeCallbacks(this);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    };


    /**
     * Shared by all instances and bound to the main looper; setUa posts the fetch here and
     * writeJsLog posts its watchdog here.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());//主线程handler
    /**
     * Per-instance main-looper handler that schedules the banner switch task and the native banner
     * render task.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());//主线程handler

    /**
     * Per-slot request settings are forwarded to AdRequestParams; any exception is logged, and the
     * setting is then not applied.
     */
    public static void setAdSize(String slotId, int width, int height) {
        try {
            AdRequestParams.setAdSize(slotId, width, height);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static void setAdType(String slotId, int adType) {
        try {
            AdRequestParams.setAdType(slotId, adType);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static void setAdCapacity(String slotId, int adCapacity) {
        try {
            AdRequestParams.setAdCapacity(slotId, adCapacity);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * A positive time sets the same countdown on both interstitial classes and turns it on. Zero
     * or less turns the countdown off but leaves the previously stored seconds untouched.
     */
    public static void setInterstialAdCountDown(int time) {
        if (time > 0) {
            NativeInterstitialView.DEFAULT_COUNTDOWN_SECONDS = time;
            NativeInterstitialView.showCountdown = true;
            InterstitialView.defaultCountdown = time;
            InterstitialView.showCountdown = true;
        } else {
            NativeInterstitialView.showCountdown = false;
            InterstitialView.showCountdown = false;
        }
    }

    public static void setLogSwitch(boolean enable) {
        logSwitch = enable;
    }

    /**
     * These static setters only store a flag on another class, so they act where that class reads
     * the flag, for views already built as well as new ones.
     */
    public static void setShowDownDialog(boolean is) {
        AdUtil.adEnabled = is;
    }

    public static void setShowRewardVideoDialog(boolean is) {
        RewardVideoActivity.isShowDialog = is;
    }

    public static void setAutoInstall(boolean autoFlag) {
        AdUtil.backgroundInstallEnabled = autoFlag;
    }

    /**
     * Returns null unless this is a native banner (type 7) whose helper exists; otherwise it
     * returns what buildBannerLayout produces.
     */
    public RelativeLayout getBannerTotalView() {
        if (adSize != 7 || bannerTotalAd == null) {
            return null;
        }
        return bannerTotalAd.buildBannerLayout();
    }

    /**
     * The interval is in seconds and stored in milliseconds, so 45 becomes 45000. Only 0 or 30 to
     * 120 are accepted; a rejected value keeps the previous interval.
     */
    public void setBannerInterval(int interval) {
        if (adSize != 1 || bannerAd == null) {
            Logger.warn("仅AdSize.Banner 广告类型使用");
            return;
        }
        if (interval != 0 && (interval < 30 || interval > 120)) {
            Logger.warn("只接受参数0或者30~120，请重新设置");
            return;
        }
        bannerAd.switchInterval = interval * 1000;
    }

    /**
     * Works only for type 1 with a built banner manager; otherwise it logs a warning.
     */
    public void refreshBannerNow() {
        if (adSize != 1 || bannerAd == null) {
            Logger.warn("仅AdSize.Banner 广告类型使用");
            return;
        }
        bannerAd.refresh();
    }

    private static String packName = "com.fenvezo.union";

    public static String getProxyPackName() {
        return packName;
    }

    /**
     * Starts as INVISIBLE and changes only in onWindowVisibilityChanged, so getVisibility reports
     * the window's visibility, not the value set with setVisibility.
     */
    int visibility = View.INVISIBLE;


    @Override
    public int getVisibility() {
        return visibility;
    }


    /**
     * When the window turns visible, any pending task is removed before a new one is posted 200 ms
     * later, so repeated visible events never leave more than one pending. When the window is
     * hidden, the pending task is removed, which pauses banner switching or native banner
     * rendering.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        Logger.debug("onWindowVisibilityChanged: " + visibility);
        this.visibility = visibility;
        super.onWindowVisibilityChanged(this.visibility);
        switch (adSize) {
        case 1:
            if (bannerAd != null) {
                if (this.visibility == View.VISIBLE && mHandler != null) {
                    Logger.debug("banner ad start visible!!");
                    mHandler.removeCallbacks(bannerAd.switchTask);
                    mHandler.postDelayed(bannerAd.switchTask, 200);
                } else {
                    if (mHandler != null) {
                        mHandler.removeCallbacks(bannerAd.switchTask);
                    }
                }
            }
            break;
        case 7:
            if (bannerTotalAd != null) {
                if (this.visibility == View.VISIBLE) {
                    if (mHandler != null) {
                        mHandler.removeCallbacks(bannerTotalAd.renderTask);
                        mHandler.postDelayed(bannerTotalAd.renderTask, 200);
                    }
                } else {
                    if (mHandler != null) {
                        mHandler.removeCallbacks(bannerTotalAd.renderTask);
                    }
                }
            }
            break;
        }
    }

    /**
     * Touch positions are in view-local pixels from MotionEvent.getX and getY, and they are
     * overwritten by every down or up event.
     */
    double downX, downY, upY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only records the down and up events; it always passes the event to the superclass, so
        // children still receive every touch.
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            clickDownTime = System.currentTimeMillis();
            Logger.debug("down X= " + downX + "    down Y = " + downY);
            break;
        case MotionEvent.ACTION_UP:
            upX = ev.getX();
            upY = ev.getY();
            clickUpTime = System.currentTimeMillis();
            Logger.debug("up X= " + upX + "    up Y = " + upY);
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private long clickDownTime, clickUpTime;

    /**
     * Milliseconds between the last down and the last up, for example 1120 - 1000 = 120. It is 0
     * before any touch and negative while a new down has no matching up yet.
     */
    public long getClickDuration() {
        return clickUpTime - clickDownTime;
    }

    double upX;


    /**
     * Each coordinate is truncated to an int and stored as a string, so 123.7 becomes "123". An
     * empty string is returned if building the JSON fails.
     */
    public String getAbsoluteCoord() {
        String jsonObjStr = "";
        JSONObject coordjObj = new JSONObject();

        try {
            coordjObj.put("down_x", String.valueOf((int) downX));
            coordjObj.put("down_y", String.valueOf((int) downY));
            coordjObj.put("up_x", String.valueOf((int) upX));
            coordjObj.put("up_y", String.valueOf((int) upY));
            jsonObjStr = coordjObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObjStr;
    }

    /**
     * Ignored without error if preLoad has not yet set appContext.
     */
    public static void setFileProviderAuthority(String authority) {
        if (appContext != null) {
            PrefsHelper.saveApkAuthority(appContext, authority);
        }
    }

    /**
     * Scales coordinates to a 0 to 1000 range of the view's size: on a 720 px wide view, down_x
     * 360 becomes 500. On a view with zero width, 1000/0.0 is Infinity, so the int cast gives 0
     * for a zero coordinate and Integer.MAX_VALUE for a positive one.
     */
    public String getRelativeCoord() {
        String jsonObjStr = "";
        JSONObject coordjObj = new JSONObject();

        try {
            double adWidth = this.getWidth();
            double adHeight = this.getHeight();
            coordjObj.put("down_x", String.valueOf((int) (downX * (1000 / adWidth))));
            coordjObj.put("down_y", String.valueOf((int) (downY * (1000 / adHeight))));
            coordjObj.put("up_x", String.valueOf((int) (upX * (1000 / adWidth))));
            coordjObj.put("up_y", String.valueOf((int) (upY * (1000 / adHeight))));
            jsonObjStr = coordjObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObjStr;
    }

    /**
     * Merges into the JSON stored under fenvezo_jsslotid, starting fresh if that text fails to
     * parse. The map becomes an object keyed by the decimal key, and it is stored as a nested
     * string under the type-specific key, so {1:"a"} for a banner is kept as the text {"1":"a"}.
     * AdSize values other than 1, 2, 3 and 4 still save the app id but add no slot entry. commit
     * writes the change synchronously.
     */
    public static void setJsAdId(AdSize adSize, String appId, Map<Integer, String> slotIds) {
        try {
            if (appContext != null) {
                SharedPreferences sharedPreferences = appContext.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
                JSONObject slotJsonObj = new JSONObject();
                String oldSlot = sharedPreferences.getString("fenvezo_jsslotid", "");
                if (!"".equals(oldSlot)) {
                    try {
                        slotJsonObj = new JSONObject(oldSlot);
                    } catch (Exception e) {
                        slotJsonObj = new JSONObject();
                    }
                }
                Set<Integer> keys = slotIds.keySet();
                JSONObject slotObj = new JSONObject();
                for (int key : keys) {
                    slotObj.put(String.valueOf(key), slotIds.get(key));
                }
                switch (adSize.getValue()) {
                case 1:
                    slotJsonObj.put("fenvezo_jsslotid_banner", slotObj.toString());
                    break;
                case 2:
                    slotJsonObj.put("fenvezo_jsslotid_splash", slotObj.toString());
                    break;
                case 4:
                    slotJsonObj.put("fenvezo_jsslotid_native", slotObj.toString());
                    break;
                case 3:
                    slotJsonObj.put("fenvezo_jsslotid_interstial", slotObj.toString());
                    break;
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("fenvezo_jsappid", appId);
                editor.putString("fenvezo_jsslotid", slotJsonObj.toString());// 存储JSON中所有广告id
                editor.commit();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Builds the request parameters with ad type 4 and a null last argument, and returns them as
     * JSON text.
     */
    public static String getOtherDspReqparams(Context context, String slotId, String appId, String extra) {
        String jsonObjStr = null;
        jsonObjStr = AdRequestParams.buildRequestParams(context, extra, 4, slotId, appId, null).toString();
        if (jsonObjStr == null) return "{}";
        return jsonObjStr;
    }

    public static JSONObject getDeviceInfo(Context context) {
        return DeviceUtil.getStdDeviceInfo(context);
    }

    public static String getOtherSDKCheckJson(Context context, String AppId, String SlotId, int type, String extra) {
        return AdRequestParams.getOtherSDKCheckJson(context, AppId, SlotId, type, extra);
    }

    /**
     * The response is URL-decoded and its tabs and line breaks are turned into spaces before the
     * logSwitch check, so decoding errors are caught even when logging is off. A non-empty
     * response that is not valid JSON throws in the JSONObject constructor, and that entry is then
     * dropped.
     */
    public static void writeJsLog(Context context, String reqjson, String respjson) {
        try {
            respjson = URLDecoder.decode(respjson, "UTF-8");
            respjson = respjson.replaceAll("[\\t\\n\\r]", " ");
            if (logSwitch) {
                JSONObject resp = null;
                if (AdUtil.isNonEmpty(respjson)) {
                    resp = new JSONObject(respjson);
                    LogQueue.getInstance().enqueue(
                            new JSONObject().put("time", dateFormat.format(System.currentTimeMillis())).put("type", "JS广告").put("request json", reqjson).put("response json", resp).toString());
                } else {
                    resp = new JSONObject();
                    LogQueue.getInstance().enqueue(
                            new JSONObject().put("time", dateFormat.format(System.currentTimeMillis())).put("type", "JS广告").put("request json", reqjson).put("response json", resp).toString());
                }
                // Starts the writer only when it is not already running, with a watchdog on the
                // shared handler after 5 seconds; if the writer is already active, the new entry
                // just waits in the queue.
                if (!LogWriter.isActive()) {
                    MTHREADPOOL.execute(LogWriter.getInstance(context.getApplicationContext()));
                    handler.postDelayed(new AdUtil.ThreadWatchdog(appContext.getApplicationContext(), handler), 5000);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Main-looper handler used only to schedule activeCheckTask.
     */
    static Handler checkHandler = new Handler(Looper.getMainLooper());


    /**
     * Enqueues unconditionally, regardless of logSwitch. If the writer is idle, it starts the
     * writer and schedules the idle check 5 seconds later.
     */
    public static void writeMsg(String log) {
        try {
            LogQueue.getInstance().enqueue(log);
            if (!LogWriter.isActive()) {
                MTHREADPOOL.execute(LogWriter.getInstance(appContext));
                checkHandler.postDelayed(activeCheckTask, 5000);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * This and the static methods below forward their arguments to AdUtil or FenvezoPrefsUtil and
     * return the result without changing it.
     */
    public static void checkOTASplashBackImgParentPath(Context context) {
        AdUtil.cleanSplashCache(context);
    }
    
    public static OtaSplashInfo getOTASplash(Context context, String slotId) {
        return FenvezoPrefsUtil.getOtaSplashInfo(context, slotId);
    }

    public static boolean canShowOTAsplash(Context context, String slotId) {
        return FenvezoPrefsUtil.checkAndCountPv(context, slotId);
    }

    public static int getOTAsplashTime(Context context, String slotId) {
        return FenvezoPrefsUtil.getSplashTime(context, slotId);
    }

    public static String getOTASplashConfig(Context context) {
        return FenvezoPrefsUtil.getSplashConfig(context);
    }

    public static int getNativeBannerMaxReqTimes(Context context, String slotId) {
        return FenvezoPrefsUtil.getNativeBannerMaxReqTimes(context, slotId);
    }

    public static int decreaseNativeBannerMaxReqTimes(Context context, String slotId) {
        return FenvezoPrefsUtil.decreaseNativeBannerMaxReqTimes(context, slotId);
    }
}
