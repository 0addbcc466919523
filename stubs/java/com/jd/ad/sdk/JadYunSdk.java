// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.jd.ad.sdk;

import com.jd.ad.sdk.widget.JadCustomController;

/** Holds the controller that the host installs; the stand-in needs no other setup. */
public class JadYunSdk {
    private static JadCustomController customController;

    public static void setCustomController(JadCustomController controller) {
        customController = controller;
    }
}
