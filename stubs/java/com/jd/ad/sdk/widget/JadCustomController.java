// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.jd.ad.sdk.widget;

/** What the host tells the SDK about the device. */
public interface JadCustomController {
    String getOaid();
}
