// STAND-IN for the vendor ad SDK, written from this project's call sites: not the vendor's code.
package com.baidu.mobad.feeds;

import android.view.View;

import java.util.List;

public interface NativeResponse {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getBaiduLogoUrl();

    String getAdLogoUrl();

    String getBrandName();

    String getECPMLevel();

    String getAdMaterialType();

    MaterialType getMaterialType();

    String getImageUrl();

    List<String> getMultiPicUrls();

    String getVideoUrl();

    int getDuration();

    boolean isDownloadApp();

    int getDownloadStatus();

    String getAppPackage();

    String getAppVersion();

    long getAppSize();

    void handleClick(View v);

    void registerViewForInteraction(View container, AdInteractionListener listener);

    enum MaterialType {
        NORMAL, VIDEO, HTML;

        /** The type whose name matches, ignoring case; NORMAL for anything else. */
        public static MaterialType parse(String s) {
            for (MaterialType t : values()) {
                if (t.name().equalsIgnoreCase(s)) {
                    return t;
                }
            }
            return NORMAL;
        }
    }

    interface AdInteractionListener {
        void onAdClick();

        void onADExposed();

        void onADStatusChanged();
    }
}
