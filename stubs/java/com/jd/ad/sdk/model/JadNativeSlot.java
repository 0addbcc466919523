// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.jd.ad.sdk.model;

/** What a self-render request asks for: the placement and its image size (dp). */
public class JadNativeSlot {
    public final String placementId;
    public final float imageWidth;
    public final float imageHeight;

    private JadNativeSlot(Builder b) {
        placementId = b.placementId;
        imageWidth = b.imageWidth;
        imageHeight = b.imageHeight;
    }

    public static class Builder {
        private String placementId;
        private float imageWidth;
        private float imageHeight;

        public Builder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public Builder setImageSize(float width, float height) {
            imageWidth = width;
            imageHeight = height;
            return this;
        }

        /** The stand-in opens no deep links. */
        public Builder setSupportDeepLink(boolean supportDeepLink) {
            return this;
        }

        public JadNativeSlot build() {
            return new JadNativeSlot(this);
        }
    }
}
