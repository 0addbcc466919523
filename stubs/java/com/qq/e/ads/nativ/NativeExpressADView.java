// STAND-IN for the vendor ad SDK (com.qq.e), not the vendor's code: written from the calls in com.fenvezo.polyunion.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvezo.stub.StandIn;
import com.qq.e.comm.pi.AdData;

/**
 * A template ad. render() draws the ad and answers onRenderSuccess on the loader's listener (for a
 * video with a media listener also init, loading, ready and cached); onADExposure follows once the
 * view is rendered and on screen (a video then starts and completes after 5 s). A tap on the ad
 * gives onADClicked, a tap on its x gives onADClosed.
 */
public class NativeExpressADView extends FrameLayout {
    private final ADSize size;
    private final String title;
    private final int pattern;
    private final NativeExpressAD.NativeExpressADListener listener;
    private NativeExpressMediaListener mediaListener;
    private boolean rendered;
    private boolean destroyed;

    private final AdData boundData = new AdData() {
        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getDesc() {
            return "stand-in template ad";
        }

        @Override
        public int getECPM() {
            return 100;
        }

        @Override
        public String getECPMLevel() {
            return "A";
        }

        @Override
        public int getAdPatternType() {
            return pattern;
        }

        @Override
        public int getVideoDuration() {
            return pattern == 2 ? StandIn.VIDEO_MS : 0;
        }

        @Override
        public boolean equalsAdData(AdData other) {
            return other != null && title.equals(other.getTitle());
        }
    };

    NativeExpressADView(Context context, ADSize size, String title, int pattern, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.size = size;
        this.title = title;
        this.pattern = pattern;
        this.listener = listener;
    }

    public AdData getBoundData() {
        return boundData;
    }

    public void setMediaListener(NativeExpressMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void render() {
        StandIn.post(() -> {
            if (destroyed || rendered) {
                return;
            }
            float density = getResources().getDisplayMetrics().density;
            View ad = StandIn.view(getContext(), title);
            ad.setOnClickListener(v -> listener.onADClicked(this));
            addView(ad, new LayoutParams(size.widthDp > 0 ? (int) (size.widthDp * density) : LayoutParams.MATCH_PARENT,
                    size.heightDp > 0 ? (int) (size.heightDp * density) : LayoutParams.WRAP_CONTENT));
            addView(StandIn.closeMark(getContext(), " x ", v -> {
                removeAllViews();
                listener.onADClosed(this);
            }), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            rendered = true;
            listener.onRenderSuccess(this);
            if (pattern == 2 && mediaListener != null) {
                mediaListener.onVideoInit(this);
                mediaListener.onVideoLoading(this);
                mediaListener.onVideoReady(this, StandIn.VIDEO_MS);
                mediaListener.onVideoCached(this);
            }
            StandIn.whenShown(this, () -> {
                if (destroyed) {
                    return;
                }
                listener.onADExposure(this);
                if (pattern == 2 && mediaListener != null) {
                    mediaListener.onVideoStart(this);
                    StandIn.postDelayed(() -> {
                        if (!destroyed) {
                            mediaListener.onVideoComplete(this);
                        }
                    }, StandIn.VIDEO_MS);
                }
            });
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
