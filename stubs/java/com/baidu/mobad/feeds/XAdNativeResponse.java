// STAND-IN for the vendor ad SDK, written from this project's call sites: not the vendor's code.
package com.baidu.mobad.feeds;

import android.view.View;

import com.fenvezo.stub.StandIn;

import java.util.Collections;
import java.util.List;

/**
 * One native ad for a slot: an image ad (its image is StandIn.image's)
 * that is no app download. onADExposed once the registered container is in a window, onAdClick
 * on handleClick.
 */
public class XAdNativeResponse implements NativeResponse {
    private final String slotId;
    private AdInteractionListener listener;
    private boolean exposed;

    XAdNativeResponse(String slotId) {
        this.slotId = slotId;
    }

    @Override
    public String getTitle() {
        return StandIn.title("baidu", slotId);
    }

    @Override
    public String getDesc() {
        // A fixed text built from the slot id, where the vendor's SDK gives the served ad's
        // description.
        return "stand-in ad for slot " + slotId;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public String getBaiduLogoUrl() {
        return null;
    }

    @Override
    public String getAdLogoUrl() {
        return null;
    }

    @Override
    public String getBrandName() {
        return "baidu";
    }

    @Override
    public String getECPMLevel() {
        return "";
    }

    @Override
    public String getAdMaterialType() {
        return "normal";
    }

    @Override
    public MaterialType getMaterialType() {
        return MaterialType.NORMAL;
    }

    @Override
    public String getImageUrl() {
        return StandIn.image("baidu-" + slotId, 640, 320);
    }

    @Override
    public List<String> getMultiPicUrls() {
        return Collections.emptyList();
    }

    @Override
    public String getVideoUrl() {
        return null;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public boolean isDownloadApp() {
        return false;
    }

    @Override
    public int getDownloadStatus() {
        return -1;
    }

    @Override
    public String getAppPackage() {
        return null;
    }

    @Override
    public String getAppVersion() {
        return null;
    }

    @Override
    public long getAppSize() {
        return 0;
    }

    @Override
    public void handleClick(View v) {
        listener.onAdClick();
    }

    @Override
    public void registerViewForInteraction(View container, AdInteractionListener l) {
        listener = l;
        StandIn.whenShown(container, () -> {
            if (!exposed) {
                exposed = true;
                listener.onADExposed();
            }
        });
    }
}
