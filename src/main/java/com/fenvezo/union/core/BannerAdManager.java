/*
 * Runs one banner slot. It adds an AdWebView that fills the AdView, fetches ads from the ad server
 * on a pool thread, queues their HTML snippets, and rotates them with switchTask on the AdView's
 * handler. requestTask builds and posts the request, optionally logs the request and response
 * through LogQueue and LogWriter, then fills adQueue or counts a failure. switchTask shows the
 * next queued ad and reschedules itself every switchInterval; when the queue is empty it triggers
 * a request and polls again with a growing delay, pausing two minutes once maxFailCount is
 * reached. The tasks share requesting, failCount, retryDelayMs and refreshPending, and refresh()
 * forces a new cycle.
 */
package com.fenvezo.union.core;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvezo.union.API;
import com.fenvezo.union.AdView;
import com.fenvezo.union.util.AdRequestParams;
import com.fenvezo.union.util.AdUtil;
import com.fenvezo.union.util.DateConfig;
import com.fenvezo.union.util.DeviceUtil;
import com.fenvezo.union.util.LogQueue;
import com.fenvezo.union.util.LogWriter;
import com.fenvezo.union.util.Logger;

import java.text.SimpleDateFormat;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 封装了横幅广告位的所有操作
 */
public class BannerAdManager {

    /**
     * Delay before switchTask polls an empty queue again. Each empty poll adds 2000 ms, the wait
     * is capped at 30000 ms, and showing an ad resets it to 2000.
     */
    private int retryDelayMs = 2 * 1000;
    private AdWebView adWebView;
    /**
     * Holds at most DateConfig.limit ads. add() throws when the queue is full; that lands in the
     * response catch and counts as a failure.
     */
    BlockingQueue<AdContent> adQueue = new ArrayBlockingQueue<AdContent>(DateConfig.limit);
    AdView adView;

    String slotId;// 广告位ID
    String appKey;

    /**
     * Milliseconds between rotations. With 0, switchTask shows an ad without rescheduling and
     * stops polling once nothing is pending.
     */
    public int switchInterval = 30 * 1000;//广告轮播间隔
    public int defaultInterval = 1 * 1000;

