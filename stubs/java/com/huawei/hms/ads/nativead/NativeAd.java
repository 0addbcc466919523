// STAND-IN for the vendor ad SDK, written from this project's call sites: not the vendor's code.
package com.huawei.hms.ads.nativead;

import com.fenvezo.stub.StandIn;
import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.VideoOperator;

/** One native ad; reports its impression (once) and clicks to the loader's AdListener. */
public class NativeAd {
    private final String slotId;
    private final AdListener listener;
    private final VideoOperator videoOperator = new VideoOperator();
    private boolean impressed;
    private boolean destroyed;

    NativeAd(String slotId, AdListener listener) {
        this.slotId = slotId;
        this.listener = listener;
    }

    public String getTitle() {
        return StandIn.title("huawei", slotId);
    }

    public String getDescription() {
        return "stand-in ad for slot " + slotId;
    }

    public String getAdSource() {
        return "huawei";
    }

    public String getCallToAction() {
        return "Open";
    }

    public MediaContent getMediaContent() {
        return new MediaContent(getTitle());
    }

    public VideoOperator getVideoOperator() {
        return videoOperator;
    }

    public void destroy() {
        destroyed = true;
    }

    void shown() {
        if (!impressed && !destroyed) {
            impressed = true;
            listener.onAdImpression();
        }
    }

    void clicked() {
        if (!destroyed) {
            listener.onAdClicked();
        }
    }

    public interface NativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
