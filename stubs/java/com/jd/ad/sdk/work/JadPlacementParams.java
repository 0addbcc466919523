// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.jd.ad.sdk.work;

/**
 * What an ad request asks for: the placement, the ad's size (px for splash, dp otherwise) and
 * whether the ad hides its close (a long click on the ad view closes it).
 */
public class JadPlacementParams {
    public final String placementId;
    public final float width;
    public final float height;
    public final boolean closeHide;

    private JadPlacementParams(Builder b) {
        placementId = b.placementId;
        width = b.width;
        height = b.height;
        closeHide = b.closeHide;
    }

    public static class Builder {
        private String placementId;
        private float width;
        private float height;
        private boolean closeHide;

        public Builder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public Builder setSize(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** The stand-in opens no deep links. */
        public Builder setSupportDeepLink(boolean supportDeepLink) {
            return this;
        }

        public Builder setCloseHide(boolean closeHide) {
            this.closeHide = closeHide;
            return this;
        }

        /** The stand-in answers at once, within any timeout. */
        public Builder setTimeout(int seconds) {
            return this;
        }

        public JadPlacementParams build() {
            return new JadPlacementParams(this);
        }
    }
}
