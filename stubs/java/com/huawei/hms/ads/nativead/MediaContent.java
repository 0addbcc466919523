// STAND-IN for the vendor ad SDK, written from this project's call sites: not the vendor's code.
package com.huawei.hms.ads.nativead;

/** What a MediaView shows: here the ad's title. */
public class MediaContent {
    final String title;

    MediaContent(String title) {
        this.title = title;
    }
}
