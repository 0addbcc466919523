package com.bytedance.sdk.openadsdk;

import android.view.View;

import com.fenvezo.stub.StandIn;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the vendor SDK, not the vendor's code: a self-rendered ad's data. The stand-in's
 * ads open a landing page and carry their title and one image (StandIn.image): the host shows them
 * in its own layout.
 */
public class TTNativeAd {
    private final String title;

    TTNativeAd(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return "A stand-in ad: " + title;
    }

    public String getSource() {
        return "TT";
    }

    public TTImage getIcon() {
        return null;
    }

    public int getInteractionType() {
        return TTAdNative.INTERACTION_TYPE;
    }

    /** Only download ads (type 4) name an app. */
    public long getAppSize() {
        return 0;
    }

    public double getAppScore() {
        return 0;
    }

    /** 3: one large image. */
    public int getImageMode() {
        return 3;
    }

    public List<TTImage> getImageList() {
        List<TTImage> images = new ArrayList<>();
        images.add(() -> StandIn.image("tt-" + title, 690, 388));
        return images;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
