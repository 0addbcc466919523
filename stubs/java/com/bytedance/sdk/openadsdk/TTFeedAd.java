package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenvezo.stub.StandIn;

import java.util.List;

/**
 * STAND-IN for the vendor SDK, not the vendor's code: a feed ad. Once registered, the container
 * reports onAdShow when it shows; a tap on a creative view is onAdCreativeClick, on another click
 * view onAdClicked.
 */
public class TTFeedAd extends TTNativeAd {
    private final Context context;
    private final AdSlot slot;
    private View adView;

    TTFeedAd(Context context, AdSlot slot, String title) {
        super(title);
        this.context = context;
        this.slot = slot;
    }

    /** Only download ads use it; the stand-in serves none. */
    public void setActivityForDownloadApp(Activity activity) {
    }

    /** Never called back: the stand-in serves image ads. */
    public void setVideoAdListener(VideoAdListener listener) {
    }

    /** The ad's media: StandIn.view at the slot's image size (px). */
    public View getAdView() {
        if (adView == null) {
            adView = StandIn.view(context, getTitle());
            adView.setLayoutParams(new ViewGroup.LayoutParams(
                    slot.imageWidth > 0 ? slot.imageWidth : ViewGroup.LayoutParams.MATCH_PARENT,
                    slot.imageHeight > 0 ? slot.imageHeight : ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return adView;
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, final List<View> creativeViews,
                                           final AdInteractionListener listener) {
        View.OnClickListener click = v -> {
            if (creativeViews.contains(v)) {
                listener.onAdCreativeClick(v, this);
            } else {
                listener.onAdClicked(v, this);
            }
        };
        for (View v : clickViews) {
            v.setOnClickListener(click);
        }
        for (View v : creativeViews) {
            v.setOnClickListener(click);
        }
        StandIn.whenShown(container, () -> listener.onAdShow(this));
    }

    /** Never called back: the stand-in serves no download ads. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }
}
