// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.sogou.feedads.api;

import android.app.Activity;
import android.content.Context;

import com.sogou.feedads.api.opensdk.SGAdNative;

/** A client for one slot id (mid); the stand-in's ad view suits any app and template. */
public class AdClient {
    private final String mid;

    private AdClient(String mid) {
        this.mid = mid;
    }

    public static Builder newClient(Context context) {
        return new Builder();
    }

    public SGAdNative with(Activity activity) {
        return new SGAdNative(activity, mid);
    }

    public static class Builder {
        private String mid;

        public Builder pid(String pid) {
            return this;
        }

        public Builder mid(String mid) {
            this.mid = mid;
            return this;
        }

        public Builder addAdTemplate(int template) {
            return this;
        }

        public AdClient create() {
            return new AdClient(mid);
        }
    }
}
