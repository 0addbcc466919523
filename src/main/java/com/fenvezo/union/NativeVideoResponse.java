/*
 * One native video ad as handed to the app: its text, image and video fields, its tracking URL
 * lists and the helper that reports impressions and clicks. prepareVideoSource finds or downloads
 * the video file on a shared thread pool and reports the outcome through the action listener.
 * setAdImpression reports the impression and starts recording touch positions and times on the ad
 * view. setAdClick later packs these into a ClickInfo. The send methods fire the tracking URLs for
 * play start, play completion and play end.
 */
package com.fenvezo.union;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.fenvezo.union.core.AdDataHandler;
import com.fenvezo.union.core.ClickInfo;
import com.fenvezo.union.util.AdUtil;
import com.fenvezo.union.util.ApkCache;
import com.fenvezo.union.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeVideoResponse {

    Context context;

    private int layoutType;
    private long creationTime;
    String title;
    String desc;
    String videoUrl;
    int videoDuration;
    public static final int NATIVE_AD_MATERIAL_TYPE_UNKNOWN = -1;
    public static final int NATIVE_AD_MATERIAL_TYPE_TEXT = 0;
    public static final int NATIVE_AD_MATERIAL_TYPE_BIG_IMAGE = 1;
    public static final int NATIVE_AD_MATERIAL_TYPE_SMALL_IMAGE = 2;
    public static final int NATIVE_AD_MATERIAL_TYPE_TRI_IMAGE = 3;
    public static final int NATIVE_AD_MATERIAL_TYPE_VIDEO = 4;
    public static final int NATIVE_AD_MATERIAL_TYPE_IMAGE_TEXT = 5;
    /**
     * prepareVideoSource works only when this equals NATIVE_AD_MATERIAL_TYPE_VIDEO; the default of
     * 5 is the image-text type.
     */
    int nativeType = 5;
    String imgUrl;
    JSONArray imgUrls;
    String logoUrl;


    /**
     * Prepended to videoUrl before hashing to form the cache key; it is empty by default, so the
     * key then comes from the URL alone.
     */
    private String urlPrefix = "";
    /*
     *   视频本地路径
     */
    private String videoPath;
    /**
     * Set when preparation starts and cleared only when the download itself fails, so repeat calls
     * return at once while a preparation runs or after it has succeeded.
     */
    private boolean sourcePrepared = false;
    /*
     *   设置音量，默认静音
     */
    private boolean voiceOn = false;
    /*
     *   设置视频是否自动播放  目前默认非自动
     */
    private boolean autoPlay = false;

    boolean appAd = false;

    private Bitmap bitmap;

    private NativeVideoActionListener actionListener;

    /**
     * 是否是app类广告
     */
    public boolean isAppAd() {
        return appAd;
    }

    public void setAppAd(boolean appAd) {
        this.appAd = appAd;
    }

    /**
     * 视频播放开始之后广告曝光地址
     */
    JSONArray startPlayMonitors = new JSONArray();

    /**
     * 视频播放完成之后广告曝光地址
     */
    JSONArray playCompleteMonitors = new JSONArray();

    /**
     * Play type codes passed to sendVideoPlayEndMonitors; the first one is also the starting value
     * of sequence.
     */
    public static final int NATIVEVIDEO_PLAY_TYPE_FIRSTPLAY = 1;
    public static final int NATIVEVIDEO_PLAY_TYPE_RESUMEPLAY = 2;
    public static final int NATIVEVIDEO_PLAY_TYPE_REPLAY = 3;

    NativeVideoView videoView;

    /**
     * The last touch-down and touch-up positions and times on the ad view, written by the touch
     * listener from setAdImpression and read by setAdClick.
     */
    float downX,downY,upX,upY;
    long downTime,upTime;
    public boolean isVideoVoiceOn() {
        return voiceOn;
    }

    public void setVideoVoiceOn(boolean voiceOn) {
        this.voiceOn = voiceOn;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public JSONArray getStartPlayMonitors() {
        return startPlayMonitors;
    }

    /**
     * Replacing either monitor list with null is handled, because both play send methods check for
     * null before looping.
     */
    public void setStartPlayMonitors(JSONArray startPlayMonitors) {
        this.startPlayMonitors = startPlayMonitors;
    }

    public JSONArray getPlayCompleteMonitors() {
        return playCompleteMonitors;
    }

    public void setPlayCompleteMonitors(JSONArray playCompleteMonitors) {
        this.playCompleteMonitors = playCompleteMonitors;
    }

    private AdDataHandler getAdsResponseHelper() {
        return adsResponseHelper;
    }

    public void setAdsResponseHelper(AdDataHandler adsResponseHelper) {
        this.adsResponseHelper = adsResponseHelper;
    }

    /**
     * Must be set before setAdImpression, which calls it directly; in setAdClick a failure here is
     * caught and yields an empty string.
     */
    AdDataHandler adsResponseHelper;

    public int getNative_type() {
        return nativeType;
    }

    public void setNative_type(int nativeType) {
        this.nativeType = nativeType;
    }

    JSONArray videoMonitorUrls;

    public int getLayoutType() {
        return layoutType;
    }

    void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    String getVideoPath() {
        return videoPath;
    }

    void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * Keeping the application context means the response does not hold on to an Activity;
     * creationTime stays 0 unless setCreationTime is called.
     */
    public NativeVideoResponse(Context context) {
        this.context = context.getApplicationContext();
    }

    public NativeVideoResponse(Context context, JSONObject adJson, Bitmap bitmap, String videoPath) {
        this.context = context.getApplicationContext();
        this.videoPath = videoPath;
        this.desc = AdUtil.optStringOrEmpty(adJson, "description");
        this.title = AdUtil.optStringOrEmpty(adJson, "title");
        this.imgUrl = AdUtil.optStringOrEmpty(adJson, "image_url");
        // Stamped at construction, so setAdClick can report how long passed before the impression.
        this.creationTime = System.currentTimeMillis();
        this.bitmap = bitmap;
        // A missing auto_play key means true here, unlike the field's default of false; voice_on
        // defaults to false.
        this.autoPlay = adJson.optBoolean("auto_play",true);
        this.voiceOn = adJson.optBoolean("voice_on",false);
        this.videoUrl = AdUtil.optStringOrEmpty(adJson, "video_url");
    }

    private String getUrlPrefix() {
        return urlPrefix;
    }

    void setUrlPrefix(String prefix) {
        this.urlPrefix = prefix;
    }

    public JSONArray getVideoMonitorUrl() {
        return videoMonitorUrls;
    }

    void setVideoMonitorUrls(JSONArray videoMonitorUrls) {
        this.videoMonitorUrls = videoMonitorUrls;
    }

    void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getImg_url() {
        return imgUrl;
    }
    void setImgUrl(String url) {
        this.imgUrl = url;
    }

    public JSONArray getImgUrls() {
        return imgUrls;
    }
    public void setImgUrls(JSONArray imgUrls) {
        this.imgUrls = imgUrls;
    }
    public String getLogo_url() {
        return logoUrl;
    }

    void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    void setDesc(String desc) {
        this.desc = desc;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    void setVideoUrl(String url) {
        this.videoUrl = url;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    void setVideoView(NativeVideoView videoView) {
        this.videoView = videoView;
    }

    /**
     * Synchronized together with the flag, so concurrent or repeated calls start at most one
     * preparation; a non-video type logs and returns without setting the flag.
     */
    public synchronized void prepareVideoSource() {
        if (sourcePrepared) {
            return;
        }
        if (nativeType != NATIVE_AD_MATERIAL_TYPE_VIDEO) {
            Logger.log("图文类原生广告请勿调用该接口");
            return;
        }
        sourcePrepared = true;
        // Runs on AdView's shared pool, so every action-listener callback from here arrives on a
        // pool thread, not the UI thread.
        AdView.MTHREADPOOL.execute(new Runnable() {
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            @Override
            public void run() {
                if (AdUtil.isNonEmpty(videoUrl)) {
                    // The cache key is the MD5 of urlPrefix plus videoUrl. For the single file in
                    // the returned map, a false value leads to a download and a true value uses
                    // the file as it is.
                    HashMap<File, Boolean> files = ApkCache.prepareVideoFile(context, AdUtil.md5(getUrlPrefix() + videoUrl));
                    Logger.log("get VideoFile");
                    if (files == null) {
                        getActionListener().onVideoSourceFailed("video file error!!!");
                        return;
                    }
                    Set<File> set = files.keySet();

                    // A null map, or any count other than one entry, is reported as a failure and
                    // leaves sourcePrepared set.
                    if (set == null || set.size() != 1) {
                        getActionListener().onVideoSourceFailed("video file error!!!");
                        return;
                    }
                    for (final File file : set) {
                        if (!files.get(file)) {
                            // Downloads into the cached file's own directory under its own name,
                            // so the path recorded on success is that same file.
                            if(AdUtil.downloadFileWithUrlConnection(videoUrl,file.getParentFile().getAbsolutePath(),file.getName()))
                            {
                                setVideoPath(file.getAbsolutePath());
                                // Only a fresh download refreshes an attached video view; the
                                // cached branch sets the path without doing so.
                                if(videoView != null)
                                    videoView.refreshState();
                                getActionListener().onVideoSourceSuccess();
                            }
                            else{
                                // Clearing the flag under the same lock as prepareVideoSource lets
                                // a later call retry the download.
                                synchronized (NativeVideoResponse.this) {
                                    sourcePrepared = false;
                                }
                                getActionListener().onVideoSourceFailed("video download failed");
                            }

                        } else {
                            setVideoPath(file.getAbsolutePath());
                            getActionListener().onVideoSourceSuccess();
                        }
                    }
                } else {
                    getActionListener().onVideoSourceFailed("video url is null");
                }
            }
        });
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setNativeVideoActionListener(NativeVideoActionListener listener) {
        this.actionListener = listener;
    }

    NativeVideoActionListener getActionListener() {
        // With no listener set, a new listener that ignores every call is returned, so callers can
        // notify without null checks.
        if (actionListener != null) {
            return actionListener;
        }
        return new NativeVideoActionListener() {
            @Override
            public void onVideoSourceSuccess() {

            }

            @Override
            public void onVideoSourceFailed(String s) {

            }

            @Override
            public void onVideoReadyPlay() {

            }

            @Override
            public void onVideoStartPlay() {

            }

            @Override
            public void onVideoError(String s) {

            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdClick(String s) {

            }

            @Override
            public void onVideoPlayPause() {

            }

            @Override
            public void onVideoResumePlay() {

            }

            @Override
            public void onVideoPlayComplete() {

            }
        };
    }

    View adView;

    /**
     * A null view skips touch tracking and keeps the previous adView and impressionTime, but the
     * impression is still reported.
     */
    public void setAdImpression(View view) {
        if(view != null){
            adView = view;
            impressionTime = System.currentTimeMillis();
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getX();
                            downY = event.getY();
                            downTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_UP:
                            upX = event.getX();
                            upY = event.getY();
                            upTime = System.currentTimeMillis();
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the view's own click
                    // handling still runs.
                    return false;
                }
            });
        }
        getAdsResponseHelper().reportImpressions(context);
    }


    long impressionTime;
    /**
     * Builds a ClickInfo from the recorded touch, the ad view's size (0 by 0 without a view), the
     * press length (upTime minus downTime) and the delay (impressionTime minus creationTime). For
     * example, an ad created at 1000 ms and shown at 3500 ms gives a delay of 2500. Returns
     * handleAdAction's result, or an empty string when there is no click info or any step throws.
     */
    public String setAdClick(Context context, View v) {
        try {
            JSONObject clickInfo = getAdsResponseHelper().getClickInfo();
            if (clickInfo == null) {
                return "";
            }
            return AdUtil.handleAdAction(context, clickInfo, new ClickInfo((int) downX, (int) downY, (int) upX, (int) upY, adView!= null ? adView.getWidth() : 0, adView != null ? adView.getHeight() : 0, upTime - downTime, impressionTime - creationTime), "");
        } catch (Exception e) {
            Logger.printException(e);
        }
        return "";

    }

    /*
     *   调用时机 正式开始播放时调用
     */
    public void sendStartPlayMonitors() {
        // One try covers the whole loop, so an exception on one URL stops the rest from being
        // sent; each URL has its placeholders filled and is skipped if the result is empty.
        try {
            if (startPlayMonitors != null && startPlayMonitors.length() > 0) {
                for (int i = 0; i < startPlayMonitors.length(); i++) {
                    String url = startPlayMonitors.optString(i);
                    url = AdUtil.replaceUrlPlaceholders(context,url);
                    if (AdUtil.isNonEmpty(url)) {
                        AdUtil.httpGetWithLog(context, url, false);
                    }
                }
            }
        } catch (Exception e) {
            Logger.printException(e);
        }

    }

    /*
     *   调用时机 播放完毕时调用
     */
    public void sendPlayCompleteMonitors() {
        // Same steps as sendStartPlayMonitors, applied to the play-complete list.
        try {
            if (playCompleteMonitors != null && playCompleteMonitors.length() > 0) {
                for (int i = 0; i < playCompleteMonitors.length(); i++) {
                    String url = playCompleteMonitors.optString(i);
                    url = AdUtil.replaceUrlPlaceholders(context,url);
                    if (AdUtil.isNonEmpty(url)) {
                        AdUtil.httpGetWithLog(context, url, false);
                    }
                }
            }
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    /*
     *  结束播放时监测
     */
    public void sendVideoPlayEndMonitors(int playType, boolean autoPlay, int beginTime, int endTime) {
        try {
            JSONArray jsonArray = getVideoMonitorUrl();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String url = jsonArray.optString(i);
                    // Fills each URL with the duration, layout type, play type, autoplay (1 for
                    // on, 2 for off) and the begin and end times. Unlike the other send methods,
                    // it sends the result without checking whether it is empty.
                    url = AdUtil.replaceVideoMacros(url, getVideoDuration(), getLayoutType(), playType, autoPlay ? 1 : 2, beginTime, endTime);
                    Logger.log("NativeVideo HttpGet VideoMonitor：" + url);
                    AdUtil.httpGetWithLog(context, url, false);
                }
            }
        } catch (Exception e) {
            Logger.printException(e);
        }

    }

    /**
     * Starts at NATIVEVIDEO_PLAY_TYPE_FIRSTPLAY and changes only through the package-private
     * setter.
     */
    int sequence = NATIVEVIDEO_PLAY_TYPE_FIRSTPLAY;

    int getSequence() {
        return sequence;
    }

    void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
