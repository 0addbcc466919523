// STAND-IN for the vendor ad SDK (com.qq.e), not the vendor's code: written from the calls in com.fenvezo.polyunion.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

/** Where a self-render video ad plays; it shows the ad once the ad is bound to it. */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
