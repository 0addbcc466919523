/*
 * Builds a NativeAdRequest at construction, handing it this loader together with the slot, app key
 * and SDK version, and exposes a single AdCallback instance through getCallback. AdCallback
 * methods can be called from any thread: each one posts a Runnable to a main-looper Handler, and
 * the listener field is read only when that Runnable runs. onDestroy drops the request reference.
 * setAdSize is static and stores per-slot dimensions in AdRequestParams, independent of any loader
 * instance.
 */
package com.fenvezo.union;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvezo.union.core.NativeAdRequest;
import com.fenvezo.union.core.NativeAdResponse;
import com.fenvezo.union.util.AdRequestParams;

import java.util.ArrayList;

/**
 * Wraps NativeAdRequest and forwards its results to a NativeAdsListener on the main thread.
 */
public class NativeAdLoader2 {

    NativeAdRequest loader;

    Context context;
    NativeAds nativeAds;
    String slotId;
    String appKey;

    NativeAdsListener listener;

    AdCallback adCallback;
    /**
     * Bound to the main looper, so every listener call from AdCallback runs on the UI thread, in
     * the order it was posted.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    public NativeAdLoader2(Context context, NativeAds nativeAds, String slotId, String appKey, NativeAdsListener listener, int sdkVersionCode, String sdkVersionName) {
        this.context = context;
        this.nativeAds = nativeAds;
        this.slotId = slotId;
        this.appKey = appKey;
        this.listener = listener;
        // Created before the request is built, so getCallback already returns this object while
        // NativeAdRequest is being constructed with this loader.
        adCallback = new AdCallback();
        loader = new NativeAdRequest(this.context, this, this.slotId, this.appKey, sdkVersionCode, sdkVersionName);
    }

    public AdCallback getCallback() {
        return adCallback;
    }

    public class AdCallback {
        /**
         * ads is final so the posted Runnable can capture it. The same list reference is
         * delivered, not a copy.
         */
        public void onAdReady(final ArrayList<NativeAdResponse> ads) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null listener turns the delivery into a no-op instead of a crash.
                    if (listener != null) {
                        listener.onAdReady(ads);
                    }
                }
            });

        }

        public void onAdFailed(final String msg) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdFailed(msg);
                    }

                }
            });
        }
    }

    public void onDestroy() {
        loader = null;
    }

    public static void setAdSize(String slotId, int width, int height){
        AdRequestParams.setAdSize(slotId, width, height);
    }
}
