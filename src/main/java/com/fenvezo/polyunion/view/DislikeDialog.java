/*
 * Shows a dialog listing the dislike reasons (FilterWord entries) passed in by the caller, one row
 * per word, with layouts and view ids looked up by resource name at runtime. The constructor
 * stores the contexts, the list and the window mode. onCreate then either switches the window to a
 * system overlay type or requires an Activity context, and finally binds a FilterWordAdapter to
 * the list view whose id getTTDislikeListViewIds supplies. The dialog dismisses itself whenever
 * its window loses focus.
 */
package com.fenvezo.polyunion.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvezo.polyunion.util.ResourceIdUtil;
import com.bytedance.sdk.openadsdk.FilterWord;

import java.util.ArrayList;
import java.util.List;

public class DislikeDialog extends FenvezoTTDislikeDialogAbstract {

    /**
     * The initial empty list is replaced by the constructor argument; the adapter reads this field
     * for both the row count and the row contents.
     */
    private List<FilterWord> filterWords = new ArrayList<>();

    private Context context;
    /**
     * Used for every resource-id lookup (dialog layout, list view id, row layout and title id), so
     * those lookups do not depend on the context the dialog was built with.
     */
    private Context appContext; // application context
    private LayoutInflater inflater;
    /**
     * When true, onCreate gives the window a system overlay type, so the dialog can be shown
     * without an Activity context.
     */
    private boolean useSystemWindow = false;

    public DislikeDialog(@NonNull Context context, @NonNull List<FilterWord> filterWords, boolean useSystemWindow) {
        // The dialog theme is resolved by resource name through ResourceIdUtil before the
        // superclass is built.
        super(context, filterWords, ResourceIdUtil.getStyleResId(context, "FenveZoPolyTTBannerDisLikeDialogStyle"));
        this.context = context;
        this.appContext = context.getApplicationContext();
        this.filterWords = filterWords;
        this.useSystemWindow = useSystemWindow;
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (useSystemWindow) {
            Window window = getWindow();
            if (window != null) {
                // TYPE_APPLICATION_OVERLAY exists only from API 26; older releases fall back to
                // TYPE_SYSTEM_ALERT, the overlay type used before it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//仅Android8.0及以上设置TYPE_APPLICATION_OVERLAY
                    window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else {
                    window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
            }
        } else if (!(context instanceof Activity)) {
            Log.w("The context of dialog is not activity");
            dismiss();
            return;
        }
        // Only the first id in the array is used, and the cast expects the layout to place a
        // FenvezoTTDislikeListView at that id.
        FenvezoTTDislikeListView listView = (FenvezoTTDislikeListView) findViewById(getTTDislikeListViewIds()[0]);
        listView.setAdapter(new FilterWordAdapter());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Any loss of focus closes the dialog, for example when another window comes to the front.
        if (!hasFocus) {
            dismiss();
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceIdUtil.getLayoutResId(appContext, "fenvezo_poly_tt_dislike_dialog_layout");
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        return new int[] {ResourceIdUtil.getIdResId(appContext, "fenvezo_poly_tt_dislike_listview")};
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    /**
     * Exposes filterWords as list rows; a null list yields zero rows.
     */
    class FilterWordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int position) {
            // The position is not range-checked, so an index outside the list throws from
            // List.get.
            return filterWords == null ? null : filterWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // Rows are recycled. A new row is inflated, and its title view cached in a ViewHolder
            // tag, only when convertView is null; otherwise the existing tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                int layout = ResourceIdUtil.getLayoutResId(appContext, "fenvezo_poly_tt_dislike_dialog_item_layout");
                // Inflated without a parent, so the inflater does not apply the item layout's root
                // layout parameters.
                convertView = inflater.inflate(layout, null);
                holder.titleView = (TextView) convertView.findViewById(ResourceIdUtil.getIdResId(appContext, "fenvezo_poly_tt_dislike_item_title"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            FilterWord filterWord = (FilterWord) getItem(position);
            // Each row shows only the word's name.
            holder.titleView.setText(filterWord.getName());
            return convertView;
        }

        /**
         * Caches the title view so that findViewById runs once per inflated row rather than on
         * every bind.
         */
        class ViewHolder {
            private TextView titleView;
        }
    }
}
