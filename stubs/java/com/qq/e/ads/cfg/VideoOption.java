// STAND-IN for the vendor ad SDK (com.qq.e), not the vendor's code: written from the calls in com.fenvezo.polyunion.
package com.qq.e.ads.cfg;

/** Video options. The stand-in's "video" is a coloured view that plays when shown, so the options change nothing. */
public class VideoOption {
    private VideoOption() {
    }

    public static class Builder {
        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public Builder setNeedProgressBar(boolean need) {
            return this;
        }

        public Builder setEnableUserControl(boolean enable) {
            return this;
        }

        public Builder setEnableDetailPage(boolean enable) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