    static final SimpleDateFormat timeFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 将时间戳转换成对应的时间格式化显示
    /**
     * Posted by requestTask when it starts a writer. Every 5 seconds it checks whether both the
     * LogWriter buffer and LogQueue are empty; once they are, it interrupts the writer and stops
     * rescheduling.
     */
    Runnable logWriteTask=new Runnable() {
        @Override
        public void run() {
            try {
                if(LogWriter.getInstance(adView.getContext().getApplicationContext()).isEmpty() && LogQueue.getInstance().isEmpty()){
                    LogWriter.getInstance(adView.getContext().getApplicationContext()).interrupt();//结束写
                    Logger.info("AdSdk write runable has removed now!!");
                }else{
                    // 日志尚未写完,5秒后再检查
                    adView.mHandler.removeCallbacks(this);
                    // Removing the callback first keeps at most one pending copy of this task.
                    adView.mHandler.postDelayed(this, 5000);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    };
    /**
     * Posted to the AdView handler, but it only hands the work to AdView.MTHREADPOOL, so the HTTP
     * call runs off the handler's thread. adQueue, requesting and failCount are then written from
     * the pool thread.
     */
    Runnable requestTask = new Runnable() {

        @Override
        public void run() {
            Logger.debug("requestThread requesting...");
            AdView.MTHREADPOOL.execute(new Runnable() {

                @Override
                public void run() {
                    JSONObject rqJson = AdRequestParams.buildRequestParams(adView
                            .getMyContext(), adSpaceId, 1, slotId,appKey,api);// 请求服务器数据
                    Logger.debug("banner rq json:" + rqJson.toString());

                    String originResp = AdUtil.httpPostJson(adView.getMyContext(),
                            "https://ads.adnetwork.example/searchone.shtml", rqJson);

                    String resp=originResp.replaceAll("[\\t\\n\\r]"," ");//防止json结构中非法额字符串存在
                    try {
                        // When logging is on, each exchange is queued as one JSON record; an empty
                        // response is logged as an empty object rather than parsed.
                        if(AdView.logSwitch){
                            JSONObject logContent=null;
                            if(AdUtil.isNonEmpty(resp)) {
                                logContent = new JSONObject()
                                        .put("time", timeFormat.format(System.currentTimeMillis()))
                                        .put("type", "横幅广告")
                                        .put("request json",rqJson)
                                        .put("response json",new JSONObject(resp));
                                LogQueue.getInstance().enqueue(logContent.toString());
                            }else{
                                logContent = new JSONObject()
                                        .put("time", timeFormat.format(System.currentTimeMillis()))
                                        .put("type", "横幅广告")
                                        .put("request json",rqJson)
                                        .put("response json",new JSONObject());
                                LogQueue.getInstance().enqueue(logContent.toString());
                            }

                            // A writer and its completion check start only when no writer is
                            // active, so requests made in quick succession share one writer.
                            if(!LogWriter.isActive()){
                                if(adView!=null) {
                                    AdView.MTHREADPOOL.execute(LogWriter.getInstance(adView.getContext().getApplicationContext()));//开启多线程写入queue中log
                                    adView.mHandler.postDelayed(logWriteTask,5000);//开启查询task
                                }
                            }

                        }

                    }catch (Exception e) {
                        Logger.error(e);
                    }

                    try{
                        JSONObject jsonObj=new JSONObject(resp);

                        Logger.debug("response>>>"+resp);
                        // With success true, an empty ads array reports no ad and counts a
                        // failure. Each ad must have type 1; the first ad of another type reports
                        // the mismatch and stops the loop, while ads queued before it stay queued.
                        if(jsonObj.optBoolean("success")){
                            JSONArray ads =jsonObj.optJSONArray("ads");

                            if(ads.length()> 0){

                            }else {
                                String errorCode = jsonObj.optString("error_code");
                                adView.getListener().onAdFailed("no ad returned,error_code:  " + errorCode);
                                failCount++;
                            }

                            for(int i = 0; ads!=null && i < ads.length(); i++){

                                int type=((JSONObject)ads.get(i)).optInt("type");
                                if(type!=1){
                                    adView.getListener().onAdFailed("please check you adslot,it's not banner type!!");//1为横幅广告
                                    break;
                                }
                                String html_snippet=((JSONObject)ads.get(i)).getString("html_snippet");
                                html_snippet=html_snippet.replaceAll("[\\t\\n\\r]"," ");//防止json结构中非法额字符串存在
                                Logger.debug("add2AdQueue:"+html_snippet);
                                AdContent adContent = new AdContent(html_snippet);
                                adQueue.add(adContent);

                            }
                            // Clearing requesting lets the next empty poll of switchTask issue
                            // another request.
                            requesting = false;

                        }else{

                            String errorCode = jsonObj.optString("error_code");
                            adView.getListener().onAdFailed("request ad failed,error_code:  "+ errorCode);
                            requesting = false;
                            failCount++;

                        }
                    }catch (Exception e) {
                        // A parse error, a missing html_snippet or a full queue all end here:
                        // reported as no ad and counted toward maxFailCount.
                        if(adView != null){
                            adView.getListener().onAdFailed("no ad returned!!");
                        }

                        requesting = false;
                        failCount++;
                        Logger.error(e);
                    }


                }
            });
        }
    };
    /**
     * True from when a request is posted until its response is handled; it stops switchTask from
     * issuing overlapping requests.
     */
    private boolean requesting = false;
    private int failCount = 0;
    /**
     * Consecutive failures allowed before switchTask pauses requests for two minutes. The field is
     * static, so the limit is shared by every BannerAdManager.
     */
    public static int maxFailCount = 3;//最大失败次数
    public Runnable switchTask = new Runnable() {
        // Lets onAdReady fire only for the first ad this task shows; later ads get only onAdSwitch
        // and onAdShow.
        boolean firstReady = true;

        @Override
        public void run() {
            try{
                AdContent adContent = adQueue.poll();//返回第一个元素，并在队列中删除
                if (adContent != null) {
                    BannerAdManager.this.adWebView.currentContent = adContent;
                    if (firstReady) {
                        adView.getListener().onAdReady();//广告已经准备就绪
                        firstReady = false;
                    }
                    BannerAdManager.this.adWebView.loadContent(adContent);
                    adView.getListener().onAdSwitch();//广告切换
                    adView.getListener().onAdShow();//广告展示
                    showAdIcon(adView);
                    showCloseButton(adView);

                    // Any shown ad resets the retry delay, the pending refresh and the failure
                    // count, so backoff starts over after each success.
                    retryDelayMs = 2 * 1000;// 请求1次后恢复为最初值
                    refreshPending = false;
                    failCount = 0;
                    // With switchInterval above zero the next rotation is scheduled; with 0 the
                    // current ad stays until refresh() or another post of this task.
                    if (switchInterval > 0) {
                        adView.mHandler.removeCallbacks(this);
                        adView.mHandler.postDelayed(this, switchInterval);
                    }
                } else {
                    // A request goes out when the screen is on, none is in flight and failures are
                    // under the limit. A pending refresh with no request in flight also sends one,
                    // skipping both the screen check and the failure check.
                    if ((AdUtil.isScreenOn(adView.getMyContext()) && !requesting && failCount < maxFailCount)
                            || (refreshPending && !requesting)) {

                        adView.mHandler.post(requestTask);

                        requesting = true;
                        if (refreshPending) {
                            refreshPending = false;
                        }
                    } else {
                        // 在最大失败次数失败后,失败次数清零并延时请求
                        if (!requesting && failCount >= maxFailCount) {
                            adView.mHandler.removeCallbacks(this);
                            failCount = 0;
                            // Two minutes. Returning here skips the retry-delay growth below, and
                            // failCount is already back at zero for the next round.
                            adView.mHandler.postDelayed(this, 2 * 60 * 1000);
                            return;
                        } else if((!requesting && !refreshPending) && switchInterval==0){
                            adView.mHandler.removeCallbacks(this);//0间隔的时候手动移除这条task
                            return;
                        }
                    }

                    // Example: from 2000, successive empty polls wait 4000, 6000, 8000 and so on;
                    // from the fourteenth poll on, the cap below holds the wait at 30000.
                    retryDelayMs += 2 * 1000;

                    adView.mHandler.removeCallbacks(this);// 下一轮
                    adView.mHandler.postDelayed(this, Math.min(retryDelayMs, 30 * 1000));// 最长30秒
                }
                Logger.debug("swithThread end running,id:"+Thread.currentThread());
            } catch (Exception e) {
                Logger.error(e);
            }
        }

    };
    /**
     * Set by refresh(). It lets the next empty poll request even with the screen off or after the
     * failure limit, and is cleared once a request is posted or an ad is shown.
     */
    private boolean refreshPending = false;
    String adSpaceId = "";
    API api;
    private ImageView adIcon;
    private ImageView closeButton;

    /**
     * The web view is added to adView at once, and a first request is posted because the new queue
     * is empty; switchTask is not started here.
     */
    public BannerAdManager(AdView adView, String slotId,String appKey,String adSpaceId,API api){
        this.adView = adView;
        this.slotId = slotId;
        this.appKey = appKey;
        this.adSpaceId = adSpaceId;
        this.api=api;
        adWebView = new AdWebView(adView);
        RelativeLayout.LayoutParams fp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        adWebView.setLayoutParams(fp);
        adView.addView(adWebView);

        if(adQueue.isEmpty()){
            Logger.debug("requestThread requesting... & cause of AdView initialized");
            adView.mHandler.post(requestTask);
            requesting = true;
        }

        Logger.debug("AdView initialized");
    }

    /**
     * Creates the badge once and reuses it afterwards. Its size is the bitmap's pixel size divided
     * by 1.5, taken as dp and anchored bottom-right; a 60×30 bitmap becomes 40×20 dp.
     */
    public void showAdIcon(final AdView adView) {
        if (adIcon == null) {
            Bitmap bitmap = AdUtil.loadResourceBitmap("adicon.png");
            adIcon = new ImageView(adView.getMyContext());
            adIcon.setClickable(false);
            adIcon.setFocusable(false);
            adIcon.setImageBitmap(bitmap);
            RelativeLayout.LayoutParams alp = new RelativeLayout.LayoutParams(
                    AdRequestParams.dpToPx(adView.getMyContext(),(float) (bitmap.getWidth()/1.5)),
                    AdRequestParams.dpToPx(adView.getMyContext(),(float)(bitmap.getHeight()/1.5)));
            alp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            alp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            adView.addView(adIcon, alp);
            Logger.debug("banner adicon initialized");
        }
    }

    public void showCloseButton(final AdView adView) {
        // Created once, and only when adView.canClose is set.
        if (closeButton == null && adView.canClose) {
            Bitmap bitmap1 = AdUtil.loadResourceBitmap("icon_cancel.png");
            closeButton = new ImageView(adView.getMyContext());
            closeButton.setClickable(true);
            closeButton.setFocusable(false);
            closeButton.setImageBitmap(bitmap1);
            // A 20 dp square; at a density of 2.0 that is 40 px per side.
            int bmpHeight = (int)(20*DeviceUtil.getMetrics(adView.getMyContext()).density);
            int bmpWidth = (int)(20*DeviceUtil.getMetrics(adView.getMyContext()).density);
            RelativeLayout.LayoutParams closep = new RelativeLayout.LayoutParams(bmpWidth, bmpHeight);
            closep.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closep.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            adView.addView(closeButton, closep);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if(adView!=null) {
                            if (adView.getParent() != null) {
                                ((ViewGroup) adView.getParent()).removeView(adView);
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                    // Runs even if removing the view failed, so the listener always hears of the
                    // dismissal.
                    adView.getListener().onAdDismissed();
                }
            });
            Logger.debug("banner close btn initialized");
        }
    }

    /**
     * Hides, stops and destroys the web view.
     */
    public void onDestroy() {
        Logger.debug("banner view ondestroy");
        adWebView.setVisibility(View.GONE);
        adWebView.stopLoading();
        adWebView.destroy();
    }

    /**
     * The 200 ms delay runs switchTask soon. If the queue still holds an ad it is shown; otherwise
     * refreshPending forces a new request.
     */
    public void refresh() {
        refreshPending = true;
        adView.mHandler.removeCallbacks(switchTask);//刷新广告,先取消原轮播
        adView.mHandler.postDelayed(switchTask, 200);//再启动广告
    }

}
