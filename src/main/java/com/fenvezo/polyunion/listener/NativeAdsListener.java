package com.fenvezo.polyunion.listener;

import com.fenvezo.polyunion.view.NativeAdsResponse;

import java.util.ArrayList;

public interface NativeAdsListener {

    /**
     * When ad request succeed,return native ad info object.
     *
     * @param nativeAdsResponseArrayList
     */
    void onAdReady(ArrayList<NativeAdsResponse> nativeAdsResponseArrayList);

    /**
     * Called with an error message when the request fails.
     */
    void onAdFailed(String msg);
}
