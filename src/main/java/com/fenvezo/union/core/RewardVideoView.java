/*
 * Loads one rewarded video ad on a background pool thread and, once it is ready, hands its data to
 * a shared manager and launches a full-screen proxy activity to play it. The constructor fixes the
 * request orientation and starts loadTask. loadTask posts a JSON request, optionally queues the
 * request/response pair for a log writer, downloads the video and images into fields, builds the
 * tracking entries, and posts readiness back through uiHandler. play() checks availability, single
 * use, screen state and whether another reward activity is running, then builds a NativeAdInfo
 * from those fields. Results and failures reach the caller only through adView's reward listener.
 */
package com.fenvezo.union.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvezo.union.API;
import com.fenvezo.union.AdView;
import com.fenvezo.union.util.AdRequestParams;
import com.fenvezo.union.util.AdUtil;
import com.fenvezo.union.util.ApkCache;
import com.fenvezo.union.util.LogQueue;
import com.fenvezo.union.util.LogWriter;
import com.fenvezo.union.util.Logger;
import com.fenvezo.union.util.NativeAdInfo;
import com.fenvezo.union.util.RewardVideoManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardVideoView extends RelativeLayout {

    private String videoPath;
    /**
     * Filled by loadTask on a worker thread. Each stays null when its URL is empty, and
     * frameBitmap is the frame taken 1 ms into the downloaded video.
     */
    Bitmap imageBitmap, logoBitmap, frameBitmap = null, endImageBitmap, endIconBitmap;
    String title = "", description = "";
    int interactionType = -1;
    JSONArray trackingUrls;
    JSONObject playTracker;
    private JSONArray playPercentages;
    /**
     * Set to true only on the uiHandler thread, after every asset has loaded; isAvailable()
     * returns false until then.
     */
    boolean ready = false;
    private int videoDuration;
    private JSONObject videoInfo;
    /**
     * Recorded when the first ad passes the video-type check, before the download, so the expiry
     * window in isAvailable() includes download time.
     */
    private long loadTime;

    private boolean videoPlayed;
    private int adSourceId;

    public int playPosition = 1;

    /**
     * 0 launches the portrait activity and 1 the landscape one; any other value makes play() only
     * log an error.
     */
    private int orientation = 0;

    private Activity activity;
    String adSlotId = "";
    private String appId;
    private String appKey;
    private API api;

    AdView adView;

    /**
     * Created without a Looper argument, so it binds to the thread that constructs this view;
     * onAdReady is delivered there.
     */
    Handler uiHandler = new Handler();
    AdDataHandler extraData = new AdDataHandler();


    Runnable cleanupTask = new Runnable() {
        @Override
        public void run() {

            try {

                // The writer thread is interrupted only when both the writer and the shared queue
                // have nothing pending.
                if (LogWriter.getInstance(adView.getContext().getApplicationContext()).isEmpty() && LogQueue.getInstance().isEmpty()) {
                    LogWriter.getInstance(adView.getContext().getApplicationContext()).interrupt();
                    Logger.logInfo("Lumora write runable has removed now!!");
                } else {
                    adView.mHandler.postDelayed(this, 5000L);
                    adView.mHandler.removeCallbacks(this);
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    private String videoUrl;
    /**
     * Shared static formatter that timestamps log entries written from loadTask.
     */
    static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            try {
                //request ad network
                String responseStr = "";
                JSONObject requestJson = AdRequestParams.buildRequestParams(adView.getMyContext(), adSlotId, 6,  appId, appKey, api);
                Logger.logDebug("videoRq: " + requestJson);

                responseStr = AdUtil.httpPostJson(adView.getMyContext().getApplicationContext(), "https://ads.union-platform.example/searchone.shtml", requestJson);

                // Tabs, carriage returns and newlines, including any inside string values, become
                // single spaces before the text is logged and parsed.
                responseStr = responseStr.replaceAll("[\\t\\n\\r]", " ");

                // This has its own catch so that a logging failure never stops the ad from
                // loading.
                try {

                    if (AdView.logSwitch) {

                        // An empty response is logged as an empty object, because building a
                        // JSONObject from an empty string throws.
                        if (AdUtil.isNonEmpty(responseStr)) {
                            JSONObject result = new JSONObject().put("time", TIME_FORMAT.format(System.currentTimeMillis())).put("type", "视频广告").put("request json", requestJson).put("response json", new JSONObject(responseStr));
                            LogQueue.getInstance().enqueue(result.toString());
                        } else {
                            JSONObject result = new JSONObject().put("time", TIME_FORMAT.format(System.currentTimeMillis())).put("type", "视频广告").put("request json", requestJson).put("response json", new JSONObject());
                            LogQueue.getInstance().enqueue(result.toString());
                        }

                        // Starts the log writer on the pool once and schedules cleanupTask 5 s
                        // later to stop it when idle.
                        if (!LogWriter.isActive()) {

                            if (adView != null) {
                                AdView.MTHREADPOOL.execute(LogWriter.getInstance(adView.getContext().getApplicationContext()));
                                adView.mHandler.postDelayed(cleanupTask, 5000L);
                            }

                        }
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                }

                // A response that is empty or not JSON throws here and is reported by the outer
                // catch as "no ad returned!!".
                JSONObject response = new JSONObject(responseStr);
                Logger.logDebug("video response>>>" + response);
                if (response.optBoolean("success")) {
                    JSONArray adList = response.getJSONArray("ads");
                    if (adList != null && adList.length() > 0) {
                        // Only the first ad is examined; if its type is not 7, the load fails and
                        // stops.
                        if (((JSONObject) adList.get(0)).optInt("type") != 7) {
                            adView.getRewardListener().onAdFailed("please check you adslot,it's not video type!!");

                            return;
                        }
                        loadTime = System.currentTimeMillis();
                        // get() throws when native_material is missing, which ends the load
                        // through the outer catch.
                        JSONObject adData = (JSONObject) ((JSONObject) adList.get(0)).get("native_material");

                        adSourceId = response.optInt("ad_source");

                        // The ad source and app info are copied into the material so the click
                        // info stored next carries them. A non-empty app icon URL replaces
                        // logo_url.
                        adData.put("ad_source", adSourceId);
                        JSONObject appInfo = adList.optJSONObject(0).optJSONObject("ad_appinfo");
                        adData.put("ad_appinfo", appInfo);
                        if (appInfo != null) {
                            String iconUrl = AdUtil.optStringOrEmpty(appInfo, "iconUrl");
                            if (AdUtil.isNonEmpty(iconUrl)) {
                                adData.put("logo_url", iconUrl);
                            }
                        }

                        extraData.setClickInfo(adData);

                        videoUrl = adData.optString("video_url");

                        // A null file reports failure; all remaining loading sits in the else
                        // branch, so ready stays false.
                        File saveVideoFile = ApkCache.createVideoFile(activity, videoUrl);
                        if (saveVideoFile == null) {
                            adView.getRewardListener().onAdFailed("getRewardVideoSaveFile error");
                        } else {

                            // Downloads into the returned file's directory under its name. Only on
                            // success does videoPath point at the local copy; otherwise the load
                            // stops before ready is set.
                            if (AdUtil.downloadFileWithUrlConnection(videoUrl, saveVideoFile.getParentFile().getAbsolutePath(), saveVideoFile.getName())) {
                                videoPath = saveVideoFile.getAbsolutePath();

                            } else {
                                adView.getRewardListener().onAdFailed("download video source failed!");

                                return;
                            }

                            String logoUrl = adData.optString("logo_url");
                            String imageUrl = adData.optString("image_url");

                            if (AdUtil.isNonEmpty(imageUrl)) {
                                imageBitmap = AdUtil.fetchBitmap(imageUrl);
                            }

                            if (AdUtil.isNonEmpty(logoUrl)) {
                                logoBitmap = AdUtil.fetchBitmap(logoUrl);
                            }

                            title = adData.optString("title");
                            description = adData.optString("description");
                            interactionType = adData.optInt("interaction_type");
                            videoDuration = adData.optInt("video_duration");

                            if (Build.VERSION.SDK_INT >= 14) {
                                MediaMetadataRetriever retr = new MediaMetadataRetriever();
                                //有本地视频
                                if (AdUtil.isNonEmpty(videoPath)) {
                                    retr.setDataSource(videoPath);
                                } else {
                                    retr.setDataSource(videoUrl, new HashMap<String, String>());
                                }

                                // getFrameAtTime takes microseconds, so 1000 asks for the frame
                                // near 1 ms.
                                frameBitmap = retr.getFrameAtTime(1000);
                            } else {
                                frameBitmap = imageBitmap;
                            }

                            // trackingUrls holds objects of the form {tracking_event,
                            // tracking_url}. It defaults to an empty array so the later put calls
                            // always have a target.
                            trackingUrls = adData.optJSONArray("ad_tracking");
                            playTracker = adData.optJSONObject("ad_playtracker");
                            if (playTracker != null) {
                                playPercentages = playTracker.optJSONArray("playpercentage");
                            }

                            if (trackingUrls == null) {
                                trackingUrls = new JSONArray();
                            }

                            // Appends the four play-tracker events first; the impression entry
                            // (event 1) is appended last, once the end-card images have been
                            // fetched.
                            addTrackingUrls();

                            JSONObject impressionObj = new JSONObject().put("tracking_event", 1).put("tracking_url", adData.optJSONArray("impression_log_url"));

                            videoInfo = adData.optJSONObject("video");

                            if (videoInfo != null) {
                                String endImgUrl = AdUtil.optStringOrEmpty(videoInfo, "endimgurl");
                                String endIconUrl = AdUtil.optStringOrEmpty(videoInfo, "endiconurl");

                                if (AdUtil.isNonEmpty(endImgUrl)) {
                                    endImageBitmap = AdUtil.fetchBitmap(endImgUrl);
                                }

                                if (AdUtil.isNonEmpty(endIconUrl)) {
                                    endIconBitmap = AdUtil.fetchBitmap(endIconUrl);
                                }
                            }

                            trackingUrls.put(impressionObj);
                            // ready and onAdReady are set together on the uiHandler thread.
                            // Failure callbacks in this task, by contrast, run directly on the
                            // pool thread.
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ready = true;
                                    adView.getRewardListener().onAdReady();
                                }
                            });

                        }

                    } else {
                        // The request succeeded but returned no ads. The reason defaults to "no
                        // reason" when the key is absent.
                        String errorCode = response.optString("error_code");
                        String ad_return_empty_reason = response.optString("ad_return_empty_reason", "no reason");
                        adView.getRewardListener().onAdFailed("no ad returned,error_code:  " + errorCode + " reason: " + ad_return_empty_reason);
                    }
                } else {
                    String errorCode = response.optString("error_code");
                    String ad_return_empty_reason = response.optString("ad_return_empty_reason", "no reason");
                    adView.getRewardListener().onAdFailed("request ad failed,error_code:  " + errorCode + " reason: " + ad_return_empty_reason);
                }

            } catch (Exception e) {
                if (adView != null) {
                    adView.getRewardListener().onAdFailed("no ad returned!!");
                }

                Logger.logException(e);
            }
        }
    };

    /**
     * Construct
     */
    public RewardVideoView(Activity activity, AdView adView, String appId, String appKey, String slotid, API api) {
        super(activity);
        adSlotId = slotid;
        this.activity = activity;
        this.appId = appId;
        this.appKey = appKey;
        this.api = api;

        this.adView = adView;

        // Makes adView fill its parent; this is set here, at construction, before any loading
        // starts.
        this.adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.WHITE);

        // A cur_ori other than 0 or 1 is replaced by the current configuration's orientation. The
        // static AdRequestParams.screenOrientation affects every later request.
        if (adView.cur_ori != 0 && adView.cur_ori != 1) {
            getScreenOri();
        } else {
            AdRequestParams.screenOrientation = adView.cur_ori;
        }

        // Loading starts at construction; there is no separate load call.
        AdView.MTHREADPOOL.execute(loadTask);

    }

    /**
     * Appends unmute (888), mute (999), close (10) and error (11) entries built from the play
     * tracker. A missing list makes put drop the key, so that entry has no tracking_url. Nothing
     * is added when playTracker is null.
     */
    private void addTrackingUrls() {

        try {
            if (playTracker != null) {
                JSONObject unmuteObj = new JSONObject().put("tracking_event", 888).put("tracking_url", playTracker.optJSONArray("unmute"));
                JSONObject muteObj = new JSONObject().put("tracking_event", 999).put("tracking_url", playTracker.optJSONArray("mute"));
                JSONObject closeObj = new JSONObject().put("tracking_event", 10).put("tracking_url", playTracker.optJSONArray("videoclose"));
                JSONObject errorObj = new JSONObject().put("tracking_event", 11).put("tracking_url", playTracker.optJSONArray("error"));

                trackingUrls.put(unmuteObj);
                trackingUrls.put(muteObj);
                trackingUrls.put(closeObj);
                trackingUrls.put(errorObj);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Once set to true, play() refuses to show this ad again.
     */
    public void setVideoIsPlayed(boolean value) {
        videoPlayed = value;
    }

    /**
     * Play RewardVideo
     */
    public void play() {

        // The checks run in order: availability, single use, screen on, and no other reward
        // activity open. Only the last two report onAdFailed; the first two return quietly or just
        // log.
        if (!isAvailable()) {
            return;
        }

        if (videoPlayed) {
            Logger.logError("can not play current RewardVideo again");
            return;
        }

        if (!AdUtil.isScreenOn(activity)) {
            Logger.logError("screen off,RewardVideo play error!");
            adView.getRewardListener().onAdFailed("screen off,RewardVideo play error!");
            return;
        }

        if (!RewardVideoManager.isReleased()) {
            Logger.logError("There's already an RewardVideoAd Activity playing");
            adView.getRewardListener().onAdFailed("There's already an RewardVideoAd Activity playing.");
            return;
        }

        // The manager gets the listener and the ad data before the activity starts, so the
        // activity can read them from the manager.
        RewardVideoManager.getInstance().setRewardVideoListener(adView.getRewardListener());


        JSONObject clickinfo = extraData.getClickInfo();

        NativeAdInfo nativeAdInfo = new NativeAdInfo(videoPath, description, title, interactionType, adSourceId, clickinfo, imageBitmap, logoBitmap, frameBitmap, endImageBitmap, endIconBitmap, trackingUrls, playPercentages, videoInfo, this);
        RewardVideoManager.getInstance().setAdData(nativeAdInfo);

        if (activity != null) {

            // The activity is launched by class name under the proxy package, only if that
            // activity exists; NEW_TASK is added to the intent.
            if (orientation == 0 && AdUtil.hasProxyActivity(activity, "RewardVideoActivity")) {
                Intent intent = new Intent();
                intent.setClassName(activity, AdView.getProxyPackName() + ".RewardVideoActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);

            } else if (orientation == 1 && AdUtil.hasProxyActivity(activity, "LandscapeRewardVideoActivity")) {

                Intent intent = new Intent();
                intent.setClassName(activity, AdView.getProxyPackName() + ".LandscapeRewardVideoActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);

            } else {
                Logger.logError("No Activity found:com.fenvezo.union.RewardVideoActivity or com.fenvezo.union.LandscapeRewardVideoActivity!!");

            }

        }

    }

    /**
     * Maps landscape to 1 and portrait to 0. Any other configuration value leaves the static field
     * unchanged.
     */
    private void getScreenOri() {

        int mOrientation = this.getResources().getConfiguration().orientation;
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            AdRequestParams.screenOrientation = 1;
        } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            AdRequestParams.screenOrientation = 0;
        }

    }

    /**
     * Whether the ad has loaded successfully and has not expired
     */
    public boolean isAvailable() {

        // Ad source 1 expires 360000 ms (6 min) after loadTime and source 54 after 1800000 ms (30
        // min); other sources never expire. For example, source 1 checked 400000 ms after loading
        // returns false.
        if (!ready) {
            return false;
        }

        long curTime = System.currentTimeMillis();

        if (adSourceId == 1) {
            if (curTime - loadTime >= 360000L) {
                Logger.logWarn("AdSource ID 0 video is expire");
                return false;
            }

        } else if (adSourceId == 54) {
            if (curTime - loadTime >= 1800000L) {
                Logger.logWarn("AdSource ID 54 video is expire");
                return false;
            }
        }

        return true;

    }

    /**
     * Set the orientation of RewardVideo.
     *
     * @param orientation 0: RewardVideoActivity (portrait), 1: LandscapeRewardVideoActivity */
    public void setRewardVideoOrientation(int orientation) {
        // The value is stored without checks; play() acts only on 0 or 1.
        this.orientation = orientation;
    }


}
