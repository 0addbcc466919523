// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenvezo.stub.StandIn;

import java.util.Collections;
import java.util.List;

/**
 * A loaded self-render ad: a single image that opens a page (no video, no download). Once the
 * host registers its views it reports onAdShow; a click on a registered view reports onAdClicked.
 */
public class KsNativeAd {
    private final long posId;
    private final int index;
    private AdInteractionListener listener;

    KsNativeAd(long posId, int index) {
        this.posId = posId;
        this.index = index;
    }

    public String getActionDescription() {
        return StandIn.title("KS", String.valueOf(posId)) + " " + (index + 1);
    }

    public String getAdDescription() {
        return "stand-in ad";
    }

    public String getAdSource() {
        return "KS";
    }

    public String getAppIconUrl() {
        return StandIn.image("ks-" + posId + "-icon", 128, 128);
    }

    public String getAppName() {
        return getActionDescription();
    }

    public String getAppDownloadCountDes() {
        return "";
    }

    public float getAppScore() {
        return 0;
    }

    /** 2: opens a page. */
    public int getInteractionType() {
        return 2;
    }

    /** 2: a single image. */
    public int getMaterialType() {
        return 2;
    }

    public List<KsImage> getImageList() {
        return Collections.singletonList(new KsImage(StandIn.image("ks-" + posId + "-" + index, 640, 320)));
    }

    public String getVideoUrl() {
        return null;
    }

    public int getVideoDuration() {
        return 0;
    }

    public int getECPM() {
        return 0;
    }

    /** The stand-in's ads are images: no video plays. */
    public void setVideoPlayListener(VideoPlayListener listener) {
    }

    /** The stand-in's ads are images: there is no video view. */
    public View getVideoView(Context context, KsAdVideoPlayConfig config) {
        return null;
    }

    /** The stand-in's ads open a page: nothing downloads. */
    public void setDownloadListener(KsAppDownloadListener listener) {
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, AdInteractionListener interactionListener) {
        listener = interactionListener;
        for (View v : clickViews) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAdClicked(view, KsNativeAd.this);
                }
            });
        }
        // The stub ignores the container and reports a show on the next main-looper turn, whether
        // or not the views are on screen. The real ad reports its show once the views are actually
        // visible.
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(KsNativeAd.this);
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);
    }

    public interface VideoPlayListener {
        void onVideoPlayStart();

        void onVideoPlayComplete();

        void onVideoPlayError(int code, int extra);
    }
}
