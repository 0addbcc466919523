/*
 * Clips an ImageView's drawing to a shape with straight top and side edges and a bottom edge that
 * curves down toward the full height at the horizontal center.
 */
package com.fenvezo.union.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.fenvezo.union.util.DeviceUtil;

public class CurvedImageView extends ImageView {
    float density;

    public CurvedImageView(Context context) {
        super(context);
        DisplayMetrics dm = DeviceUtil.getMetricsNow(context);
        density = dm.density;
    }

    protected void onDraw(Canvas canvas) {

        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(0, getHeight() - (int) (18 * density));
        // The sides stop (int)(18 * density) px above the bottom. At density 2.0 and height 400,
        // the corners sit at y 364, and the curve's midpoint reaches 0.25*364 + 0.5*400 + 0.25*364
        // = 382.
        path.quadTo(getWidth() / 2, getHeight(), getWidth(), getHeight() - (int) (18 * density));
        path.lineTo(getWidth(), 0);
        path.close();

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        canvas.clipPath(path);

        super.onDraw(canvas);

    }
}
