// STAND-IN for the vendor ad SDK, written from this project's call sites: not the vendor's code.
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvezo.stub.StandIn;
import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;

/**
 * Banner: loadAd gives onAdLoaded (or onAdFailed) and fills the view at the banner size;
 * onAdImpression once the ad is in a window, onAdClicked on a click, onAdClosed from its close mark.
 */
public class BannerView extends FrameLayout {
    private String adId;
    private BannerAdSize size = BannerAdSize.BANNER_SIZE_360_57;
    private AdListener listener;
    private boolean destroyed;

    public BannerView(Context context) {
        super(context);
    }

    public void setAdId(String slotId) {
        adId = slotId;
    }

    public void setBannerAdSize(BannerAdSize s) {
        size = s;
    }

    public void setAdListener(AdListener l) {
        listener = l;
    }

    public void loadAd(AdParam param) {
        StandIn.load(adId, () -> {
            if (destroyed) {
                return;
            }
            float density = getResources().getDisplayMetrics().density;
            TextView ad = StandIn.view(getContext(), StandIn.title("huawei", adId));
            ad.setOnClickListener(v -> listener.onAdClicked());
            StandIn.whenShown(ad, () -> {
                if (!destroyed) listener.onAdImpression();
            });
            addView(ad, new LayoutParams((int) (size.width * density), (int) (size.height * density)));
            addView(StandIn.closeMark(getContext(), " × ", v -> listener.onAdClosed()), new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            listener.onAdLoaded();
        }, () -> {
            if (!destroyed) listener.onAdFailed(3);
        });
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        destroyed = true;
    }
}
