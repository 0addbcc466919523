// STAND-IN for the vendor ad SDK, written from this project's call sites: not the vendor's code.
package com.baidu.mobad.feeds;

public class RequestParameters {
    public static class Builder {
        /** 1: confirm downloads on mobile networks only, 3: never; the stand-in serves no downloads. */
        public Builder downloadAppConfirmPolicy(int policy) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
