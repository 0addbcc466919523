/*
 * Bridge exposed to page JavaScript. doAction takes a JSON string on the calling thread and posts
 * it to the given handler, which parses it and passes it to AdUtil.handleAdAction with the web
 * view's context. Malformed JSON is only logged.
 */
package com.fenvezo.union.core;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fenvezo.union.util.AdUtil;
import com.fenvezo.union.util.Logger;

import org.json.JSONObject;

public class JsInterface2 {

	WebView webView;
	Handler handler;

	public JsInterface2(WebView webView, Handler handler) {
		super();
		this.webView = webView;
		this.handler = handler;
	}

	@JavascriptInterface
	public void doAction(final String action) {
		Logger.debug("JsInterface.doAction," + action+" thread:"+Thread.currentThread());
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject(action);
					AdUtil.handleAdAction(webView.getContext(), json, null,"");
				} catch (Exception e) {
					Logger.warn(e);
				}
			}
		});
	}

}
