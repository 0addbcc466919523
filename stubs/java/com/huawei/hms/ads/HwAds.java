// STAND-IN for the vendor ad SDK, written from this project's call sites: not the vendor's code.
package com.huawei.hms.ads;

/** Only its presence is checked. */
public class HwAds {
}
