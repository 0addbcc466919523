// STAND-IN for the vendor ad SDK, written from this project's call sites: not the vendor's code.
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {
    void onAdSwitch();

    void onAdShow(JSONObject obj);

    void onAdReady(AdView adView);

    void onAdFailed(String reason);

    void onAdClick(JSONObject obj);

    void onAdClose(JSONObject obj);
}
