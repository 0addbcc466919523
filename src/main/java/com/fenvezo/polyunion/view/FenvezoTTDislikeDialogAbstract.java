/*
 * Base class for a custom dislike dialog built on TTDislikeDialogAbstract, which turns a tap on
 * one of the given filter words into a reason callback. Subclasses supply the layout and, through
 * getTTDislikeListViewIds, the id of exactly one FenvezoTTDislikeListView. onCreate finds that
 * view and installs an internal click listener on it. A click maps the row position to a
 * FilterWord name, passes it to the listener set through setReasonListener, and closes the dialog.
 * Losing window focus closes the dialog too.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;

import java.util.ArrayList;
import java.util.List;

/**
 * Fenvezo Dislike 对话框
 */
public abstract class FenvezoTTDislikeDialogAbstract extends TTDislikeDialogAbstract {

    public FenvezoTTDislikeDialogAbstract(@NonNull Context context, @NonNull List<FilterWord> filterWords) {
        // Passes theme 0 to the three-argument constructor.
        this(context, filterWords, 0);
    }

    public FenvezoTTDislikeDialogAbstract(@NonNull Context context, @NonNull List<FilterWord> filterWords, int theme) {
        super(context, theme);
        // Runs after the field initializer below, so a null argument replaces the default empty
        // list with null. onCreate checks for that case.
        this.filterWords = filterWords;
    }


    private List<FilterWord> filterWords = new ArrayList<>();

    private DislikeReasonListener reasonListener;


    /**
     * The dialog layout must supply exactly one list view ID, and that view must be an
     * FenvezoTTDislikeListView. Otherwise an exception is thrown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // dismiss() does not return here, so the list view is still looked up and wired below.
        if (filterWords == null || filterWords.isEmpty()) {
            this.dismiss();
        }

        final int[] listViewIds = getTTDislikeListViewIds();

        if (listViewIds == null || listViewIds.length != 1) {
            Log.e("自定义Dislike框未配置列表组件");
            throw new IllegalArgumentException("自定义Dislike框未配置列表组件");
        } else {
            final View targetView = this.findViewById(listViewIds[0]);
            if (targetView instanceof FenvezoTTDislikeListView) {
                ((FenvezoTTDislikeListView) targetView).setInternalItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // With no listener set, the click is ignored and the dialog stays open.
                        if (reasonListener == null) return;

                        // Positions outside the filter word list are reported as "Unknown Reason"
                        // instead of throwing.
                        if (position >= 0 && position < filterWords.size()) {
                            FilterWord w = filterWords.get(position);
                            reasonListener.onReasonSelected(w.getName());
                        } else {
                            reasonListener.onReasonSelected("Unknown Reason");
                        }
                        dismiss();
                    }
                });
            } else {
                Log.e("自定义Dislike框仅支持AdroiTTDislikeListView列表");
                throw new IllegalArgumentException("自定义Dislike框仅支持AdroiTTDislikeListView列表");
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            dismiss();
        }
    }

    void setReasonListener(DislikeReasonListener reasonListener) {
        this.reasonListener = reasonListener;
    }


    public interface DislikeReasonListener {
        void onReasonSelected(String reason);
    }
}
