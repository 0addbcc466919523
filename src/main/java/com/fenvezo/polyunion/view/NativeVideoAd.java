/*
 * Loads native video ads for one slot by choosing an ad SDK configuration, and falls back through
 * further configurations when one fails. The constructor registers the app id and fetches an
 * AdConfig. For the fenvezo SDK it loads directly; otherwise it first asks for the other SDK's
 * config, and those callbacks resume on the main thread. loadAd waits until a non-zero size is
 * known, then initialises the chosen SDK and builds a fresh AdLoader. requestOtherSDK records the
 * failed config in triedSdkList and fetches the next one, and errors that arrive before a listener
 * exists are kept in errorMessage for setListener to deliver.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvezo.polyunion.bean.AdConfig;
import com.fenvezo.polyunion.listener.NativeVideoAdListener;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.ArrayList;

public final class NativeVideoAd {
   
    private String slotId = "";
    private Context context;
    /**
     * True while an other-SDK config request is in flight; requestOtherSDK returns early while it
     * is set.
     */
    private boolean requestingOtherSdk = false;

    /**
     * Sdk slot ids of configs that already failed, passed to each getAdConfig call. Once it
     * contains the base slot id, requestOtherSDK ends the fallback chain.
     */
    private ArrayList<String> triedSdkList = new ArrayList<String>();

    private MainHandler handler = new MainHandler(Looper.getMainLooper());

    /**
     * Set when loadAd ran before a size was known; setListener and setRequestSize clear it and
     * retry the load.
     */
    private boolean pendingLoad = false;

    private AdConfig adConfig;
    private AdLoader loader;
    private String appId;

    private int width;
    private int height;


    String extra = "";

    public NativeVideoAd(Context context, String slotId) {
        this(context, slotId , "");
    }

    public NativeVideoAd(Context context, String slotId, String extra) {
        // With no app id, only errorMessage is set and the constructor returns. adConfig, context
        // and slotId stay unset and no load is ever started; setListener then reports the message.
        appId = AppIdHelper.getAppId(context);
        if(AdRequester.isNotEmpty(appId)) {
            String tappId = appId;
            AppIdHelper.setAppId(context, tappId);
        }else{
            errorMessage = "AppId is null!";
            return;
        }

        if(AdRequester.isNotEmpty(appId)) {
            com.fenvezo.union.AdView.preLoad(context);
            com.fenvezo.union.AdView.setAppId(context, appId);
        }else{
            errorMessage = "AppId is null!";
            return;
        }

        this.extra = extra;
        this.context = context;
        this.slotId = slotId;
       
        adConfig = AdRequester.getAdConfig(context, slotId, 20151022, triedSdkList, -99, "error");
        // With no config returned, a default "fenvezo" config on this slot id is used so a load is
        // still attempted.
        if(adConfig == null){
            adConfig = new AdConfig(appId, this.slotId, this.slotId, "error", 1.0F, 0, "fenvezo", "", "", "", "", false);
        }

        // Non-fenvezo SDKs need their own config fetched first; loadAd then runs from
        // otherSdkCallback instead of here.
        if(!adConfig.getSdkName().equals("fenvezo")){
            requestingOtherSdk = true;
            AdRequester.requestOtherSdkConfig(this.context, appId, this.slotId, adConfig, otherSdkCallback);
        }else {
            loadAd();
        }

    }


    /**
     * Sizes with a zero or negative dimension are ignored. A pending load is retried here only
     * once a listener exists.
     */
    public void setRequestSize(int width, int height) {
        if(width > 0 && height > 0){
            this.width = width;
            this.height = height;
            if(pendingLoad && listener != null){
                pendingLoad = false;
                loadAd();
            }
        }
    }


    /**
     * Main-looper handler used only to post runnables, so SDK callbacks and fallback steps run on
     * the main thread.
     */
    private static class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    private String errorMessage="";

    private AdView.OtherSdkCallback otherSdkCallback = new AdView.OtherSdkCallback() {
        @Override
        public void onOtherSdkOk(final int sdkId) {
            handler.post(new Runnable() {
                public void run() {
                    Logger.debug("NativeVideoAd onOtherSDKOK: ");
                    requestingOtherSdk = false;
                    adConfig.setResultCode(sdkId);
                    loadAd();
                }
            });
        }

        @Override
        public void onOtherSdkFailed(final int errorCode) {
            Logger.debug("NativeVideoAd onOtherSDKFailed: error_code: " + errorCode);
            handler.post(new Runnable() {
                public void run() {
                    adConfig.setResultCode(errorCode);
                    requestingOtherSdk = false;
                    requestOtherSDK("error_code: " + errorCode);
                }
            });
        }

        @Override
        public void onNetworkFailed() {
            Logger.debug("NativeVideoAd onNetworkFailed: ");
            // Ends the attempt without trying another config. If there is no listener yet, the
            // message waits in errorMessage for setListener.
            handler.post(new Runnable() {
                public void run() {
                    // 网络错误
                    requestingOtherSdk = false;
                    if(listener != null)
                        listener.onAdFailed("Network Failed");
                    else
                        errorMessage = "Network Failed";
                }
            });
        }
    };

    NativeVideoAdListener listener;

    NativeVideoAdListener getListener() {
        return listener;
    }

    /**
     * Reports any error stored before the listener existed, then retries a deferred load. If the
     * size is still unknown, loadAd marks the load pending again.
     */
    public void setListener(NativeVideoAdListener listener) {
        this.listener = listener;

        if(AdRequester.isNotEmpty(errorMessage)){
            getListener().onAdFailed(errorMessage);
        }

        if(pendingLoad){
            pendingLoad = false;
            loadAd();
        }
    }

    /**
     * A load needs both dimensions non-zero; otherwise it is only marked pending, and setListener
     * or setRequestSize retries it.
     */
    private void loadAd() {
        if(width != 0 && height != 0) {

            if(adConfig.getSdkName().equals("fenvezo")){
                // Re-registers the fenvezo app id only when the config names a different app from
                // the one set in the constructor.
                if(!adConfig.getAppId().equals(appId)){
                    com.fenvezo.union.AdView.preLoad(context);
                    com.fenvezo.union.AdView.setAppId(context, adConfig.getAppId());
                }
            }else if(adConfig.getSdkName().equals("baidu")){
                // Baidu and toutiao are initialised with the app id from the config; any other SDK
                // name goes straight to createLoader.
                com.baidu.mobads.AdView.setAppSid(context, adConfig.getAppId());
            }
            else  if(adConfig.getSdkName().equals("toutiao")){
                TTAdSdk.init(context,
                        new TTAdConfig.Builder()
                                .appId(adConfig.getAppId())
                                .useTextureView(false)
                                .appName(AdView.currentAppName)
                                .paid(true)
                                .titleBarTheme(AdView.currentTTPageTheme)
                                .allowShowNotify(false)
                                .allowShowPageWhenScreenLock(false)
                                .directDownloadNetworkType(AdView.currentTTAllowNetworkTypes)
                                .supportMultiProcess(false)
                                .build());
            }
                createLoader();
        }else{
            // size not set yet; load once the size and listener are both set
            pendingLoad = true;
            return ;
        }

    }

    /**
     * Destroys any previous loader first, so only one AdLoader is live per NativeVideoAd. The new
     * loader receives this instance, the config, the size and the extra string.
     */
    void createLoader(){
        if(loader != null){
            loader.destroy();
        }
        loader = new AdLoader(context, this, adConfig, width, height, extra);
    }

    /**
     * The work is posted to the main handler, so it runs after the current callback returns.
     * Example: base slot A, and the config for slot B fails, so B joins triedSdkList. If
     * getAdConfig then returns null while A is not yet in the list, a fenvezo config on A is
     * tried. If A is already in the list, the listener gets the reason.
     */
    protected void requestOtherSDK(final String reason){
        Logger.error("NativeVideoAd requestOtherSDK: " + reason);
        handler.post(new Runnable() {
            public void run() {
                if(adConfig == null || requestingOtherSdk){
                    return;
                }

                // The failing config's sdk slot id is recorded before the next config is fetched,
                // so that fetch already sees it.
                triedSdkList.add(adConfig.getSdkSlotId());

                adConfig = AdRequester.getAdConfig(context, slotId, 20151022, triedSdkList, -99, "error");
                if (adConfig == null) {
                    if(triedSdkList.contains(slotId)){
                        if(listener != null)
                        listener.onAdFailed(reason);
                        else {
                            Logger.error(reason);
                            errorMessage = reason;
                        }
                        return;
                    }else{
                        // The base slot has not been tried yet, so it is used as a last fenvezo
                        // attempt.
                        adConfig = new AdConfig(appId, slotId, slotId, "error", 1.0F, 0, "fenvezo", "", "", "", "", false);
                    }

                }

                if(!adConfig.getSdkName().equals("fenvezo")) {
                    requestingOtherSdk = true;
                    AdRequester.requestOtherSdkConfig(context, appId, slotId, adConfig, otherSdkCallback);
                }else{
                    loadAd();
                }
            }
        });
    }

    public void onDestroy() {

    }

}
