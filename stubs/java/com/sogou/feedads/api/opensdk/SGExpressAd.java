// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.sogou.feedads.api.opensdk;

import android.app.Activity;
import android.view.View;

import com.fenvezo.stub.StandIn;

/** What the banner and the feed ad share: the slot's view (StandIn.Express), and destroy. */
abstract class SGExpressAd<L> extends StandIn.Express<L> {
    private final Activity activity;
    private final String slotId;

    SGExpressAd(Activity activity, String slotId) {
        this.activity = activity;
        this.slotId = slotId;
    }

    View view() {
        return view(activity, StandIn.title("SG", slotId));
    }

    public void destroy() {
        listener = null;
    }
}
