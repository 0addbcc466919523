// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.sogou.feedads.api.opensdk;

public class SGAdError {
    private final int errorCode;
    private final String errorMessage;

    public SGAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
