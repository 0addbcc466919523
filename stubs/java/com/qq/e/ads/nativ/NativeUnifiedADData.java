// STAND-IN for the vendor ad SDK (com.qq.e), not the vendor's code: written from the calls in com.fenvezo.polyunion.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvezo.stub.StandIn;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * A self-render ad; the host draws it from the data. bindAdToView marks the container with the
 * ad's title, gives onADExposed once the container is on screen and onADClicked when one of the
 * click views is tapped. bindMediaView shows the ad in the MediaView and plays init, loading,
 * ready, loaded(5000), then start once shown and completed 5 s later. Image URLs are
 * StandIn.image's. An app ad's status stays 0 (no download).
 */
public class NativeUnifiedADData {
    private final String posId;
    private final int index;
    private final String title;
    private final int pattern;
    private final boolean appAd;
    private NativeADEventListener eventListener;
    private NativeADMediaListener mediaListener;
    private boolean exposed;
    private boolean videoLoaded;
    private boolean videoStarted;
    private boolean destroyed;

    NativeUnifiedADData(String posId, int index, int pattern, boolean appAd) {
        this.posId = posId;
        this.index = index;
        this.title = StandIn.title("GDT", posId) + " #" + index;
        this.pattern = pattern;
        this.appAd = appAd;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return "stand-in self-render ad";
    }

    public String getIconUrl() {
        return image("icon");
    }

    public String getImgUrl() {
        return image("img1");
    }

    public List<String> getImgList() {
        List<String> images = new ArrayList<>();
        images.add(getImgUrl());
        if (pattern == 3) {
            images.add(image("img2"));
            images.add(image("img3"));
        }
        return images;
    }

    private String image(String name) {
        return StandIn.image("gdt-" + posId + "-" + index + "-" + name, 640, 320);
    }

    public int getAppScore() {
        return appAd ? 4 : 0;
    }

    public int getAdPatternType() {
        return pattern;
    }

    public boolean isAppAd() {
        return appAd;
    }

    public int getAppStatus() {
        return 0;
    }

    public int getProgress() {
        return 0;
    }

    public int getECPM() {
        return 100;
    }

    public String getECPMLevel() {
        return "A";
    }

    public long getDownloadCount() {
        return 0;
    }

    public double getAppPrice() {
        return 0;
    }

    public int getVideoDuration() {
        return pattern == 2 ? StandIn.VIDEO_MS : 0;
    }

    public boolean equalsAdData(NativeUnifiedADData other) {
        return other != null && title.equals(other.title);
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        eventListener = listener;
    }

    public void bindAdToView(Context context, final NativeAdContainer container, FrameLayout.LayoutParams mediaParams, List<View> clickViews) {
        for (View v : clickViews) {
            v.setOnClickListener(clicked -> {
                if (!destroyed && eventListener != null) {
                    eventListener.onADClicked();
                }
            });
        }
        container.addView(StandIn.view(context, title), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        StandIn.whenShown(container, () -> {
            if (destroyed || exposed) {
                return;
            }
            exposed = true;
            if (eventListener != null) {
                eventListener.onADExposed();
            }
            startVideo();
        });
    }

    public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) {
        mediaListener = listener;
        mediaView.removeAllViews();
        mediaView.addView(StandIn.view(mediaView.getContext(), title),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        StandIn.post(() -> {
            if (destroyed) {
                return;
            }
            listener.onVideoInit();
            listener.onVideoLoading();
            listener.onVideoReady();
            listener.onVideoLoaded(StandIn.VIDEO_MS);
            videoLoaded = true;
            startVideo();
        });
    }

    private void startVideo() {
        if (mediaListener == null || !videoLoaded || !exposed || videoStarted) {
            return;
        }
        videoStarted = true;
        mediaListener.onVideoStart();
        StandIn.postDelayed(() -> {
            if (!destroyed) {
                mediaListener.onVideoCompleted();
            }
        }, StandIn.VIDEO_MS);
    }

    /** Nothing is paused in the stand-in, so there is nothing to resume. */
    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }
}
