package com.fenvezo.stub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * STAND-IN, not a vendor's code: the rules that every vendor SDK stand-in under stubs/ shares.
 * A slot id that begins with "fail" (or, for a vendor whose ids are numbers, a negative id) answers
 * with the vendor's failure callback (load); callbacks are posted on the main looper; an ad view
 * is a solid colour with the ad's title, and where the vendor draws no close control a long click
 * on it closes the ad; show/exposure is posted once the ad's view is in a window (whenShown); a
 * video plays VIDEO_MS, a splash lasts SHOW_MS. Express, Timed and FullScreen are the ad shapes
 * that several vendors' stand-ins share.
 */
public final class StandIn {
    /** How long a stand-in video plays. */
    public static final int VIDEO_MS = 5000;
    /** How long a stand-in splash shows. */
    public static final int SHOW_MS = 5000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandIn() {
    }

    /** The shared failure rule: a slot id that begins with "fail", or a negative numeric id, gets no ad. */
    public static boolean fails(String slotId) {
        return slotId == null || slotId.startsWith("fail") || slotId.startsWith("-");
    }

    /** Posts the answer to an ad request: failed when the slot fails (see fails), else loaded. */
    public static void load(final String slotId, final Runnable loaded, final Runnable failed) {
        post(() -> (fails(slotId) ? failed : loaded).run());
    }

    /** The title a stand-in gives the ad it serves for a slot. */
    public static String title(String vendor, String slotId) {
        return vendor + " ad " + slotId;
    }

    /**
     * The URL of a stand-in ad's image of w x h: on the stand-in ad server that the fenvezo.server
     * setting names (it serves /img/WxH/NAME.png), else on a host that nothing serves.
     */
    public static String image(String name, int w, int h) {
        return System.getProperty("fenvezo.server", "https://stand-in.invalid") + "/img/" + w + "x" + h + "/"
                + name.replaceAll("[^\\w.-]", "") + ".png";
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static void postDelayed(Runnable r, long delayMs) {
        MAIN.postDelayed(r, delayMs);
    }

    /** A view that shows: the ad's title in white on a solid colour taken from the title. */
    public static TextView view(Context ctx, String title) {
        TextView v = new TextView(ctx);
        v.setText(title);
        v.setTextColor(Color.WHITE);
        v.setGravity(Gravity.CENTER);
        float hue = (title.hashCode() & 0x7fffffff) % 360;
        v.setBackgroundColor(Color.HSVToColor(new float[]{hue, 0.7f, 0.45f}));
        return v;
    }

    /**
     * view(ctx, title) that reports a click on a click and closes on a long click, the close gesture
     * of the stand-ins that draw no close control (close returns false where the ad may not close).
     */
    public static TextView view(Context ctx, String title, View.OnClickListener click, View.OnLongClickListener close) {
        TextView v = view(ctx, title);
        v.setOnClickListener(click);
        v.setOnLongClickListener(close);
        return v;
    }

    /** A close control to lay over an ad: the text in white; a click on it runs onClick. */
    public static TextView closeMark(Context ctx, String text, View.OnClickListener onClick) {
        TextView close = new TextView(ctx);
        close.setText(text);
        close.setTextColor(Color.WHITE);
        close.setOnClickListener(onClick);
        return close;
    }

    /** Runs r once, when v is (or gets) attached to a window. */
    public static void whenAttached(View v, final Runnable r) {
        if (v.getWindowToken() != null) {
            r.run();
            return;
        }
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                view.removeOnAttachStateChangeListener(this);
                r.run();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }

    /** Posts r once, when v is (or gets) attached to a window: the ad shows. */
    public static void whenShown(View v, final Runnable r) {
        whenAttached(v, () -> post(r));
    }

    /**
     * Opens a dialog (theme 0: the default) that shows the ad view, height MATCH_PARENT or px high;
     * closed runs once it is dismissed.
     */
    public static Dialog dialog(Context ctx, int theme, View ad, int height, final Runnable closed) {
        Dialog dialog = new Dialog(ctx, theme);
        dialog.setContentView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        dialog.setOnDismissListener(d -> closed.run());
        dialog.show();
        return dialog;
    }

    /**
     * An ad whose view the host takes and adds itself (banner, feed): onShow is posted once, when
     * the view has been handed out and a listener is set; a click on the view reports onClick, a
     * long click onClose where the ad may close and a listener is set.
     */
    public abstract static class Express<L> {
        protected L listener;
        private View view;
        private boolean shown;

        protected void listen(L listener) {
            this.listener = listener;
            showOnce();
        }

        /** The ad's view, made on the first call. */
        protected View view(Context ctx, String title) {
            if (view == null) {
                view = StandIn.view(ctx, title, v -> {
                    if (listener != null) onClick(listener);
                }, v -> {
                    if (!closable() || listener == null) return false;
                    onClose(listener);
                    return true;
                });
                showOnce();
            }
            return view;
        }

        private void showOnce() {
            post(() -> {
                if (shown || view == null || listener == null) return;
                shown = true;
                onShow(listener);
            });
        }

        protected boolean closable() {
            return true;
        }

        protected abstract void onClick(L listener);

        protected abstract void onShow(L listener);

        protected abstract void onClose(L listener);
    }

    /**
     * An ad that plays for a while (splash, video): play makes its view, places it, posts onShow
     * and ends it ms later (onEnd) unless it ended before. A click on the view reports onClick, a
     * long click skips it (onSkip), once.
     */
    public abstract static class Timed {
        /** The ms of an ad that only its close ends. */
        protected static final long UNTIL_CLOSED = -1;

        private boolean ended;

        protected View play(Context ctx, String title, long ms) {
            View view = view(ctx, title, v -> onClick(), this::onLongClick);
            place(view);
            post(this::onShow);
            if (ms != UNTIL_CLOSED) {
                postDelayed(() -> {
                    if (ended) return;
                    ended = true;
                    onEnd();
                }, ms);
            }
            return view;
        }

        /** Ends the ad before its time: onSkip; false if it had ended. */
        protected boolean skip() {
            if (ended) return false;
            ended = true;
            onSkip();
            return true;
        }

        /** Where the view goes before the show is posted; the host adds a splash's view itself. */
        protected void place(View view) {
        }

        protected boolean onLongClick(View view) {
            return skip();
        }

        protected abstract void onShow();

        protected abstract void onClick();

        protected void onEnd() {
        }

        protected void onSkip() {
        }
    }

    /**
     * A Timed ad over the whole activity that play is given (interstitial, video): a long click,
     * where the ad may close, skips it if it had not ended, takes the view away and reports onClose.
     */
    public abstract static class FullScreen extends Timed {
        @Override
        protected void place(View view) {
            ((Activity) view.getContext()).addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        protected boolean onLongClick(View view) {
            if (!closable()) return false;
            skip();
            ((ViewGroup) view.getParent()).removeView(view);
            onClose();
            return true;
        }

        protected boolean closable() {
            return true;
        }

        protected abstract void onClose();
    }
}
