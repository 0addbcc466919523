/*
 * Receives either the list of loaded native ad responses or a failure message.
 */
package com.fenvezo.union;

import com.fenvezo.union.core.NativeAdResponse;

import java.util.ArrayList;

public interface NativeAdsListener {
	void onAdReady(ArrayList<NativeAdResponse> nativeAdResponse);
	void onAdFailed(String s);
}
