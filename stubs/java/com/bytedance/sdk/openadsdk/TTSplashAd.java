package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvezo.stub.StandIn;

/**
 * STAND-IN for the vendor SDK, not the vendor's code: a splash ad. Its view counts down from
 * SECONDS once it shows; it ends with onAdTimeOver, or with onAdSkip when its skip control is
 * tapped. A tap elsewhere is a click.
 */
public class TTSplashAd {
    private static final int SECONDS = StandIn.SHOW_MS / 1000;

    private final FrameLayout view;
    private final TextView skipText;
    private AdInteractionListener listener;
    private int secondsLeft = SECONDS;

    TTSplashAd(Context context, String title) {
        view = TTAdNative.adView(context, title, "跳过 " + SECONDS, v -> skip());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        skipText = (TextView) view.getChildAt(1);
        view.setOnClickListener(v -> listener.onAdClicked(v, getInteractionType()));
        StandIn.whenShown(view, () -> {
            listener.onAdShow(view, getInteractionType());
            StandIn.postDelayed(this::tick, 1000);
        });
    }

    private void tick() {
        if (secondsLeft <= 0) {
            return;
        }
        secondsLeft--;
        if (secondsLeft == 0) {
            listener.onAdTimeOver();
        } else {
            skipText.setText("跳过 " + secondsLeft);
            StandIn.postDelayed(this::tick, 1000);
        }
    }

    private void skip() {
        if (secondsLeft <= 0) {
            return;
        }
        secondsLeft = 0;
        listener.onAdSkip();
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public int getInteractionType() {
        return TTAdNative.INTERACTION_TYPE;
    }

    /** Never called back: the stand-in serves no download ads. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
