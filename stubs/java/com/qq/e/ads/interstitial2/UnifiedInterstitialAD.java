// STAND-IN for the vendor ad SDK (com.qq.e), not the vendor's code: written from the calls in com.fenvezo.polyunion.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.fenvezo.stub.StandIn;
import com.qq.e.comm.util.AdError;

/**
 * loadAD answers onADReceive (and, for a video, the media load events and onVideoCached), or
 * onNoAD for a failing slot id. show/showAsPopupWindow open a dialog with the ad and play
 * onADOpened, onADExposure (and onVideoStart, onVideoComplete after 5 s for a video); a tap
 * gives onADClicked, close() or dismissing the dialog gives onADClosed.
 * A slot id that contains "video" serves a video (pattern 2), any other a large image (pattern 1).
 */
public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private UnifiedInterstitialMediaListener mediaListener;
    private Dialog dialog;
    private boolean loaded;
    private boolean destroyed;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void loadAD() {
        StandIn.load(posId, () -> {
            if (destroyed) {
                return;
            }
            loaded = true;
            listener.onADReceive();
            if (getAdPatternType() == 2) {
                if (mediaListener != null) {
                    mediaListener.onVideoInit();
                    mediaListener.onVideoLoading();
                    mediaListener.onVideoReady(StandIn.VIDEO_MS);
                }
                listener.onVideoCached();
            }
        }, () -> {
            if (!destroyed) {
                listener.onNoAD(new AdError(404, "no ad for slot " + posId));
            }
        });
    }

    public void show() {
        open(android.R.style.Theme_NoTitleBar_Fullscreen, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void showAsPopupWindow() {
        open(0, (int) (300 * activity.getResources().getDisplayMetrics().density));
    }

    private void open(int theme, int height) {
        if (!loaded || destroyed || dialog != null) {
            return;
        }
        loaded = false;
        View ad = StandIn.view(activity, StandIn.title("GDT", posId));
        ad.setOnClickListener(v -> listener.onADClicked());
        final Dialog shown = StandIn.dialog(activity, theme, ad, height, () -> {
            dialog = null;
            listener.onADClosed();
        });
        dialog = shown;
        StandIn.post(() -> {
            listener.onADOpened();
            listener.onADExposure();
            if (getAdPatternType() == 2 && mediaListener != null) {
                mediaListener.onVideoStart();
                StandIn.postDelayed(() -> {
                    if (shown.isShowing()) {
                        mediaListener.onVideoComplete();
                    }
                }, StandIn.VIDEO_MS);
            }
        });
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void destroy() {
        destroyed = true;
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
    }

    public int getECPM() {
        return 100;
    }

    public String getECPMLevel() {
        return "A";
    }

    public int getAdPatternType() {
        return posId != null && posId.contains("video") ? 2 : 1;
    }
}
