/*
 * Wraps one native video ad from either the GDT SDK (NativeMediaADData) or the Baidu SDK
 * (NativeResponse) and offers a single playback API over both. Each SDK-facing method picks its
 * branch from sdkSource: 34 for the GDT object and 32 for the Baidu one. sdkSource is set through
 * setSDKSource, apart from the constructor; while it keeps its default of 0, those methods do
 * nothing or return false or null. bindVideoView creates the SDK's video view once inside a
 * caller's container, and setNativeVideoActionListener routes SDK playback events into a
 * NativeVideoResponseListener.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenvezo.polyunion.bean.AdConfig;
import com.fenvezo.polyunion.listener.NativeVideoResponseListener;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobads.component.XNativeView;
import com.qq.e.ads.nativ.MediaListener;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.util.AdError;

import java.io.Serializable;

import org.json.JSONArray;

public class NativeVideoResponse implements Serializable{


    private int interactionType = 1;
    private int sdkSource = 0;

    private NativeVideoResponseListener actionListener;

    private String desc;
    private String logoUrl;
    private String imageUrl;
    private String title;
    private JSONArray imageUrls;
    private AdConfig adConfig;
    private Context context;
    private NativeMediaADData gdtAd;
    private NativeResponse baiduAd;
    private String sdkName = "fenvezo";

    /**
     * Created by bindVideoView. For Baidu, playVideo, pauseVideo, resumeVideo and onDestory act
     * only through this view, so they do nothing before binding.
     */
    private XNativeView baiduView;
    private MediaView gdtMediaView;

    /**
     * Each constructor stores one SDK object. The matching sdkSource must also be set, otherwise
     * the object is never used.
     */
    NativeVideoResponse(Context context, NativeMediaADData ad, AdConfig adConfig) {
        gdtAd = ad;
        this.adConfig = adConfig;
        this.context = context;
        sdkName = "gdt";
    }

    NativeVideoResponse(Context context, NativeResponse ad, AdConfig adConfig) {
        this.adConfig = adConfig;
        this.context = context;
        baiduAd = ad;
        sdkName = "baidu";
    }


    /**
     * Returns the GDT or Baidu object that matches sdkSource, or null for any other value,
     * including the default 0.
     */
    public Object getRealSDKResponse(){
        if(getSDKSource()  == 34){
            return  gdtAd;
        }else if(getSDKSource() == 32){
            return  baiduAd;
        }
        return null;
    }

    public JSONArray getmImageUrls() {
        return imageUrls;
    }

    public void setmImageUrls(JSONArray imageUrls) {
        this.imageUrls = imageUrls;
    }

    public String getmImageUrl() {
        return imageUrl;
    }

    void setmImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getmLogoUrl() {
        return logoUrl;
    }

    void setmLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getmDesc() {
        return desc;
    }

    void setmDesc(String desc) {
        this.desc = desc;
    }

    public String getmTitle() {
        return title;
    }

    void setmTitle(String title) {
        this.title = title;
    }

    void setInteractionType(int type) {
        interactionType = type;
    }

    public int getInteractionType() {
        return interactionType;
    }

    void setSDKSource(int source){
        sdkSource = source;
    }

    public int getSDKSource(){
        return sdkSource;
    }

    /**
     * The container must be non-null and VISIBLE, otherwise nothing is bound. The SDK view matches
     * the container's width, wraps its height and is added to the container. A second call finds
     * the view already created and only logs an error, so a response binds to one container.
     */
    public void bindVideoView(Context context, ViewGroup nativeVideoLayout, boolean autoPlay){
        if(nativeVideoLayout == null || nativeVideoLayout.getVisibility() != View.VISIBLE){
            Logger.error("bindVideoView传入的视频组件父容器为null或处于不可见状态！！");
            return;
        }

        if(getSDKSource() == 34 && gdtAd != null ){
            if(gdtMediaView == null){
                gdtMediaView= new MediaView(context);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                gdtMediaView.setLayoutParams(params);
                nativeVideoLayout.addView(gdtMediaView);
                gdtAd.bindView(gdtMediaView, autoPlay);
            }else{
                Logger.error("不可重复调用bindVideoView");
            }

        }
        else
        if(getSDKSource() == 32 && baiduAd != null ){
            if(baiduView == null){
                baiduView = new XNativeView(context);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                baiduView.setLayoutParams(params);
                nativeVideoLayout.addView(baiduView);
                baiduView.setNativeItem(baiduAd);
                // For Baidu, a click on the view is the only event forwarded, and it is reported
                // as onVideoStartPlay. Going through getActionListener means that without a
                // listener the no-op one receives it.
                baiduView.setNativeViewClickListener(new XNativeView.INativeViewClickListener() {
                    @Override
                    public void onNativeViewClick(XNativeView xNativeView) {
                        getActionListener().onVideoStartPlay();
                    }
                });
            }else{
                Logger.error("不可重复调用bindVideoView");
            }

        }
    }

    /**
     * A null listener is ignored. For GDT, a MediaListener is installed that forwards ready,
     * start, pause, complete and error events; replay, ad-button and full-screen events are
     * dropped. For Baidu the listener is only stored, for the click hook from bindVideoView, so
     * the order of the two calls does not matter there.
     */
    public void setNativeVideoActionListener(NativeVideoResponseListener listener){
        if(listener == null){
            return;
        }
        actionListener = listener;
        if(getSDKSource() == 34 && gdtAd != null ){
            gdtAd.setMediaListener(new MediaListener() {
                @Override //视频初始化完成
                public void onVideoReady(long l) {
                    actionListener.onVideoReady(l);
                }

                @Override // 视频加载完毕开始播放
                public void onVideoStart() {
                    actionListener.onVideoStartPlay();
                }

                @Override // 视频暂停
                public void onVideoPause() {
                    actionListener.onVideoPause();
                }

                @Override //视频播放完成
                public void onVideoComplete() {
                    actionListener.onVideoPlayComplete();
                }

                @Override//视频加载时发生错误
                public void onVideoError(AdError adError) {
                    actionListener.onError("GDT NativeVideoAd onVideoError----error_code: " + adError.getErrorCode() + " error_msg: " + adError.getErrorMsg());
                }

                @Override//视频重播
                public void onReplayButtonClicked() {

                }

                @Override//ad点击
                public void onADButtonClicked() {

                }

                @Override//全屏变化
                public void onFullScreenChanged(boolean b) {

                }
            });
        }
    }

    /**
     * Never null: without a listener, a fresh no-op implementation is returned.
     */
    NativeVideoResponseListener getActionListener(){
        if(actionListener == null){
            return new NativeVideoResponseListener() {
                @Override
                public void onAdShow() {

                }

                @Override
                public void onAdClick() {

                }

                @Override
                public void onVideoLoaded() {

                }

                @Override
                public void onVideoReady(long l) {

                }

                @Override
                public void onVideoStartPlay() {

                }

                @Override
                public void onVideoResume() {

                }

                @Override
                public void onVideoPause() {

                }

                @Override
                public void onVideoPlayComplete() {

                }

                @Override
                public void onError(String s) {

                }
            };
        }else {
            return actionListener;
        }
    }

    /**
     * Only GDT supports preloading; for Baidu this does nothing.
     */
    public void preloadVideo(){
        if(getSDKSource() == 34 && gdtAd != null ){
            gdtAd.preLoadVideo();
        }
        else
        if(getSDKSource() == 32 && baiduAd != null ){
            //百度没有预加载
        }
    }

    /**
     * Returns the GDT state; for Baidu it logs an error and returns false, and any other source
     * also gets false.
     */
    public boolean isVideoLoaded(){
        if(getSDKSource() == 34 && gdtAd != null ){
          return   gdtAd.isVideoLoaded();
        }
        else
        if(getSDKSource() == 32 && baiduAd != null ){
            Logger.error("百度SDK 原生视频广告不支持该接口");
        }
        return false;
    }

    public boolean isVideoPlaying(){
        if(getSDKSource() == 34 && gdtAd != null ){
           return  gdtAd.isPlaying();
        }
        else
        if(getSDKSource() == 32 && baiduAd != null ){
            Logger.error("百度SDK 原生视频广告不支持该接口");
        }
        return false;
    }

    /**
     * Only GDT can change the volume; for Baidu the call is logged as unsupported and ignored.
     */
    public void setVoiceOn( boolean isVoiceOn){
        if(getSDKSource() == 34 && gdtAd != null ){
            gdtAd.setVolumeOn(isVoiceOn);
        }
        else
        if(getSDKSource() == 32 && baiduAd != null ){
            Logger.error("百度SDK 原生视频广告不支持该接口");
        }
    }

    /**
     * Baidu playback starts by rendering the bound view, so bindVideoView must have run first.
     */
    public void playVideo(){
        if(getSDKSource() == 34 && gdtAd != null ){
            gdtAd.play();
        }else
        if(getSDKSource() == 32 && baiduAd != null ){
            if(baiduView != null)
                baiduView.render();
        }
    }

    /**
     * For GDT, pausing calls stop on the ad object; resumeVideo then calls resume.
     */
    public void pauseVideo(){
        if(getSDKSource() == 34 && gdtAd != null ){
             gdtAd.stop();
        }else
        if(getSDKSource() == 32 && baiduAd != null ){
            if(baiduView != null)
            baiduView.pause();
        }
    }

    public void resumeVideo(){
        if(getSDKSource() == 34 && gdtAd != null ){
            gdtAd.resume();
        }else
        if(getSDKSource() == 32 && baiduAd != null ){
            if(baiduView != null)
            baiduView.resume();
        }
    }

    /**
     * The GDT ad is destroyed and its reference cleared, so each later GDT branch is skipped. For
     * Baidu only the bound view is stopped, and baiduAd is kept.
     */
    public void onDestory() {
        if(getSDKSource() == 34 && gdtAd != null ){
            gdtAd.destroy();
            gdtAd = null;
        }else
        if(getSDKSource() == 32 && baiduAd != null ){
            if(baiduView != null) {
                baiduView.stop();
            }
        }
    }

}
