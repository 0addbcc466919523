// STAND-IN for the vendor ad SDK, written from this project's call sites: not the vendor's code.
package com.huawei.hms.ads.nativead;

import android.content.Context;

import com.fenvezo.stub.StandIn;
import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;

/**
 * loadAd hands one ad (no count is passed) to onNativeAdLoaded, then calls onAdLoaded; or
 * onAdFailed.
 */
public class NativeAdLoader {
    private final Builder builder;

    private NativeAdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdParam param) {
        StandIn.load(builder.slotId, () -> {
            builder.loadedListener.onNativeAdLoaded(new NativeAd(builder.slotId, builder.adListener));
            builder.adListener.onAdLoaded();
        }, () -> builder.adListener.onAdFailed(3));
    }

    public static class Builder {
        private final String slotId;
        private NativeAd.NativeAdLoadedListener loadedListener;
        private AdListener adListener;

        public Builder(Context context, String slotId) {
            this.slotId = slotId;
        }

        /**
         * The options are ignored here, unlike the real loader, which applies them to the ads it
         * loads.
         */
        public Builder setNativeAdOptions(NativeAdConfiguration c) {
            return this;
        }

        public Builder setNativeAdLoadedListener(NativeAd.NativeAdLoadedListener l) {
            loadedListener = l;
            return this;
        }

        public Builder setAdListener(AdListener l) {
            adListener = l;
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader(this);
        }
    }
}
