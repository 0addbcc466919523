// STAND-IN for the vendor ad SDK, written from this project's call sites: not the vendor's code.
package com.baidu.mobads.component;

import android.content.Context;
import android.widget.RelativeLayout;

import com.baidu.mobad.feeds.XAdNativeResponse;
import com.fenvezo.stub.StandIn;

/** Express native view: shows the ad given to setAdData. */
public class FeedNativeView extends RelativeLayout {
    public FeedNativeView(Context context) {
        super(context);
    }

    public void setAdData(XAdNativeResponse data) {
        addView(StandIn.view(getContext(), data.getTitle()),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
