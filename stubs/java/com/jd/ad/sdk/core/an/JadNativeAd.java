// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.jd.ad.sdk.core.an;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fenvezo.stub.StandIn;

import java.util.List;

/**
 * A loaded self-render ad. Once the host registers its views, it becomes visible; a click on a
 * click view reports a click, a click on a close view reports a close.
 */
public class JadNativeAd {
    private final List<JadMaterialData> dataList;
    private JadNativeAdInteractionListener listener;

    public JadNativeAd(List<JadMaterialData> dataList) {
        this.dataList = dataList;
    }

    public List<JadMaterialData> getDataList() {
        return dataList;
    }

    public void registerNativeView(Activity activity, ViewGroup container, List<View> clickViews,
                                   List<View> closeViews, JadNativeAdInteractionListener interactionListener) {
        listener = interactionListener;
        for (View v : clickViews) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) listener.nativeAdDidClick(JadNativeAd.this, view);
                }
            });
        }
        for (View v : closeViews) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) listener.nativeAdDidClose(JadNativeAd.this, view);
                }
            });
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.nativeAdBecomeVisible(JadNativeAd.this);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
