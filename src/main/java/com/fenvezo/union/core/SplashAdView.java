/*
 * Shows a full-screen splash ad inside an AdView. The view stays hidden until one image is fetched
 * and shown, and then it dismisses itself. The constructor adds the view to the AdView and starts
 * loadTask on the pool thread. loadTask requests ads and keeps the first usable one in adInfo. It
 * downloads its image into splashBitmap and schedules showTask on the main looper. showTask
 * displays the bitmap, reports impressions, adds the ad icon and schedules dismissTask 5 s later.
 * dismiss and onDestroy let the host end the ad early.
 */
package com.fenvezo.union.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvezo.union.API;
import com.fenvezo.union.AdView;
import com.fenvezo.union.util.AdRequestParams;
import com.fenvezo.union.util.DateConfig;
import com.fenvezo.union.util.LogQueue;
import com.fenvezo.union.util.Logger;
import com.fenvezo.union.util.LogWriter;
import com.fenvezo.union.util.AdUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashAdView extends RelativeLayout {

	String placementId = "";
	String appId;
	String slotKey;
	Context context;

	/**
	 * showTime minus requestTime is sent with every click. For example, with a response at 1000 ms
	 * and display at 3500 ms, the value is 2500.
	 */
	private long showTime;
	private long requestTime;

	ImageView imageView;

	Bitmap splashBitmap;
	Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Filled once by loadTask from the chosen material; later used for impressions and for the
	 * click action.
	 */
	AdDataHandler adInfo = new AdDataHandler();

	AdView adView;

	private ImageView adIconView;

	/**
	 * Interrupts the shared LogWriter only when its buffer and LogQueue are both empty; any
	 * exception, such as a null adView, is logged.
	 */
	Runnable checkWriteTask = new Runnable() {
		public void run() {
			try {
				if (LogWriter.getInstance(adView.getContext()).isEmpty()
						&& LogQueue.getInstance().isEmpty()) {
					LogWriter.getInstance(adView.getContext()).interrupt();
					Logger.info("AdKit write runable has removed now!!");
				} else {
					adView.mHandler.postDelayed(checkWriteTask, 5 * 1000);
					adView.mHandler.removeCallbacks(this);
				}
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	};

	/**
	 * If the parent is an AdView, that AdView is first removed from its own parent before this
	 * view leaves it. With no parent, the cast yields null and removeView throws, so onAdDismissed
	 * is skipped and only the error is logged.
	 */
	final Runnable dismissTask = new Runnable() {
		public void run() {
			try {
				ViewGroup group = (ViewGroup) getParent();
				if (group instanceof AdView) {
					ViewGroup parent = (ViewGroup) group.getParent();
					parent.removeView(group);
				}
				group.removeView(SplashAdView.this);
				adView.getListener().onAdDismissed();
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	};

	// 广告展示线程
	Runnable showTask = new Runnable() {
		public void run() {

			// No bitmap by now, because the download failed or was still running, reports failure
			// reason 1 and dismisses.
			if (splashBitmap == null || adView == null) {
				try {
					adView.getListener().onAdFailed(
							new JSONObject().put("reason", 1).toString());
					mainHandler.post(dismissTask);
					Logger.info("initialAd failed");
				} catch (Exception e) {
					Logger.error(e);
				}
			} else {
				imageView.setImageBitmap(splashBitmap);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				setVisibility(View.VISIBLE);
				showTime = System.currentTimeMillis();

				adView.getListener().onAdShow();

				if (adView != null) {
					addAdIcon(adView);

				}
				adInfo.reportImpressions(getContext());

				// Auto-dismiss 5000 ms after the ad appears; onDestroy cancels this through
				// removeCallbacksAndMessages.
				mainHandler.postDelayed(dismissTask, 5000);
				Logger.debug("initialAd showed");
			}

		}
	};

	/**
	 * Adds the icon only once per instance. Its size is the bitmap's pixel size divided by 1.5,
	 * taken as dp; a 60×30 bitmap becomes 40×20 dp, placed bottom-right in the AdView.
	 */
	public void addAdIcon(AdView parentView) {
		if (adIconView == null) {
			Bitmap iconBmp = AdUtil.loadResourceBitmap("adicon.png");
			adIconView = new ImageView(parentView.getContext());
			adIconView.setClickable(false);
			adIconView.setFocusable(false);
			adIconView.setImageBitmap(iconBmp);
			LayoutParams rlpBanner = new LayoutParams(AdRequestParams.dpToPx(
					parentView.getContext(), (float) (iconBmp.getWidth() / 1.5)),
					AdRequestParams.dpToPx(parentView.getContext(),
							(float) (iconBmp.getHeight() / 1.5)));
			rlpBanner.addRule(ALIGN_PARENT_BOTTOM);
			rlpBanner.addRule(ALIGN_PARENT_RIGHT);
			parentView.addView(adIconView, rlpBanner);
			Logger.debug("splash adicon initialized");
		}
	}

	// 开始请求的线程
	Runnable loadTask = new Runnable() {
		public void run() {
			try {
				JSONObject requestJson = AdRequestParams.buildRequestParams(
						adView.getContext(), placementId, 4, appId, slotKey, api);
				Logger.debug("NativeSplashRq: " + requestJson);
				String jsonString = AdUtil.httpPostJson(adView.getContext()
						.getApplicationContext(),
						"https://ads.example/searchone.shtml", requestJson);
				jsonString = jsonString.replaceAll("[\\t\\n\\r]", " ");

				requestTime = System.currentTimeMillis();


				try {
					if (AdView.logSwitch) {
						if(!AdUtil.isNonEmpty(jsonString)) {
							LogQueue.getInstance().enqueue(
									new JSONObject()
											.put("time",
													DateConfig.secondFormat
															.format(System
																	.currentTimeMillis()))
											.put("type", "原生开屏广告")
											.put("request json", requestJson)
											.put("response json", new JSONObject())
											.toString());
						} else {
							LogQueue.getInstance().enqueue(
									new JSONObject()
											.put("time",
													DateConfig.secondFormat
															.format(System
																	.currentTimeMillis()))
											.put("type", "原生开屏广告")
											.put("request json", requestJson)
											.put("response json", new JSONObject(jsonString))
											.toString());
						}


						if (!LogWriter.isActive() && adView != null) {
							AdView.MTHREADPOOL.execute(LogWriter.getInstance(adView.getContext()));
							adView.mHandler.postDelayed(checkWriteTask, 5 * 1000);
						}
					}
				} catch (Exception e) {
					Logger.error(e);
				}

				JSONObject _json = new JSONObject(jsonString);
				Logger.debug("NativeSplash response>>>" + _json);
				if (_json.optBoolean("success")) {
					JSONArray ads = _json.getJSONArray("ads");

					int ad_source = _json.optInt("ad_source");
					// An empty selection ends the run with a failure naming error_code.
					JSONArray filteredAds = AdDataHandler.selectAds(adView
							.getMyContext(), ads, ad_source, true);
					if (filteredAds.length() <= 0) {
						String errorCode = _json.optString("error_code");
						adView.getListener().onAdFailed(
								"no ad returned,error_code:  " + errorCode);
						return;
					}

					if (filteredAds == null || filteredAds.length() <= 0) {
						String errorCode = _json.optString("error_code");
						adView.getListener().onAdFailed(
								"no ad returned,error_code:  " + errorCode);
						return;
					} else {
						// Uses at most one ad: a non-type-4 entry fails and stops the loop, an
						// entry whose package is installed for that source is skipped, and the
						// first remaining entry is used, then the loop breaks.
						for (int i = 0; i < filteredAds.length(); i++) {

							if (((JSONObject) filteredAds.get(i))
									.optInt("type") != 4) {
								adView
										.getListener()
										.onAdFailed(
												"please check you adslot,it's not splash type!!");

								break;
							} else {
								JSONObject adMeta = ((JSONObject) ((JSONObject) filteredAds
										.get(i)).get("native_material"));
								adMeta.put("ad_source", ad_source);

								JSONObject appinfo = filteredAds.optJSONObject(i).optJSONObject("ad_appinfo");
								adMeta.put("ad_appinfo", appinfo);

								String pkgName = "";
								if (appinfo != null) {
									pkgName = AdUtil.optStringOrEmpty(appinfo,
											"pkgName");
								}
								if (!AdUtil.isNonEmpty(pkgName)) {
									pkgName = AdUtil.optStringOrEmpty(adMeta,
											"app_pkg");
								}
								if (ad_source == NativeAdResponse.NATIVEAD_SOURCE_YYB && !"".equals(pkgName)
										&& AdUtil.isPackageInstalled(context,
												pkgName))
									continue;
								adInfo.fillAdInfo(adMeta);
								String imgurl = adMeta.getString("image_url");
								// Scheduled before the download starts, so the deadline counts
								// from here. After 1.5 s a ready bitmap is shown at once;
								// otherwise showTask runs 2 s later, at 3.5 s, and fails if the
								// bitmap is still null.
								mainHandler.postDelayed(new Runnable() {
									public void run() {
										if (splashBitmap == null) {
											mainHandler
													.postDelayed(showTask,
															2 * 1000);
										} else {
											mainHandler.post(showTask);
										}
									}
								}, 1500);
								splashBitmap = AdUtil.fetchBitmap(imgurl);

								// Called on the pool thread after fetchBitmap returns, whether or
								// not a bitmap was obtained.
								adView.getListener().onAdReady();

								break;
							}

						}
					}

				} else {
					String errorCode = _json.optString("error_code");
					adView.getListener().onAdFailed(
							"request ad failed,error_code:  " + errorCode);
					return;
				}

			} catch (Exception e) {
				if (adView != null)
					adView.getListener().onAdFailed("no ad returned!!");
				Logger.error(e);
			}
		}
	};
	private API api;

	// 初始化
	public SplashAdView(Context context, AdView parentView, String appId,
			String slotKey, String placementId, API api) {
		super(context);
		this.appId = appId;
		this.slotKey = slotKey;
		this.placementId = placementId;
		this.context = context;
		this.api = api;
		this.adView = parentView;
		setBackgroundColor(Color.WHITE);
		imageView = new ImageView(context);
		// Every field loadTask reads is assigned above this call, because loadTask runs at once on
		// another thread.
		AdView.MTHREADPOOL.execute(loadTask);
		LayoutParams rlpImage = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(imageView, rlpImage);
		setVisibility(View.GONE);
		parentView.addView(this, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		this.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {
					Logger.debug("InitialAd.onClick");
					// Touch coordinates come from the AdView as strings and are parsed as ints; a
					// missing value throws, and the exception is only printed.
					JSONObject coord = new JSONObject(
							adView.getAbsoluteCoord());
					ClickInfo clickinfo = new ClickInfo(Integer.parseInt(coord
							.optString("down_x")), Integer.parseInt(coord
							.optString("down_y")), Integer.parseInt(coord
							.optString("up_x")), Integer.parseInt(coord
							.optString("up_y")), adView.getWidth(), adView
							.getHeight(), adView.getClickDuration(), showTime
							- requestTime);
					JSONObject adInfo_ = adInfo.getClickInfo();
					if (adInfo.getClickInfo().optString("url") != null
							&& adInfo.getClickInfo().optString("murl") != null) {
						adView.getListener().onAdClick(
								AdUtil.handleAdAction(context, adInfo_, clickinfo,
										placementId));

					}

				} catch (Exception e) {
					Logger.printException(e);
				}
			}
		});
	}

	/**
	 * Drops every pending showTask, dismissTask and delayed check on mainHandler, clears the
	 * AdView, and frees the bitmap. The writer check on adView.mHandler is left in place.
	 */
	public void onDestroy() {
		mainHandler.removeCallbacksAndMessages(null);
		if (adView != null) {
			adView.removeAllViews();
			Logger.debug("splashad ondestroy parentview  remove all view");
		}
		if (splashBitmap != null && !splashBitmap.isRecycled()) {
			splashBitmap.recycle();
			splashBitmap = null;
			Logger.debug("splashad ondestroy recycle bitmap!");
		}
		System.gc();
	}


	/**
	 * Posting lets callers on any thread trigger the view removal, which runs on the main looper.
	 */
	public void dismiss() {
		mainHandler.post(dismissTask);
	}

}
