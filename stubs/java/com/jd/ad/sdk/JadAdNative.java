// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.jd.ad.sdk;

import android.app.Activity;

import com.fenvezo.stub.StandIn;
import com.jd.ad.sdk.core.an.JadMaterialData;
import com.jd.ad.sdk.core.an.JadNativeAd;
import com.jd.ad.sdk.core.an.JadNativeAdCallback;
import com.jd.ad.sdk.model.JadNativeSlot;
import com.jd.ad.sdk.model.error.JadErrorBuilder;

import java.util.Collections;

/**
 * Self-render ads: one material (title, description, one image of the slot's image size) per
 * placement, or nativeAdDidFail for a failing placement id.
 */
public class JadAdNative {
    private static final JadAdNative INSTANCE = new JadAdNative();

    public static JadAdNative getInstance() {
        return INSTANCE;
    }

    public void loadFeedAd(Activity activity, final JadNativeSlot slot, final JadNativeAdCallback callback) {
        StandIn.load(slot.placementId, new Runnable() {
            @Override
            public void run() {
                String image = StandIn.image("jd-" + slot.placementId, (int) slot.imageWidth, (int) slot.imageHeight);
                JadMaterialData data = new JadMaterialData(StandIn.title("JD", slot.placementId),
                        "stand-in material", Collections.singletonList(image), "JD");
                callback.nativeAdDidLoad(new JadNativeAd(Collections.singletonList(data)));
            }
        }, new Runnable() {
            @Override
            public void run() {
                callback.nativeAdDidFail(null, JadErrorBuilder.buildError(1, "no ad for " + slot.placementId));
            }
        });
    }
}
