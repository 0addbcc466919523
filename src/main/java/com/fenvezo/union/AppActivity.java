/*
 * Full-screen activity that shows a landing page for an ad's link. onCreate reads the url,
 * error_url and extra strings from the launching intent and parses extra as JSON. It hands all
 * three, plus a Handler, to a LandingPageView that fills the window. The view closes the activity
 * by sending any message to that Handler, and the back key is kept from the activity while the
 * view reports it can go back.
 */
package com.fenvezo.union;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fenvezo.union.core.LandingPageView;
import com.fenvezo.union.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于打开跳转链接的activity
 */
public class AppActivity extends Activity {
	private LandingPageView adView;
	private String tag = "AppActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("appactivity oncreate!!!");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		String errorUrl = intent.getStringExtra("error_url");

		// If extra is not valid JSON, the exception is only printed and monitors is passed on as
		// null.
		JSONObject monitors = null;
		try {
			monitors = new JSONObject(getIntent().getStringExtra("extra"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		adView = new LandingPageView(this,handler,url,errorUrl,monitors);
		setContentView(adView,layoutParams);

	}
	/**
	 * Created during construction on the main thread, so it runs there; any message finishes the
	 * activity, whatever it contains.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			finish();
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("appactivity ondestroy!");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// Returning true consumes the back key, so it does not close the activity while the
			// view reports history; an exception here falls through to the default key handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && adView.canGoBack()) {
				return true;
			}
		} catch (Exception e) {
			Logger.error(tag, e);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		((ViewGroup) getWindow().getDecorView()).removeAllViews();
		// Every view is removed from the decor view before the activity finishes.
		super.finish();
	}
}
