// STAND-IN for the vendor ad SDK, written from this project's call sites: not the vendor's code.
package com.huawei.hms.ads.nativead;

public class NativeAdConfiguration {
    public static class Builder {
        /** 2: the ad-choices mark at the bottom right; the stand-in draws no such mark. */
        public Builder setChoicesPosition(int pos) {
            return this;
        }

        public NativeAdConfiguration build() {
            return new NativeAdConfiguration();
        }
    }
}
