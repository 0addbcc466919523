/*
 * Records the last press and release of a touch on this layout, with positions and wall-clock
 * times, and reports them as JSON strings either in pixels or scaled to a 0–1000 grid. The layout
 * is removed from the WindowManager when the back key is pressed or when a system-dialog-close
 * broadcast arrives. Either path notifies the DismissListener and unregisters the home receiver,
 * and detaching from the window unregisters it as well.
 */
package com.fenvezo.union.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.fenvezo.union.util.Logger;

import org.json.JSONObject;

//计算点击坐标的控件
public class TouchRecordLayout extends RelativeLayout {
    /**
     * Milliseconds from System.currentTimeMillis, set at press and release; both stay 0 until a
     * touch arrives.
     */
    public long downTime;
    public long upTime;
    /**
     * Positions come from getX/getY, so they are relative to this view, not the screen.
     */
    double upX, upY;
    double downX, downY;
    DismissListener dismissListener;
    HomeKeyReceiver homeReceiver;

    public TouchRecordLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTime = System.currentTimeMillis();
                Logger.log("chapin ad down X= " + downX + "    down Y = " + downY + "---------down X = " + event.getX()
                        + " down Y = " + event.getY());
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();
                upTime = System.currentTimeMillis();
                Logger.log("chapin ad up X= " + upX + "    up Y = " + upY + "---------up X = " + event.getX()
                        + " up Y = " + event.getY());
                break;
        }

        // Only records positions; the event still goes to the children, so their click handling is
        // unchanged.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Truncates each value to an int and stores it as a string; before any touch, all four values
     * are "0".
     */
    public String getAbsoluteCoord() {
        String result = "";
        JSONObject coord = new JSONObject();
        try {
            coord.put("down_x", String.valueOf((int) downX));
            coord.put("down_y", String.valueOf((int) downY));
            coord.put("up_x", String.valueOf((int) upX));
            coord.put("up_y", String.valueOf((int) upY));
            result = coord.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getRelativeCoord() {
        String result = "";
        JSONObject coord = new JSONObject();
        try {
            // Scales each axis to 0–1000: with width 540, downX 270 gives 270 * (1000/540) = 500.
            // With a width of 0 the factor is infinite, so a nonzero coordinate becomes
            // Integer.MAX_VALUE after the cast.
            double maxX = getWidth();
            double maxY = getHeight();
            Logger.log("Interstial ad width= " + maxX + " height= " + maxY);
            coord.put("down_x", String.valueOf((int) (downX * (1000.0 / maxX))));
            coord.put("down_y", String.valueOf((int) (downY * (1000.0 / maxY))));
            coord.put("up_x", String.valueOf((int) (upX * (1000.0 / maxX))));
            coord.put("up_y", String.valueOf((int) (upY * (1000.0 / maxY))));
            result = coord.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Back consumes the key event and returns true. The removal, the listener call and the
        // unregister run inside one try, so a failure stops the later steps but is only printed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                ((WindowManager) (getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE))).removeView(this);
                dismissListener.onDismiss();
                unregisterHomeReceiver();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.log("receive   click back key!!!");

            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 监听Home建点击
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        TouchRecordLayout owner;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                try {
                    ((WindowManager) (owner.getContext().getApplicationContext()
                            .getSystemService(Context.WINDOW_SERVICE)))
                            .removeView(owner);
                    owner.dismissListener.onDismiss();
                    owner.unregisterHomeReceiver();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.log("receive   click home key!!!");
            }

        }

    }

    /**
     * May run more than once, from either dismiss path and from onDetachedFromWindow. Exceptions
     * such as unregistering a receiver twice are caught and only printed.
     */
    private void unregisterHomeReceiver() {
        try {
            if (homeReceiver != null) {
                getContext().unregisterReceiver(homeReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.log("onDetachedFromWindow");
        unregisterHomeReceiver();
    }

    public interface DismissListener {
        public void onDismiss();
    }
}
