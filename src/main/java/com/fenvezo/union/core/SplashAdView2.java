/*
 * Fetches one splash ad on a background pool thread, picks a usable entry from the JSON response,
 * downloads its image, GIF or video, and shows it full-screen inside the parent AdView, reporting
 * each outcome through the parent's listener. The constructor attaches this view hidden and starts
 * loadSplashTask. That task calls renderSplashAd, which stores the downloaded material in fields
 * and posts showImageTask, showGifTask, or the cover runnable from loadImageAndOverlay followed by
 * showVideoTask to the main-looper handler. Display tasks make the view visible, stamp
 * shownTimeMillis and schedule dismissTask. onDestroy clears the handler queue and the parent's
 * children and recycles bitmaps.
 */
package com.fenvezo.union.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvezo.union.API;
import com.fenvezo.union.AdView;
import com.fenvezo.union.NativeVideoResponse;
import com.fenvezo.union.NativeVideoView;
import com.fenvezo.union.VideoPlayListener;
import com.fenvezo.union.widget.AdImageView;
import com.fenvezo.union.util.AdRequestParams;
import com.fenvezo.union.util.AdUtil;
import com.fenvezo.union.util.ApkCache;
import com.fenvezo.union.util.DeviceUtil;
import com.fenvezo.union.util.LogQueue;
import com.fenvezo.union.util.LogWriter;
import com.fenvezo.union.util.Logger;
import com.fenvezo.union.util.OKHttpClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SplashAdView2 extends RelativeLayout {

    /**
     * Context passed in by the caller, used to build every child view and for package and download
     * helpers.
     */
    Context context;
    AdView adView;
    String adSlotId, appKey;
    /**
     * Written on the pool thread by the download and read on the main thread by the display
     * runnables; for video ads it is the cover image and is also handed to NativeVideoResponse.
     */
    Bitmap splashBitmap;
    String gifPath;
    /**
     * Bound to the main looper so that runnables posted from the download thread touch views on
     * the UI thread; onDestroy drops everything still queued here.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Receives the chosen material through fillAdInfo before anything is displayed, then supplies
     * click data to both click listeners and sends the impression reports.
     */
    AdDataHandler adsResponseHelper = new AdDataHandler();
    File videoFile;
    /**
     * Stays -1 until a material is chosen; set to 1 for a plain bitmap, 2 for a GIF and 3 once the
     * video cover is built, and exposed through getAdMaterialType.
     */
    private int materialType = -1;
    ImageView splashImage;
    LinearLayout countdownLayout;
    Bitmap soundOnBitmap, soundOffBitmap;
    TextView countdownText;
    ImageView imageView;
    GifImageView gifImageView;
    RelativeLayout skipLayout;
    ImageView soundButton;
    NativeVideoView videoView;
    /**
     * Their difference goes into every ClickInfo; requestTimeMillis is taken after the HTTP
     * response arrives, and shownTimeMillis also bounds the late-video window in renderSplashAd.
     */
    private long shownTimeMillis, requestTimeMillis;
    private NativeVideoResponse videoResponse;
    /**
     * Set true for interaction types 2, 3 and 6 and never set back to false in this class; when
     * true, a click on a video does not pause it.
     */
    boolean isAppAd;
    String posId = "";
    private int videoDuration;
    /**
     * Toggled only by the sound button and pushed to the video view both on toggle and when the
     * video source is set, so a choice made on the cover carries into playback.
     */
    private boolean voiceOn;
    private API api;
    
    /**
     * Shared by all instances; it only formats the timestamps of log entries in loadSplashTask.
     */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Polls the log pipeline every 5 seconds: when both the writer and the queue are empty it
     * interrupts the writer, otherwise it reschedules itself on the parent's handler.
     */
    Runnable writeCheckTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (LogWriter.getInstance(adView.getContext().getApplicationContext()).isEmpty() && LogQueue.getInstance().isEmpty()) {
                    LogWriter.getInstance(adView.getContext().getApplicationContext()).interrupt();
                    Logger.info("Nimbus write runable has removed now!!");
                } else {
                    // Removing before re-posting keeps at most one pending copy of this check on
                    // adView.mHandler.
                    adView.mHandler.removeCallbacks(this);
                    adView.mHandler.postDelayed(this, 5000);
                }
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }
    };

    /**
     * Builds stacked full-size image and GIF views, starts the network load at once, attaches
     * itself to the parent and installs the click handler used by image and GIF ads.
     */
    public SplashAdView2(Context context, AdView parent, String adSlotId, String appKey, String posId,
    		API api) {
        super(context);
        this.adSlotId = adSlotId;
        this.appKey = appKey;
        this.posId = posId;
        this.context = context;
        this.api = api;
        adView = parent;
        this.setBackgroundColor(0xFFFFFFFF);
        imageView = new AdImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        gifImageView = new GifImageView(context);
        gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The load starts before the child views are added; this works because its results reach
        // the views only through runnables posted to the main-looper handler.
        AdView.MTHREADPOOL.execute(loadSplashTask);
        RelativeLayout.LayoutParams llp4img = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(imageView, llp4img);
        this.addView(gifImageView, llp4img);
        // Kept GONE until a display task succeeds, so a failed or empty load never shows a blank
        // white screen.
        this.setVisibility(View.GONE);
        parent.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Logger.debug("InitialAd.onClick");
                    // The parent returns the touch coordinates as a JSON string; if a key is
                    // missing, optString yields an empty string, parseInt throws, and the catch
                    // below drops the click with a warning.
                    JSONObject absoluteCoord = new JSONObject(adView.getAbsoluteCoord());
                    ClickInfo info = new ClickInfo(Integer.parseInt(absoluteCoord.optString("down_x")), Integer.parseInt(absoluteCoord.optString("down_y")),
                            Integer.parseInt(absoluteCoord.optString("up_x")), Integer.parseInt(absoluteCoord.optString("up_y")),
                            adView.getWidth(), adView.getHeight(), adView.getClickDuration(), shownTimeMillis - requestTimeMillis);
                    JSONObject clickInfo = adsResponseHelper.getClickInfo();
                    // The click is forwarded only when the click info carries a non-empty url; the
                    // listener receives whatever handleAdAction returns.
                    if (AdUtil.isNonEmpty(clickInfo.optString("url"))) {
                        adView.getListener().onAdClick(AdUtil.handleAdAction(
                                context, clickInfo, info, posId));
                    }
                } catch (Exception e) {
                    Logger.warn(e);
                }
            }
        });
    }

    /**
     * Runs on AdView.MTHREADPOOL: builds the request with ad type 2, posts it synchronously,
     * optionally logs both sides, then chooses the entry to render.
     */
    Runnable loadSplashTask = new Runnable() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        public void run() {
            try {
                JSONObject json = AdRequestParams.buildRequestParams(adView.getMyContext(), posId, 2, adSlotId, appKey,api);
                Logger.debug("splashRq: " + json);
                String responseString = AdUtil.httpPostJson(adView.getMyContext().getApplicationContext(), "https://ads.nimbus.example/searchone.shtml", json);
                // Tabs, newlines and carriage returns become spaces before the text is parsed or
                // logged.
                responseString = responseString.replaceAll("[\\t\\n\\r]", " ");

                // Taken after the blocking POST returns, so it marks response arrival rather than
                // request start.
                requestTimeMillis = System.currentTimeMillis();
                //开启输入log
                try {
                    // The logging block has its own catch, so a log failure (including an
                    // unparsable response) never stops the ad flow; an empty response is logged
                    // with an empty JSON object.
                    if (AdView.logSwitch) {
                        if (AdUtil.isNonEmpty(responseString)) {
                            LogQueue.getInstance().enqueue(new JSONObject()
                                    .put("time", dateFormat.format(System.currentTimeMillis()))
                                    .put("type", "开屏广告")
                                    .put("request json", json)
                                    .put("response json", new JSONObject(responseString)).toString());
                        } else {
                            LogQueue.getInstance().enqueue(new JSONObject()
                                    .put("time", dateFormat.format(System.currentTimeMillis()))
                                    .put("type", "开屏广告")
                                    .put("request json", json)
                                    .put("response json", new JSONObject()).toString());
                        }
                        // Starts the writer on the pool only when it is not already running, and
                        // arms writeCheckTask 5 seconds later to stop it once drained.
                        if (!LogWriter.isActive() && adView != null) {//子线程处理
                            AdView.MTHREADPOOL.execute(LogWriter.getInstance(adView.getContext().getApplicationContext()));
                            adView.mHandler.postDelayed(writeCheckTask, 5000);
                        }
                    }
                } catch (Exception ex) {
                    Logger.error(ex);
                }

                // A response that is not valid JSON throws here and reaches the outer catch, which
                // reports "no ad returned!!".
                JSONObject response = new JSONObject(responseString);
                Logger.debug("response>>>"+response);

                // Each of the three failure paths below reports the server's error_code, which is
                // an empty string when absent.
                if(response.optBoolean("success"))
                {
                    // getJSONArray throws when "ads" is missing or not an array, which also lands
                    // in the outer catch.
                    JSONArray adsArray = response.getJSONArray("ads");
                    if(adsArray!=null && adsArray.length()>0){
                    	int adSource = response.optInt("ad_source");
                        // selectAds decides which entries remain; an empty result is reported as a
                        // failure with the error code.
                        JSONArray arr = AdDataHandler.selectAds(context, adsArray, adSource, true);
                        if (arr.length() <= 0) {
                            String ec = response.optString("error_code");
                            adView.getListener().onAdFailed("no ad returned,error_code:  " + ec);
                            return;
                        }
                        // Entries are taken in order: any entry whose type is not 2 aborts the
                        // whole load with a failure, YYB-sourced entries whose package is already
                        // installed are skipped, and the first remaining entry is rendered before
                        // the loop breaks. If every entry is skipped, the loop ends without a
                        // listener callback.
                        for(int i=0;i<arr.length();i++){
                            if((((JSONObject)arr.get(i)).optInt("type")!=2)){
                                adView.getListener().onAdFailed("please check you adslot,it's not splash type!!");
                                return;
                            }
                            // ad_source and ad_appinfo are copied into the material object so
                            // later consumers of that single object see them.
                            JSONObject splashJson = ((JSONObject) ((JSONObject) arr.get(i)).get("native_material"));
                            splashJson.put("ad_source",adSource);
                            JSONObject appJson = arr.optJSONObject(i).optJSONObject("ad_appinfo");
                            splashJson.put("ad_appinfo",appJson);
                            String pkgName = "";
                            if (appJson != null) {
                                // The package name comes from ad_appinfo.pkgName and falls back to
                                // the material's app_pkg when that is empty.
                                pkgName = AdUtil.optStringOrEmpty(appJson, "pkgName");
                            }

                            if(!AdUtil.isNonEmpty(pkgName)){
                            	pkgName = AdUtil.optStringOrEmpty(splashJson, "app_pkg");
                            }
                            if(adSource == NativeAdResponse.NATIVEAD_SOURCE_YYB && !"".equals(pkgName) &&AdUtil.isPackageInstalled(context,pkgName)){
                                continue;
                            }else{
                                // fillAdInfo runs before rendering so that click and impression
                                // data exist by the time any display runnable executes.
                                adsResponseHelper.fillAdInfo(splashJson);
                                renderSplashAd(splashJson);
                                break;
                            }
                        }

                    }else{
                        String ec = response.optString("error_code");
                        adView.getListener().onAdFailed("no ad returned,error_code:  " + ec);
                    }

                }else {
                    String ec = response.optString("error_code");
                    adView.getListener().onAdFailed("request ad failed,error_code:  " + ec);
                }
            } catch (Exception ex) {
            	// Exceptions from parsing, selection or rendering all end here as one generic
            	// failure.
            	if(adView != null){
            		adView.getListener().onAdFailed("no ad returned!!");
            	}
                Logger.error(ex);
            }

        }
    };
    /**
     * Only notifies the listener; removing the views is left to onDestroy. It is posted by the
     * 5-second timers, the end of video playback, the skip button and dismissAd.
     */
    Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            try {
                adView.getListener().onAdDismissed();
            }catch (Exception ex){
                Logger.error(ex);
            }
        }
    };


    /**
     * Called on the pool thread: performs the blocking downloads here and posts the view work to
     * the handler. Material type 2 is an image or GIF, 4 is a video; any other value matches no
     * case and ends without a callback.
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void renderSplashAd(JSONObject json) {
        try{
            int adType = json.optInt("native_material_type");
            String imageUrl = AdUtil.optStringOrEmpty(json, "image_url");
            String url = AdUtil.optStringOrEmpty(json, "video_url");
            videoDuration = json.optInt("video_duration");
            int interaction_type=json.optInt("interaction_type");
            // Interaction types 2, 3 and 6 mark an app ad, which changes how video clicks behave.
            if(interaction_type==2||interaction_type==3||interaction_type==6) {
                isAppAd = true;
            }
            switch (adType) {

                case 2://普通图片
                    if (AdUtil.isNonEmpty(imageUrl)) {
                        // The GIF choice rests on a case-sensitive ".gif" suffix, so "a.GIF" goes
                        // down the bitmap path.
                        if (imageUrl.endsWith(".gif")) {
                            materialType = 2;
                            gifPath = AdUtil.downloadGifToCache(context, imageUrl, OKHttpClient.getFasterOkHttpClient());
                            handler.post(showGifTask);
                        } else {
                            materialType = 1;
                            splashBitmap = AdUtil.downloadBitmap(imageUrl, OKHttpClient.getFasterOkHttpClient());
                            handler.post(showImageTask);
                        }
                        // onAdReady fires right after posting the display task and before it runs,
                        // even if the download failed; the display task then reports "download img
                        // error" itself.
                        adView.getListener().onAdReady();
                    } else {
                        adView.getListener().onAdFailed("response error:image_url is null");
                    }
                    break;
                case 4:
                    // loadImageAndOverlay downloads the cover synchronously and returns false when
                    // it failed, so a video without a usable cover is reported as a failure.
                    if (AdUtil.isNonEmpty(url) && loadImageAndOverlay(imageUrl)) {
                        // The cache file name is keyed by the MD5 of the video URL, so a repeated
                        // URL reuses the same file.
                        HashMap<File, Boolean> ret = ApkCache.prepareVideoFile(context, AdUtil.md5(url));
                        if (ret != null) {
                            // prepareVideoFile returns a single-entry map: the key is the target file
                            // and the value says whether it already holds a complete download.
                            final File cacheFile = (File) ret.keySet().toArray()[0];//下载后的
                            // When the file is not complete, the video is downloaded on another
                            // pool thread and this method returns; the cover stays on screen with
                            // its 5-second dismissal armed.
                            if (!ret.get(cacheFile)) {
                                //fallback
                                AdView.MTHREADPOOL.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        final boolean downloaded = AdUtil.downloadFileToPath(url, OKHttpClient.getOkHttpClient(), cacheFile.getAbsolutePath());

                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (downloaded) {
                                                    // Because the cover runnable was posted to this
                                                    // handler earlier, it has already set
                                                    // shownTimeMillis; the video replaces the cover only
                                                    // if the download finished within 4 seconds of that,
                                                    // e.g. cover at 10000 and done at 13500 shows the
                                                    // video, done at 14200 leaves the cover to dismiss.
                                                    if (System.currentTimeMillis() - shownTimeMillis < 4000) {
                                                        videoFile = cacheFile;
                                                        videoResponse = new NativeVideoResponse(context, json, splashBitmap, videoFile.getAbsolutePath());
                                                        videoResponse.setAppAd(isAppAd);
                                                        videoResponse.setAdsResponseHelper(adsResponseHelper);
                                                        // Posted rather than run directly, although this
                                                        // already runs on the main thread.
                                                        handler.post(showVideoTask);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });

                                return;
                            }

                            // Cached case: the video is queued straight away and runs after the
                            // cover runnable posted earlier, so the cover briefly appears first.
                            videoFile = cacheFile;
                            videoResponse = new NativeVideoResponse(context, json, splashBitmap, videoFile.getAbsolutePath());
                            videoResponse.setAppAd(isAppAd);
                            videoResponse.setAdsResponseHelper(adsResponseHelper);
                            handler.post(showVideoTask);
                        }
                    } else {
                        adView.getListener().onAdFailed("response error:video_url is null");
                    }
                    break;
            }
        }catch (Exception ex){
            Logger.error(ex);
            adView.getListener().onAdFailed("renderSplashAd error: " + ex.getClass().getSimpleName());
        }
    }

    /**
     * Cancels the cover's 5-second dismissal, so a video ends through playback completion or the
     * skip button instead; then layers the video view and a transparent click catcher over the
     * cover.
     */
    Runnable showVideoTask = new Runnable() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        public void run() {
            // Without this removal the pending dismissTask from loadImageAndOverlay would close
            // the ad mid-video.
            handler.removeCallbacks(dismissTask);
            if (videoResponse != null) {
                videoView = new NativeVideoView(context,true);
                addView(videoView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Transparent layer above the video takes all taps, so clicks go through the ad's
                // click handling rather than reaching the player.
                RelativeLayout videoBackLayer=new RelativeLayout(context);
                videoBackLayer.setBackgroundColor(0x00000000);
                addView(videoBackLayer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                videoBackLayer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            JSONObject absoluteCoord = new JSONObject(adView.getAbsoluteCoord());
                            ClickInfo info = new ClickInfo(Integer.parseInt(absoluteCoord.optString("down_x")), Integer.parseInt(absoluteCoord.optString("down_y")),
                                    Integer.parseInt(absoluteCoord.optString("up_x")), Integer.parseInt(absoluteCoord
                                    .optString("up_y")),
                                    adView.getWidth(), adView.getHeight(), adView.getClickDuration(),shownTimeMillis-requestTimeMillis);

                            JSONObject clickInfo = adsResponseHelper.getClickInfo();
                            if (AdUtil.isNonEmpty(clickInfo.optString("url"))) {
                                adView.getListener().onAdClick(AdUtil.handleAdAction(
                                        context, clickInfo, info, posId));
                            }
                            // Non-app ads pause playback on click; app ads keep playing.
                            if(!isAppAd && videoView!=null)
                            {
                                videoView.pauseVideo();
                            }
                        }catch(Exception e){
                            Logger.warn(e);
                        }
                    }
                });

                // Deferred through View.post so the source is set only after the freshly added
                // video view is attached.
                videoView.post(new Runnable() {
                    @Override
                    public void run() {
                        videoView.setVideoSource(videoResponse, new VideoPlayListener() {
                            @Override
                            public void onVideoPlayStart() {
                                if(adView!=null){
                                    adView.getVideoListener().onVideoPlayStart();
                                }
                            }

                            @Override
                            public void onVideoPlayPause() {
                                if(adView!=null){
                                    adView.getVideoListener().onVideoPlayPause();
                                }
                            }

                            @Override
                            public void onVideoPlayEnd() {
                                if(adView!=null){
                                    adView.getVideoListener().onVideoPlayEnd();
                                }
                                // The end of playback is the normal dismissal path for video ads.
                                handler.post(dismissTask);
                            }

                            @Override
                            public void onVideoError() {
                                if(adView!=null){
                                    adView.getVideoListener().onVideoError();
                                }
                            }
                        });
                        // Applies the sound state the user may already have chosen on the cover.
                        videoView.setVoiceOn(voiceOn);
                    }
                });

                if (countdownLayout != null) {
                    countdownLayout.setVisibility(View.VISIBLE);
                }
                if (countdownText != null) {
                    countdownText.setText(videoDuration + "s");
                }
                // The counter starts at the declared duration, e.g. 5 shows "5s" now, then "4s"
                // through "0s" one second apart.
                countdown = videoDuration;
                handler.postDelayed(countdownTask, 1000);

                addAdIcon(adView);
                // Video ads report impressions only here; the cover runnable does not, but it did
                // call onAdShow, so video ads deliver onAdShow twice.
                adsResponseHelper.reportImpressions(adView.getMyContext());//显示上报
                // Reset to the video start, so later clicks measure latency from when the video
                // appeared.
                shownTimeMillis = System.currentTimeMillis();
                adView.getListener().onAdShow();

            } else {
                adView.getListener().onAdFailed("video file error");
            }
        }
    };
    /**
     * Shows the downloaded bitmap, hides the GIF view that shares the same space, and arms the
     * 5-second auto-dismiss.
     */
    Runnable showImageTask = new Runnable() {
        @Override
        public void run() {
            if (splashBitmap != null) {
                if (gifImageView != null) {
                    gifImageView.setVisibility(View.INVISIBLE);
                }
                imageView.setImageBitmap(splashBitmap);
                imageView.setVisibility(View.VISIBLE);
                setVisibility(View.VISIBLE);
                addAdIcon(adView);
                adsResponseHelper.reportImpressions(adView.getMyContext());

                // Static images close after 5 seconds unless dismissed earlier.
                handler.postDelayed(dismissTask, 5000);
                shownTimeMillis = System.currentTimeMillis();
                adView.getListener().onAdShow();
            } else {
                adView.getListener().onAdFailed("download img error");
            }
        }
    };
    /**
     * Loads the cached GIF file into the GIF view and arms the same 5-second dismissal as static
     * images.
     */
    Runnable showGifTask = new Runnable() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public void run() {
            try {
                if (imageView != null) {
                    imageView.setVisibility(View.INVISIBLE);
                }
                // A null gifPath makes new File throw, and an unreadable file makes GifDrawable
                // throw; both end in the catch as a download failure.
                final File gifFile = new File(gifPath);
                if (gifFile.exists()) {
                    GifDrawable gifFromCache = new GifDrawable(gifPath);

                    gifImageView.setImageDrawable(gifFromCache);
                    gifImageView.setVisibility(View.VISIBLE);
                    setVisibility(View.VISIBLE);
                    addAdIcon(adView);
                    adsResponseHelper.reportImpressions(adView.getMyContext());

                    handler.postDelayed(dismissTask, 5000);
                    shownTimeMillis = System.currentTimeMillis();
                    adView.getListener().onAdShow();
                } else {
                    adView.getListener().onAdFailed("download img error");
                }
            } catch (Exception ex) {
                Logger.error(ex);
                adView.getListener().onAdFailed("download img error");
            }
        }
    };


    /**
     * Blocks the calling pool thread to download the cover, posts the construction of the cover,
     * countdown bar, sound button and skip button, and returns whether the bitmap was obtained.
     */
    private boolean loadImageAndOverlay(String imageUrl) {
        splashBitmap = AdUtil.downloadBitmap(imageUrl, OKHttpClient.getFasterOkHttpClient());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Nothing is built for a failed download; the caller has already seen false and
                // reported it.
                if(splashBitmap == null){
                    return;
                }
                materialType = 3;
                adView.getListener().onAdReady();
                // Sizes are written in dp and multiplied by density, e.g. at density 3 the
                // countdown bar becomes 210 by 90 pixels.
                float density = DeviceUtil.getMetrics(context).density;
                splashImage = new ImageView(context);
                splashImage.setImageBitmap(splashBitmap);
                splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
                addView(splashImage, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                countdownLayout = new LinearLayout(context);
                countdownLayout.setOrientation(LinearLayout.HORIZONTAL);
                LayoutParams cdLayoutParams = new LayoutParams((int) (70 * density),
                        (int) (30 * density));
                cdLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                cdLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                cdLayoutParams.setMargins((int) (20 * density), (int) (32.5 * density), 0, 0);
                countdownLayout.setLayoutParams(cdLayoutParams);
                // The countdown bar and skip button are added to the parent rather than to this
                // view, so they sit above the splash; onDestroy removes them with the parent's
                // other children.
                adView.addView(countdownLayout);
                // Hidden until showVideoTask starts playback, since the countdown only applies to
                // video.
                countdownLayout.setVisibility(View.INVISIBLE);

                RelativeLayout countdownLayer = new RelativeLayout(context);
                countdownLayout.addView(countdownLayer, new LinearLayout.LayoutParams((int) (30 * density),
                        (int) (30 * density)));
                AdUtil.applyRoundedBackground(countdownLayer, Color.parseColor("#BF000000"),
                        (int) (15 * density));

                countdownText = new TextView(context);
                countdownText.setLines(1);
                countdownText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                countdownText.setTextColor(Color.parseColor("#FFFFFF"));
                countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (15 * density));
                LayoutParams countdownTextLayoutParams =
                        new LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                countdownTextLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                countdownLayer.addView(countdownText, countdownTextLayoutParams);

                soundButton = new ImageView(context);
                // The two sound icons are loaded once and kept in fields for later toggles.
                if (soundOffBitmap == null) {
                    soundOffBitmap = AdUtil.loadResourceBitmap("sound_off.png");
                }
                if (soundOnBitmap == null) {
                    soundOnBitmap = AdUtil.loadResourceBitmap("sound_on.png");
                }
                soundButton.setImageBitmap(soundOffBitmap);
                soundButton.setOnClickListener(new OnClickListener() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    public void onClick(View view) {
                        if (voiceOn) {//关闭声音
                            soundButton.setImageBitmap(soundOffBitmap);
                            voiceOn = false;

                        } else {
                            soundButton.setImageBitmap(soundOnBitmap);
                            voiceOn = true;
                        }
                        if (videoView != null) {
                            videoView.setVoiceOn(voiceOn);
                        }
                    }
                });
                // Starts muted, matching the sound-off icon set above.
                voiceOn = false;
                LinearLayout.LayoutParams soundButtonParams = new LinearLayout.LayoutParams((int) (30 * density),
                        (int) (30 * density));
                soundButtonParams.setMargins((int) (10 * density), 0, 0, 0);
                countdownLayout.addView(soundButton, soundButtonParams);

                skipLayout = new RelativeLayout(context);
                AdUtil.applyRoundedBackground(skipLayout, Color.parseColor("#BF000000"),
                        (int) (13 * density));

                RelativeLayout.LayoutParams skipLayoutParams = new RelativeLayout.LayoutParams((int) (52 * density),
                        (int) (26 * density));
                skipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                skipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                skipLayoutParams.setMargins(0, (int) (36.5 * density), (int) (20 * density), 0);
                adView.addView(skipLayout, skipLayoutParams);
                skipLayout.setVisibility(View.INVISIBLE);

                skipLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    public void onClick(View view) {

                        if(videoView!=null)
                        {
                            videoView.pauseVideo();
                        }
                        // Skip pauses any playing video and dismisses through the handler, like
                        // every other dismissal.
                        handler.post(dismissTask);

                    }
                });
                TextView skipText = new TextView(context);
                skipText.setText("跳过");
                skipText.setLines(1);
                skipText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                skipText.setTextColor(Color.parseColor("#FFFFFF"));
                skipText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (int) (15 * density));
                RelativeLayout.LayoutParams skipTextPar = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                skipTextPar.addRule(RelativeLayout.CENTER_IN_PARENT);
                skipLayout.addView(skipText, skipTextPar);

                setVisibility(View.VISIBLE);


                // The skip button appears 4 seconds after the cover is shown.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (skipLayout != null) {
                            skipLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, 4000);


                // Closes the cover after 5 seconds unless showVideoTask cancels this when the
                // video starts.
                handler.postDelayed(dismissTask, 5000);
                addAdIcon(adView);
                shownTimeMillis = System.currentTimeMillis();
                adView.getListener().onAdShow();

            }
        });
        // Read on the pool thread right after posting, so the result does not depend on the posted
        // runnable having run.
        return null != splashBitmap;
    }

    /**
     * Posts instead of calling the listener directly, so dismissal always runs on the main thread.
     */
    public void dismissAd() {
        handler.post(dismissTask);
    }

    int countdown;
    /**
     * Counts down one per second and stops rescheduling once it reaches 0; removeCallbacks keeps
     * only one tick pending.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdownText != null) {
                countdownText.setText(countdown + "s");
            }
            if (countdown > 0) {
                handler.removeCallbacks(this);
                handler.postDelayed(this, 1000);
            }
        }
    };

    private ImageView adIcon;

    /**
     * Creates the corner badge only on first call; later calls from other display paths do
     * nothing. Its size is the logo's pixel size divided by 1.5 passed to dpToPx, e.g. a 60 by 30
     * logo gives 40 by 20.
     */
    public void addAdIcon(final AdView view) {
        if (adIcon == null) {

            Bitmap logo = AdUtil.loadResourceBitmap("adicon.png");
            adIcon = new ImageView(view.getMyContext());
            adIcon.setClickable(false);
            adIcon.setFocusable(false);
            adIcon.setImageBitmap(logo);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AdRequestParams.dpToPx(view.getMyContext(), (float) (logo.getWidth()/1.5)), AdRequestParams.dpToPx(view.getMyContext(), (float) (logo.getHeight()/1.5)));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Attached to the passed AdView at the bottom-right, so it is removed by onDestroy's
            // removeAllViews.
            view.addView(adIcon, layoutParams);
            Logger.debug("splash adicon initialized");
        }
    }

    /**
     * Drops every pending runnable on the main handler (auto-dismiss, countdown, skip reveal, late
     * video switch), removes all of the parent's children, and recycles the splash and sound
     * bitmaps before requesting garbage collection.
     */
    public void onDestroy() {
        // 移除handler上的的所有事件和消息
        handler.removeCallbacksAndMessages(null);
        if (adView != null) {
            adView.removeAllViews();
            Logger.debug("splashad ondestroy parentview  remove all view");
        }
        // splashBitmap is also nulled after recycling; the sound bitmaps are recycled but their
        // fields keep the references.
        if (splashBitmap != null) {
            if (!splashBitmap.isRecycled()) {
                splashBitmap.recycle();
                splashBitmap = null;
                Logger.debug("splashad ondestroy recycle bitmap!");
            }
        }

        if (soundOnBitmap != null && !soundOnBitmap.isRecycled()) {
            soundOnBitmap.recycle();
        }
        if (soundOffBitmap != null && !soundOffBitmap.isRecycled()) {
            soundOffBitmap.recycle();
        }

        //手动触发gc
        System.gc();

    }
    

	/**
	 * Returns -1 until a material has been chosen, otherwise 1, 2 or 3 as set in the display
	 * paths.
	 */
	public int getAdMaterialType() {
		return materialType;
	}

}
