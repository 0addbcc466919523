/*
 * Shows ad landing pages in a WebView. The constructor turns on JavaScript and zoom, sets a custom
 * user agent and disables caching. It exposes a JsInterface2 bridge under the name FENVEZO and
 * installs a client that routes each navigation by its scheme: mail, map, phone and SMS links go
 * to an external activity, http and https load in place, and any other URL is parsed as an intent
 * URI and launched outside the view. Page starts and history updates report back/forward state to
 * the NavigationListener set through setRefrash, and detaching from the window hides the view and
 * schedules destroy() after a delay.
 */
package com.fenvezo.union.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewConfiguration;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.fenvezo.union.util.AdDownloadListener;
import com.fenvezo.union.util.AdUtil;
import com.fenvezo.union.util.Logger;
import com.fenvezo.union.util.ToastUtil;

import java.lang.reflect.Method;

import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class AdWebView2 extends WebView {


	private boolean ready = false;
	/**
	 * Set true by onPageFinished and not cleared in this class, so it tells whether at least one
	 * page has finished loading.
	 */
	public boolean pageFinished = false;
	public float zoomLevel = 0;

	@SuppressLint("SetJavaScriptEnabled")
	public AdWebView2(final Context context,Handler handler) {
		super(context);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setNeedInitialFocus(false);// 无此操作会在点击弹出软键盘
		settings.setSupportZoom(true);
		if (Build.VERSION.SDK_INT >= 3) {
			settings.setBuiltInZoomControls(true);
			settings.setUserAgentString(AdUtil.getUserAgent(context));
		}
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);


		try{
			// Looked up by reflection so the call happens only where the runtime has this method;
			// if getMethod throws, the catch below logs it and construction continues.
			Method setWebContentsDebuggingEnabledMethod= WebView.class.getMethod("setWebContentsDebuggingEnabled", boolean.class);
			// Remote debugging follows the host app's debuggable flag: on for a debuggable build,
			// off otherwise.
			boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			setWebContentsDebuggingEnabledMethod.invoke(this,debuggable);
			Logger.debug("setWebContentsDebuggingEnabled(" + debuggable + ")");
		}catch(Exception e){
			Logger.debug("no setWebContentsDebuggingEnabled");
		}
		// Page scripts call FENVEZO.doAction(json), and the handler passed in here is where
		// JsInterface2 posts each action to run.
		addJavascriptInterface(new JsInterface2(this,handler), "FENVEZO");
		setDownloadListener(new AdDownloadListener(context,new JSONObject(),handler));
		setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.debugValues("AdContainer shouldOverrideUrlLoading", url);
				Logger.infoValues("AdContainer shouldOverrideUrlLoading", url);
				// Placeholders are substituted before the scheme tests, so every branch below sees
				// the final URL.
				url = AdUtil.replaceUrlPlaceholders(context, url);
				if (url.startsWith("mailto:") || url.startsWith("geo:")
						|| url.startsWith("tel:") || url.startsWith("sms:")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (url.startsWith("http:") || url.startsWith("https:")) {
					Logger.debug("view.loadUrl ---" + url);
					// Loads in this same view, so the navigation joins this view's back/forward
					// history instead of opening a browser.
					view.loadUrl(url);

				} else {
					Intent intent;

					try {
						// Below DONUT the link is dropped, and a URL that Intent.parseUri cannot
						// parse is dropped too, both by returning true.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT) {
							return true;
						}
						intent = Intent.parseUri(url,
								Intent.URI_INTENT_SCHEME);
					} catch (Exception ex) {
						return true;
					}
					// Requires the constructing context to be an Activity; any other Context makes
					// this cast throw.
					PackageManager pm = ((Activity) context).getPackageManager();
					ResolveInfo info = pm.resolveActivity(intent, 0);
					if (info != null) {
						String name = info
								.loadLabel(
										pm)
								.toString();
						String text = "正在跳转至" + name;
						ToastUtil.showToast(
								context, text, Toast.LENGTH_LONG);
					}
					// Clearing the component and selector makes the system resolve the intent by
					// action, data and categories only, not by a class named inside the URI.
					intent.setComponent(null);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						intent.setSelector(null);
					}
					try {
						getContext().startActivity(intent);
					} catch (Exception e) {

					}
				}
				// Every branch returns true, so the WebView never does its own default loading for
				// any URL.
				return true;

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				Logger.debugValues("AdContainer onReceivedError", errorCode, description,
						failingUrl);

				super.onReceivedError(view, errorCode, description, failingUrl);
			};

			// for HTTPS
			@TargetApi(8)
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling stops the page load on any certificate error.
				handler.cancel();// 证书校验失败时不继续加载
				Logger.debug("AdContainer error & cancel!");
			};

			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				// Reports only when a listener was set; first page means there is no back history.
				if (navListener != null) {
					navListener.setForwardButtonEnable(canGoForward());
					navListener.setFirstPage(!canGoBack());
				}

			};

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				pageFinished = true;

			};

			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {

				if (navListener != null) {
					navListener.setForwardButtonEnable(canGoForward());
					navListener.setFirstPage(!canGoBack());
				}

			};

		});
		setWebChromeClient(new WebChromeClient());
	}

	interface NavigationListener {
		void setForwardButtonEnable(boolean isEnable);

		void setFirstPage(boolean isFirst);
	}

	NavigationListener navListener;

	/**
	 * A null listener is ignored, so whichever listener was set before stays in place.
	 */
	public void setRefrash(NavigationListener l) {
		if (l != null) {
			this.navListener = l;
		}
	}


	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();
		getSettings().setBuiltInZoomControls(true);
		setVisibility(GONE);
		// The view is hidden at once but destroyed only after the zoom-controls timeout; with a
		// timeout of d ms, destroy() runs on the main looper d ms after detaching.
		long delay = ViewConfiguration.getZoomControlsTimeout();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				destroy();
			}
		}, delay);
		Logger.debug("lpwebview onDetachedFromWindow!!!");
	}

}
