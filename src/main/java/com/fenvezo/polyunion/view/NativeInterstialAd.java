/*
 * Loads one native ad for interstitial display and shows it in a popup. The constructor copies the
 * caller's settings into a single-ad request, creates a NativeAd with it and registers for
 * results. The first response is then either rendered by the response itself (express) or
 * assembled here from downloaded cover and logo bitmaps. Both paths end by building adInfo,
 * setting adReady and calling onAdReady; showAd then hands adInfo to InterstitialPopupManager
 * once. actionListener relays events from the response, and onDestroyAd releases bitmaps, the
 * response and pending handler work.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.fenvezo.polyunion.bean.AdSource;
import com.fenvezo.polyunion.bean.NativeAdInfo;
import com.fenvezo.polyunion.listener.NativeAdsListener;
import com.fenvezo.polyunion.listener.NativeInterstialAdListener;
import com.fenvezo.polyunion.util.AdUtils;
import com.fenvezo.polyunion.util.InterstitialPopupManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class NativeInterstialAd {
    private Context context;
    private AdRequestConfig requestConfig;
    /**
     * Set only through setListener, which ignores null; until it is set, getListener returns a
     * no-op listener, so callers of getListener never need a null check.
     */
    private NativeInterstialAdListener listener;
    /**
     * Bound to the main looper. Express rendering and the final native-ad setup are posted here,
     * and onDestroyAd clears its queue.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set true once adInfo is built and cleared by showAd, so each loaded ad can be shown only
     * once.
     */
    private boolean adReady = false;
    private NativeAdInfo adInfo;
    private Bitmap coverBitmap;
    private Bitmap logoBitmap;
    private NativeAd nativeAd;
    private NativeAdsResponse response;
    /**
     * Set true in initAd and back to false on each failure and error path in this class.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    private View expressView;

    public NativeInterstialAd(Context context, AdRequestConfig requestConfig) {
        this.context = context;
        this.requestConfig = requestConfig;
        initAd();
    }

    public void setListener(NativeInterstialAdListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    public NativeInterstialAdListener getListener() {
        // While no listener is set, a new empty listener is returned on each call, so any callback
        // fired before setListener is dropped.
        return listener == null ? new NativeInterstialAdListener() {
            @Override
            public void onAdReady() {

            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdClick(String adSource) {

            }

            @Override
            public void onAdFailed(String failMsg) {

            }

            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public void onAdDismissed() {

            }


        } : listener;
    }

    private void initAd() {
        loading.set(true);
        String slotId = requestConfig.getSlotId();
        int widthDp = requestConfig.getWidthDp();
        int heightDp = requestConfig.getHeightDp();
        int widthPx = requestConfig.getWidthPX();
        int heightPx = requestConfig.getHeightPX();
        long requestTimeoutMillis = requestConfig.getRequestTimeout();
        AdRequestConfig.VideoAutoPlayPolicy videoAutoPlayPolicy = requestConfig.getVideoAutoPlayPolicy();
        boolean confirmDownloadNoWifi = requestConfig.confirmDownloadWhenNoWifi();
        float jdAdAspectRatio = requestConfig.getJDAdAspectRatio();

        // The new request copies size, timeout, video policy, download confirmation, aspect ratio
        // and package from the caller's config, but always asks for one ad. Countdown and
        // show-type settings are still read from requestConfig later.
        AdRequestConfig.Builder builder = new AdRequestConfig.Builder().slotId(slotId)
                .widthDp(widthDp).heightDp(heightDp).widthPX(widthPx).heightPX(heightPx)
                .requestTimeOutMillis(requestTimeoutMillis).videoAutoPlayPolicy(videoAutoPlayPolicy)
                .showConfirmDownloadNoWifi(confirmDownloadNoWifi).setJDAdAspectRatio(jdAdAspectRatio).requestCount(1)
                .otaRealPkg(requestConfig.getRealPkg());
        // Template ids are copied one by one; a null or empty list adds none.
        List<Integer> templates = requestConfig.getSougouAdTemplates();
        if (templates != null && !templates.isEmpty()) {
            for (Integer template : templates) {
                builder.addSougouAdTemplate(template);
            }
        }

        AdRequestConfig finalConfig = builder.build();
        nativeAd = new NativeAd(context, finalConfig);
        nativeAd.setListener(new NativeAdsListener() {
            @Override
            public void onAdReady(ArrayList<NativeAdsResponse> responses) {
                // A null or empty result list and a null first element both clear loading and
                // report the same failure message.
                if (responses == null || responses.size() <= 0) {
                    loading.set(false);
                    getListener().onAdFailed("onAdReady but data is null.");
                    return;
                }
                NativeInterstialAd.this.response = responses.get(0);
                if (response == null) {
                    loading.set(false);
                    getListener().onAdFailed("onAdReady but data is null.");
                    return;
                }
                // The express flag picks the path: a view rendered by the response, or a view
                // assembled here from title, images and logo.
                if (!response.isExpressAd()) {
                    renderNativeAd();  //非模板广告
                } else {
                    renderExpressAd(); //模板广告
                }
            }

            @Override
            public void onAdFailed(String msg) {
                loading.set(false);
                getListener().onAdFailed(msg);
            }
        });
    }

    /**
     * Runs on the main thread through the handler. The action listener is attached before render
     * so that render callbacks reach it; readiness comes later, from onExpressRenderSuccess, not
     * from this method.
     */
    private void renderExpressAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (response == null) {
                    loading.set(false);
                    getListener().onAdFailed("initAd error: 168");
                    return;
                }
                AdSource adSource = response.getAdSource(); //广告源

                response.setNativeActionListener(actionListener);
                response.render();
                // One ad source gets the response's default dislike dialog. The other branch is
                // empty, so no other source gets one here.
                if (adSource == AdSource.TOUTIAO) {
                    response.setTTDefaultDislikeDialog();
                } else if (adSource == AdSource.KUAISHOU) {
                }
                // Kept so that onExpressRenderSuccess can fall back to this view when its callback
                // passes a null view.
                expressView = response.getExpressAdView();
                if (expressView == null) {
                    loading.set(false);
                    getListener().onAdFailed("initAd error 205");
                    return;
                }
                expressView.setBackgroundColor(Color.WHITE);
            }
        });

    }


    public boolean isAdReady() {
        return adReady;
    }

    /**
     * Shows only when adReady is true and the call comes from the main thread; otherwise it logs
     * and returns without showing.
     */
    public void showAd() {
        if (!adReady) {
            Log.e("广告未准备就绪或广告已展示，isAdReady()为true时可以调用该接口展现广告");
            return;
        }

        boolean isUIThread = Looper.myLooper() == Looper.getMainLooper();
        if (!isUIThread) {
            Log.e("禁止在非主线程调用该接口!!!");
            return;
        }
        if (adInfo != null) {
            // Cleared before showing, so a second showAd call does nothing until a new ad becomes
            // ready.
            adReady = false;
            // Self-rendered adInfo carries no view and goes to the interstitial popup with the
            // configured show type; express adInfo carries the rendered view and goes to the
            // simple popup.
            if (adInfo.getView() == null) {
                //原生自渲广告，按插屏展现类型展现
                showInterstitialPopup(adInfo);
            } else {
                //模板广告
                showSimpleAdPopup(adInfo);
            }
        }
    }

    public void closeAd() {
        // Resets the shared popup manager. A close coming from the ad itself goes through
        // destroyPopup instead.
        InterstitialPopupManager.getInstance().reset();
    }


    /**
     * Attached to the response before render on the express path, and after adInfo is built on the
     * native path. It relays show, click, close and error events, and turns a render success into
     * readiness.
     */
    private NativeAdsResponse.NativeActionListener actionListener = new NativeAdsResponse.NativeActionListener() {
        @Override
        public void onAdClick(String adSource) {
            getListener().onAdClick(adSource);
        }

        @Override
        public void onAdShow() {
            getListener().onAdShow();
        }

        @Override
        public void onError(String errorMsg) {
            loading.set(false);
            getListener().onError(errorMsg);
        }

        @Override
        public void onAdClose(String adSource) {
            Log.i("NativeInterstialAd.NativeActionListener onAdClose: " + adSource);
            destroyPopup();
        }


        @Override
        public void onExpressRenderFail(String error) {
            loading.set(false);
            getListener().onAdFailed("onExpressRenderFail");
        }

        @Override
        public void onExpressRenderSuccess(View view, float width, float height) {
            Log.i("NativeInterstialAd.NativeActionListener onExpressRenderSuccess!!!");
            // The view passed in may be null, in which case expressView, captured after render, is
            // used. Countdown settings come from the caller's requestConfig.
            adInfo = new NativeAdInfo(response, view == null ? expressView : view,
                    requestConfig.isShowCountdown(), requestConfig.getCountdownTime()
                    , requestConfig.getRealPkg());
            adReady = true;
            getListener().onAdReady();
        }

        @Override
        public void onExpressRenderTimeout() {
            Log.i("NativeInterstialAd.NativeActionListener onExpressRenderTimeout!!!");
            loading.set(false);
            getListener().onError("onExpressRenderTimeout");
        }
    };


    /**
     * Bitmap downloads run on a new thread, and the ready step is posted back to the main thread.
     * The failure paths inside this thread call the listener on this worker thread.
     */
    private void renderNativeAd() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (response == null) {
                    loading.set(false);
                    getListener().onAdFailed("initAd error 304");
                    return;
                }


                final String title = response.getTitle();
                final String desc = response.getDesc();
                List<String> imageUrls = response.getImageUrls();
                // Only the first image URL is used.
                String imageUrl = (imageUrls != null && !imageUrls.isEmpty()) ? imageUrls.get(0) : "";
                final String logoUrl = response.getLogoUrl();

                coverBitmap = AdUtils.downloadBitmap(imageUrl, 6000);
                logoBitmap = AdUtils.downloadBitmap(logoUrl, 6000);
                // Fails only when both downloads return null. If just the cover is missing, the
                // logo stands in for it, so both fields can refer to the same bitmap; the
                // isRecycled checks in onDestroyAd then keep it from being recycled twice.
                if (coverBitmap == null && logoBitmap == null) {
                    loading.set(false);
                    getListener().onAdFailed("getnotExpressAdBitmap---error!!!");
                    return;
                }
                if ((null != coverBitmap)) {

                } else {
                    coverBitmap = logoBitmap;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any interaction type other than the download type is mapped to the
                        // landing-page type.
                        int interactionType = response.getInteractionType() == AdConfig.NATIVE_INTERACTION_TYPE_DOWNLOAD ? AdConfig.NATIVE_INTERACTION_TYPE_DOWNLOAD : AdConfig.NATIVE_INTERACTION_TYPE_LANDINGPAGE;
                        adInfo = new NativeAdInfo(response, title, desc, interactionType,
                                imageUrl, logoUrl, coverBitmap, logoBitmap, requestConfig.isShowCountdown(), requestConfig.getCountdownTime()
                                , requestConfig.getRealPkg());
                        adReady = true;
                        // On this path the action listener is attached only after adInfo is ready,
                        // just before onAdReady.
                        response.setNativeActionListener(actionListener);
                        getListener().onAdReady();
                    }
                });
            }
        }).start();


    }


    private void showSimpleAdPopup(NativeAdInfo adInfo) {
        //模板广告
        InterstitialPopupManager.getInstance().showSimpleAd(context, this, adInfo);
    }

    private void showInterstitialPopup(NativeAdInfo adInfo) {
        if (requestConfig != null) {
            InterstitialPopupManager.getInstance().showInterstitial(context, this, requestConfig.getNativeInterstialAdShowType(), adInfo);
        }
    }

    private void destroyPopup() {
        InterstitialPopupManager.getInstance().destroy();
    }

    /**
     * Forwards the host's resume to the response, if one has been received.
     */
    public void onResume() {
        if (response != null) {
            response.onResume();
        }
    }


    /**
     * Recycles both bitmaps, destroys the response and removes every runnable still queued on the
     * handler, so a queued render or ready step does not run after destroy.
     */
    public void onDestroyAd() {
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverBitmap.recycle();
        }
        if (logoBitmap != null && !logoBitmap.isRecycled()) {
            logoBitmap.recycle();
        }
        if (response != null) {
            response.onDestroy();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

    }


}
