/*
 * Builds a full-screen landing page inside an Activity: a 50 dp title bar with a close button, a 2
 * dp progress bar fed by the web view's load progress, and an AdWebView2 below. The constructor
 * uses the URI's scheme to decide whether to hand the link to another app, load it, or try it as
 * an intent deep link. It reports through the ad's tracking URLs whether that deep link opened.
 * The web view reports back through NavigationListener, and canGoBack uses the firstPage flag it
 * receives to decide whether a back press navigates inside the page.
 */
package com.fenvezo.union.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvezo.union.util.AdUtil;
import com.fenvezo.union.util.DeviceUtil;
import com.fenvezo.union.util.Logger;
import com.fenvezo.union.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class LandingPageView extends LinearLayout implements
		View.OnClickListener, AdWebView2.NavigationListener {

	Activity activity;
	RelativeLayout titleBar;
	ImageView closeButton;
	AdWebView2 webView;
	/**
	 * Updated by the web view on each page start and history update; true while there is no back
	 * history.
	 */
	private boolean firstPage = true;
	private JSONArray trackingObjs;

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public LandingPageView(Activity activity, Handler handler, String uri, String deeplink,
						   JSONObject json) {
		super(activity);
		this.activity = activity;
		// A null json gives an empty array; a json without trackingObjs gives null, which
		// reportDeeplink also treats as nothing to report.
		this.trackingObjs = json!=null?json.optJSONArray("trackingObjs"):new JSONArray();
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.WHITE);
		titleBar = new RelativeLayout(activity);
		// View.generateViewId exists only from JELLY_BEAN_MR1, so older releases use the AdUtil
		// generator.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
			titleBar.setId(AdUtil.generateViewId());
		}else{
			titleBar.setId(View.generateViewId());
		}
		LayoutParams lpTitle = new LayoutParams(
				LayoutParams.FILL_PARENT, (int) (50 * DeviceUtil.getMetrics(activity).density));
		addView(titleBar, lpTitle);

		closeButton = new ImageView(activity);
		Bitmap closeB = AdUtil.loadResourceBitmap("ic_fenvezo_lp_title_close.png");
		BitmapDrawable closeBd = new BitmapDrawable(getResources(), closeB);
		closeButton.setBackgroundDrawable(closeBd);
		closeButton.setOnClickListener(this);
		android.widget.RelativeLayout.LayoutParams lpClose = new android.widget.RelativeLayout.LayoutParams(
				(int) (25 * DeviceUtil.getMetrics(activity).density), (int) (25 * DeviceUtil.getMetrics(activity).density));
		lpClose.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpClose.addRule(RelativeLayout.CENTER_VERTICAL);
		lpClose.leftMargin = (int)(15 * DeviceUtil.getMetrics(activity).density);
		titleBar.addView(closeButton, lpClose);

		final ProgressBar progressBar = new ProgressBar(activity, null,
				android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		Drawable[] drawables = new Drawable[3];
		drawables[0] = new ColorDrawable(0xffe0e0e0);
		drawables[1] = new ScaleDrawable(new ColorDrawable(0xff00ffff),
				Gravity.LEFT, 1, 1);
		int[] colors = { 0xfffed101, 0xfffe7901 };
		drawables[2] = new ScaleDrawable(new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, colors), Gravity.LEFT | Gravity.FILL_VERTICAL, 1, 1);
		LayerDrawable layerDrawable = new LayerDrawable(drawables);
		progressBar.setProgressDrawable(layerDrawable);
		LayoutParams lpProgress = new LayoutParams(
				LayoutParams.FILL_PARENT, (int) (2 * DeviceUtil.getMetrics(activity).density));
		addView(progressBar, lpProgress);

		LayoutParams wf = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		webView = new AdWebView2(activity,handler);
		webView.setRefrash(this);
		// External schemes open another app and return before the web view is added or the
		// progress listener is attached, leaving only the title bar and progress bar.
		if (uri.startsWith("mailto:") || uri.startsWith("geo:")
				|| uri.startsWith("tel:") || uri.startsWith("sms:")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				activity.startActivity(intent);
			} catch (Exception e) {

				e.printStackTrace();
			}
			return;
		} else if (uri.startsWith("http:") || uri.startsWith("https:")) {
			webView.loadUrl(uri);
			addView(webView, wf);
		} else {
			Intent intent;

			try {
				// The intent is launched only when it parses on DONUT or later and some activity
				// resolves it; the Activity then finishes, so the landing page does not stay
				// behind.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
					intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);

					PackageManager pm = activity.getPackageManager();
					ResolveInfo info = pm.resolveActivity(intent, 0);
					if (info != null) {
						String name = info.loadLabel(pm).toString();
						String text = "正在跳转至" + name;
						ToastUtil.showToast(activity, text, Toast.LENGTH_LONG);
						// Clearing the component and selector makes the system resolve the intent
						// by action, data and categories only.
						intent.setComponent(null);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							intent.setSelector(null);
						}
						getContext().startActivity(intent);
						reportDeeplink(true);
						if (!activity.isFinishing()) {
							activity.finish();
						}
						return;
					}
				}
			} catch (Exception e) {
				// A parse or launch failure falls through to the web fallback below.
				Logger.error(e);
			}
			// When the deeplink argument is non-empty, it replaces the URI and is what loads in
			// the web view; the unopened link is reported either way.
			if(AdUtil.isNonEmpty(deeplink)){
				uri = deeplink;
			}
			reportDeeplink(false);
			webView.loadUrl(uri);
			addView(webView, wf);
		}

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar hides at 100, and any later load below 100 shows it again.
				if (newProgress >= 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
			}

		});
		requestFocus();
	}


	/**
	 * Takes the first tracking object whose tracking_event is 103002 when the app opened, or
	 * 103001 otherwise. Each of its URLs is decoded with AdUtil.decodeUrl and requested with an
	 * HTTP GET; with no match, nothing is sent.
	 */
	private void reportDeeplink(boolean isAppInstalled) {

		if (trackingObjs == null || trackingObjs.length() == 0) {
			return;
		}
		Logger.verbose("doDeeplinkMonitor: " + isAppInstalled);
		JSONArray urlArr = null;
		try {
			for (int i = 0; i < trackingObjs.length(); i++) {
				JSONObject trackingObj = trackingObjs.getJSONObject(i);
				if(isAppInstalled){
					if(trackingObj.optInt("tracking_event") == 103002){
						urlArr = trackingObj.optJSONArray("tracking_url");
						break;
					}
				}else{
					if(trackingObj.optInt("tracking_event") == 103001){
						urlArr = trackingObj.optJSONArray("tracking_url");
						break;
					}
				}
			}
			if (urlArr == null) {
				urlArr = new JSONArray();
			}

			for (int i = 0; i < urlArr.length(); i++) {
				String encodeUrl = urlArr.optString(i);
				String url = AdUtil.decodeUrl(encodeUrl);
				AdUtil.httpGetWithLog(activity, url,true);
			}

		} catch (Exception e) {
			Logger.error(e);
		}
	}


	public void setBackButtonEnable(boolean isEnable) {
		Logger.debug("is back enable = " + isEnable);
	}

	@Override
	public void setForwardButtonEnable(boolean isEnable) {
		Logger.debug("is forward enable = " + isEnable);
	}

	@Override
	public void setFirstPage(boolean isFirst) {
		this.firstPage = isFirst;
	}

	@Override
	public void onClick(View v) {
		// Closing finishes the whole host Activity, not just this view.
		if (v == closeButton) {
			try {
				activity.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Also performs the back navigation when it can. Returns false on the first page or with no
	 * history, leaving the back press to the caller.
	 */
	public boolean canGoBack() {
		if (webView.canGoBack() && !firstPage) {
			webView.goBack();
			return true;
		}
		return false;
	}

}
