// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.jd.ad.sdk.model.error;

public class JadErrorBuilder {
    public static JadError buildError(int code, String message) {
        return new JadError(code, message);
    }
}
