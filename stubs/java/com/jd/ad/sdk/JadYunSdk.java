// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.jd.ad.sdk;

import com.jd.ad.sdk.widget.JadCustomController;

/** The stand-in needs no setup, and asks the host's controller nothing. */
public class JadYunSdk {
    public static void setCustomController(JadCustomController controller) {
    }
}
