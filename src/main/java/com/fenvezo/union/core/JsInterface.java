/*
 * Bridges clicks from the ad page's script to the native click handling of an AdView. doAction
 * receives a JSON string holding url and extra and hands the work to the AdView's handler. There
 * it builds a ClickInfo from touch coordinates, view size, click duration and the web view's load
 * duration, passes it to AdUtil.handleAdAction and reports the result through onAdClick.
 */
package com.fenvezo.union.core;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.fenvezo.union.AdView;
import com.fenvezo.union.util.AdUtil;
import com.fenvezo.union.util.Logger;

import org.json.JSONObject;

public class JsInterface {
    Handler handler;
    AdWebView webView = null;

    public JsInterface(AdWebView webView, Handler handler, final AdView adView) {
        this.webView = webView;
        this.handler = handler;
        this.adView = adView;
    }

    AdView adView;

    /**
     * js接口，供js调用
     */
    @JavascriptInterface
    public void doAction(String info) {
        Logger.debug("banner invoke handleActionUrl!!!  " + info);
        // JavascriptInterface methods run on a WebView background thread, so view reads and
        // listener calls are posted to the handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(adView.getAbsoluteCoord());
                    // Coordinates arrive as strings; a missing key yields an empty string, so
                    // parseInt throws, the catch logs it and no click is reported.
                    ClickInfo clickInfo = new ClickInfo(Integer.parseInt(jsonObject.optString("down_x")),
                            Integer.parseInt(jsonObject.optString("down_y")),
                            Integer.parseInt(jsonObject.optString("up_x")),
                            Integer.parseInt(jsonObject.optString("up_y")),
                            adView.getWidth(),
                            adView.getHeight(),
                            adView.getClickDuration(),
                            webView==null?0:webView.getLoadDuration());

                    JSONObject actionInfo = new JSONObject(info);

                    webView.adView.getListener().onAdClick(AdUtil.handleAdAction(webView.getContext(), actionInfo, clickInfo, ""));

                } catch (Exception e) {
                    Logger.error(e);
                }
            }

        });
    }

}
