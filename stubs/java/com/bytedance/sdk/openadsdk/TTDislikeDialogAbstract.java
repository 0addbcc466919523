package com.bytedance.sdk.openadsdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * STAND-IN for the vendor SDK, not the vendor's code: a custom dislike dialog. It shows the layout
 * that the subclass names; an express ad shows it when its close control is tapped.
 */
public abstract class TTDislikeDialogAbstract extends Dialog {
    public TTDislikeDialogAbstract(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            setContentView(getLayoutId());
        } else {
            setContentView(getLayoutInflater().inflate(getLayoutId(), null), params);
        }
    }

    public abstract int getLayoutId();

    /** The ids of the TTDislikeListView in the layout. */
    public abstract int[] getTTDislikeListViewIds();

    /** The layout parameters of the content, or null for the layout's own. */
    public abstract ViewGroup.LayoutParams getLayoutParams();
}
