// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.jd.ad.sdk.core.an;

import android.view.View;

public interface JadNativeAdInteractionListener {
    void nativeAdDidClick(JadNativeAd ad, View view);

    void nativeAdDidClose(JadNativeAd ad, View view);

    void nativeAdBecomeVisible(JadNativeAd ad);
}
