package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.fenvezo.stub.StandIn;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the vendor SDK, not the vendor's code: a template ad (banner, interstitial, native).
 * render() posts onRenderSuccess with the view sized from the slot's express size; the view reports
 * onAdShow when it shows and onAdClicked when tapped. Its close control closes the interstitial
 * window, or else shows the dislike dialog, or else picks the first dislike reason.
 */
public class TTNativeExpressAd {
    private final Context context;
    private final AdSlot slot;
    private final String title;
    private FrameLayout view;
    private ExpressAdInteractionListener listener;
    private TTDislikeDialogAbstract dislikeDialog;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private Dialog window;

    TTNativeExpressAd(Context context, AdSlot slot, String title) {
        this.context = context;
        this.slot = slot;
        this.title = title;
    }

    public int getInteractionType() {
        return TTAdNative.INTERACTION_TYPE;
    }

    /** 3: one large image. */
    public int getImageMode() {
        return 3;
    }

    /** Never called back: the stand-in serves no download ads. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public List<FilterWord> getFilterWords() {
        List<FilterWord> words = new ArrayList<>();
        words.add(new FilterWord("不感兴趣"));
        words.add(new FilterWord("屏蔽", new FilterWord("屏蔽此类广告"), new FilterWord("屏蔽该广告主")));
        return words;
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        dislikeDialog = dialog;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    public void render() {
        StandIn.post(() -> {
            if (listener != null) {
                listener.onRenderSuccess(getExpressAdView(), slot.expressWidth, slot.expressHeight);
            }
        });
    }

    /** Stops the callbacks and closes the interstitial window. */
    public void destroy() {
        listener = null;
        dislikeCallback = null;
        if (window != null) {
            window.dismiss();
        }
    }

    /** One image per ad: nothing to slide. */
    public void setSlideIntervalTime(int intervalMs) {
    }

    /** Never called back: the stand-in serves image ads. */
    public void setVideoAdListener(ExpressVideoAdListener listener) {
    }

    /** Image ads: no video to interrupt. */
    public void setCanInterruptVideoPlay(boolean canInterrupt) {
    }

    /** Shows the view in a window over the activity; closing it gives onAdDismiss. */
    public void showInteractionExpressAd(Activity activity) {
        window = new Dialog(activity);
        window.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setContentView(getExpressAdView());
        window.setOnDismissListener(d -> {
            if (listener instanceof AdInteractionListener) {
                ((AdInteractionListener) listener).onAdDismiss();
            }
        });
        window.show();
    }

    public View getExpressAdView() {
        if (view == null) {
            view = TTAdNative.adView(context, title, "×", v -> close());
            view.setLayoutParams(new ViewGroup.LayoutParams(px(slot.expressWidth, ViewGroup.LayoutParams.MATCH_PARENT),
                    px(slot.expressHeight, ViewGroup.LayoutParams.WRAP_CONTENT)));
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(v, getInteractionType());
                }
            });
            StandIn.whenShown(view, () -> {
                if (listener != null) {
                    listener.onAdShow(view, getInteractionType());
                }
            });
        }
        return view;
    }

    private int px(float dp, int unset) {
        return dp > 0 ? Math.round(dp * context.getResources().getDisplayMetrics().density) : unset;
    }

    private void close() {
        if (window != null) {
            window.dismiss();
        } else if (dislikeDialog != null) {
            dislikeDialog.show();
        } else if (dislikeCallback != null) {
            dislikeCallback.onSelected(0, getFilterWords().get(0).getName());
        }
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    public interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();

        void onClickRetry();
    }
}
