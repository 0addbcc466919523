/*
 * Receives the loaded native video responses, or a failure message instead.
 */
package com.fenvezo.union;

import java.util.ArrayList;

public interface NativeVideoAdListener {
    void onAdReady(ArrayList<NativeVideoResponse> nativeAdResponse);
    void onAdFailed(String s);
}
