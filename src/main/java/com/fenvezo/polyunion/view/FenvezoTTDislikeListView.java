/*
 * List view for the dislike dialog that keeps two item click listeners and calls the internal one
 * before the external one. Each constructor installs a single dispatching listener on the parent
 * class. The overridden setOnItemClickListener only stores the external listener, so outside code
 * cannot replace that dispatcher.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;

/**
 * Adroi自定义Dislike对话框的列表
 */
public class FenvezoTTDislikeListView extends TTDislikeListView {


    public FenvezoTTDislikeListView(Context context) {
        super(context);
        initItemClickListener();
    }

    public FenvezoTTDislikeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initItemClickListener();
    }

    public FenvezoTTDislikeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initItemClickListener();
    }

    private AdapterView.OnItemClickListener externalItemClickListener;

    private AdapterView.OnItemClickListener internalItemClickListener;

    /**
     * 引入双重监听，接管列表的点击事件，内部监听先于外部监听回调
     */
    private void initItemClickListener() {
        // Goes through super because this class's own setOnItemClickListener would only store the
        // dispatcher as the external listener.
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (internalItemClickListener != null) {
                    internalItemClickListener.onItemClick(parent, view, position, id);
                }

                if (externalItemClickListener != null) {
                    externalItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    @Override
    public void setOnItemClickListener(@Nullable OnItemClickListener onItemClickListener) {
        this.externalItemClickListener = onItemClickListener;
    }

    public void setInternalItemClickListener(@Nullable OnItemClickListener onItemClickListener) {
        // Used by FenvezoTTDislikeDialogAbstract to map the clicked row to a reason before any
        // external listener runs.
        this.internalItemClickListener = onItemClickListener;
    }
}
