/*
 * A FrameLayout with no behaviour of its own. Its three constructors pass straight to
 * FrameLayout's, so it can be created in code or inflated from XML with attributes and a default
 * style.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeSelfRenderAdContainer extends FrameLayout {

    public NativeSelfRenderAdContainer(@NonNull Context context) {
        super(context);
    }

    public NativeSelfRenderAdContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeSelfRenderAdContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
