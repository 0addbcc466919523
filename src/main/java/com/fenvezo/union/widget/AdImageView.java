package com.fenvezo.union.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * 开屏广告的图片视图 (SplashAdView2 creates it in code and sets the splash bitmap on it).
 */
public class AdImageView extends ImageView {

    /**
     * There is only the code constructor, with no (Context, AttributeSet) one, so this view cannot
     * be inflated from a layout.
     */
    public AdImageView(Context context) {
        super(context);
    }
}
