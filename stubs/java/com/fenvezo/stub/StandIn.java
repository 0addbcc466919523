package com.fenvezo.stub;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * STAND-IN, not a vendor's code: the rules that every vendor SDK stand-in under stubs/ shares.
 * A slot id that begins with "fail" (or, for a vendor whose ids are numbers, a negative id) answers
 * with the vendor's failure callback; callbacks are
 * posted on the main looper; an ad view is a solid colour with the ad's title.
 */
public final class StandIn {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandIn() {
    }

    /** The shared failure rule: a slot id that begins with "fail", or a negative numeric id, gets no ad. */
    public static boolean fails(String slotId) {
        return slotId == null || slotId.startsWith("fail") || slotId.startsWith("-");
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
}
