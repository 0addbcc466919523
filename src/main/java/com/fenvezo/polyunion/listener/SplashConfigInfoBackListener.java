/*
 * Receives a splash configuration as a JSON object, or an error message.
 */
package com.fenvezo.polyunion.listener;

import org.json.JSONObject;

public interface SplashConfigInfoBackListener {
    void onInfoBack(JSONObject jsonObject);
    void onError(String msg);

}
