// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.sogou.feedads.api.opensdk;

/** How feed videos play; the stand-in's ads are not videos, so it changes nothing. */
public class VideoOption {
    public enum AutoPlayPolicy {
        ALWAYS, WIFI, NEVER
    }

    public static class Builder {
        public Builder setDetailPageMuted(boolean muted) {
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public Builder setAutoPlayPolicy(AutoPlayPolicy policy) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
