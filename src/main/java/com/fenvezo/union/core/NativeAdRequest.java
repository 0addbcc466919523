/*
 * Runs one native-ad request on AdView.MTHREADPOOL as soon as an instance is built and hands the
 * results to the listener's callback from that pool thread. The constructor stores the slot and
 * count settings and submits requestTask. requestTask builds the request, posts it, and normalises
 * the reply. When AdView.logSwitch is on, it queues a log entry and starts the shared LogWriter.
 * It then turns each native material into a NativeAdResponse and returns a random subset of at
 * most adCount of them.
 */
package com.fenvezo.union.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvezo.union.AdView;
import com.fenvezo.union.util.AdRequestParams;
import com.fenvezo.union.util.LogQueue;
import com.fenvezo.union.util.Logger;
import com.fenvezo.union.util.LogWriter;
import com.fenvezo.union.util.AdUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeAdRequest {

	com.fenvezo.union.NativeAdLoader2 listener;

	private Context context;

	/**
	 * Guards requestTask so only one run per instance is in flight; it is set by getAndSet at the
	 * start and cleared at the end of the run.
	 */
	AtomicBoolean requesting = new AtomicBoolean(false);
	Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Formats the log timestamps to the second; it is shared by every instance because it is
	 * static.
	 */
	static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private int adCount = 1;
	String appId;
	String slotKey;
	String adSlotId = "";

	/**
	 * appSec is stored as appId and appKey as slotKey, and both go to buildRequestParams in that
	 * order. Submitting requestTask last ensures every field is set before the pool thread reads
	 * it.
	 */
	public NativeAdRequest(Context context,
			com.fenvezo.union.NativeAdLoader2 listener, String appSec,
			String appKey, int adCount, String adSlotId) {
		this.context = context;
		this.adSlotId = adSlotId;
		this.listener = listener;
		this.appId = appSec;
		this.slotKey = appKey;
		this.adCount = adCount;
		AdView.MTHREADPOOL.execute(requestTask);
	}

	/**
	 * Interrupts the shared LogWriter only when both its own buffer and LogQueue are empty, so
	 * queued log lines are written before it stops.
	 */
	Runnable removeWriteTask = new Runnable() {
		public void run() {
			if (LogWriter.getInstance(context.getApplicationContext()).isEmpty()
					&& LogQueue.getInstance().isEmpty()) {
				LogWriter.getInstance(context.getApplicationContext()).interrupt();
				Logger.info("AdKit write runable has removed now!!");
			} else {
				mainHandler.postDelayed(removeWriteTask, 5 * 1000);
				mainHandler.removeCallbacks(this);
			}
		}
	};

	// 开始请求的线程
	Runnable requestTask = new Runnable() {
		public void run() {
			if (requesting.getAndSet(true)) {
				return;
			}
			JSONObject requestJson = AdRequestParams.buildRequestParams(context,
					adSlotId, 4, appId, slotKey, null);
			Logger.debug("NativeRq: " + requestJson);
			String jsonString = AdUtil.httpPostJson(context,
					"https://ads.example/searchone.shtml", requestJson);

			// Replaces tabs and line breaks with spaces before logging and parsing, e.g.
			// "{\n\"ads\":[]}" becomes "{ \"ads\":[]}".
			jsonString = jsonString.replaceAll("[\\t\\n\\r]", " ");

			try {
				if (AdView.logSwitch) {
					// An empty reply is logged with an empty object, because new JSONObject on an
					// empty string would throw.
					if(!AdUtil.isNonEmpty(jsonString)) {
						LogQueue.getInstance().enqueue(
								new JSONObject()
										.put("time",
												dateFormat.format(System
														.currentTimeMillis()))
										.put("type", "原生广告")
										.put("request json", requestJson)
										.put("response json", new JSONObject())
										.toString());
					} else {
						LogQueue.getInstance().enqueue(
								new JSONObject()
										.put("time",
												dateFormat.format(System
														.currentTimeMillis()))
										.put("type", "原生广告")
										.put("request json", requestJson)
										.put("response json",
												new JSONObject(jsonString))
										.toString());
					}

					// Starts the writer only if it is not already running, and schedules the first
					// emptiness check 5 s later.
					if (!LogWriter.isActive() && listener != null) {
						AdView.MTHREADPOOL.execute(LogWriter.getInstance(context
								.getApplicationContext()));
						mainHandler.postDelayed(removeWriteTask, 5 * 1000);
					}
				}
			} catch (Exception e) {
				Logger.error(e);
			}

			try {
				JSONObject res = new JSONObject(jsonString);
				Logger.debug("response>>>:" + res);

				if (res.optBoolean("success")) {
					// getJSONArray throws when "ads" is missing, which ends in the generic "no ad
					// returned!!" failure below.
					JSONArray ads = res.getJSONArray("ads");
					if (ads != null && ads.length() > 0) {
						ArrayList resultData = new ArrayList();
						int ad_source = res.optInt("ad_source");
						for (int i = 0; i < ads.length(); i++) {
							JSONObject adSequence = ads.optJSONObject(i);
							// The first entry that is not type 4 reports a failure and stops the
							// loop. Ads collected before it are still passed to onAdReady
							// afterwards.
							if (adSequence.optInt("type") != 4) {
								listener.getCallback().onAdFailed(
										"returned ad is not Native type!");
								break;
							}
							JSONObject materialJson = adSequence
									.getJSONObject("native_material");
							materialJson.put("ad_source", ad_source);
							JSONObject appinfo = adSequence
									.optJSONObject("ad_appinfo");
							materialJson.put("ad_appinfo", appinfo);
							String pkgName = "";
							if (appinfo != null) {
								// A non-empty iconUrl from ad_appinfo overrides logo_url. pkgName
								// falls back to the material's app_pkg when ad_appinfo gives none.
								String iconUrl = AdUtil.optStringOrEmpty(
										appinfo, "iconUrl");
								if (AdUtil.isNonEmpty(iconUrl)) {
									materialJson.put("logo_url", iconUrl);
								}
								pkgName = AdUtil.optStringOrEmpty(appinfo,
										"pkgName");
							}

							if (!AdUtil.isNonEmpty(pkgName)) {
								pkgName = AdUtil.optStringOrEmpty(
										materialJson, "app_pkg");
							}

							// 来源为 74 且包名对应的应用已安装时丢弃此广告
							if (!(ad_source == NativeAdResponse.NATIVEAD_SOURCE_YYB && !"".equals(pkgName) && AdUtil
									.isPackageInstalled(context, pkgName))) {
								AdDataHandler ad = new AdDataHandler();
								ad.fillAdInfo(materialJson);

								int act = materialJson.optInt(
										"interaction_type", 0);
								int ad_source_ = materialJson.optInt(
										"ad_source", -1);
								String logoUrl = AdUtil.optStringOrEmpty(
										materialJson, "logo_url");
								String imgUrl = AdUtil.optStringOrEmpty(
										materialJson, "image_url");
								JSONArray imgUrls = materialJson
										.optJSONArray("ext_image_url");
								String title = AdUtil.optStringOrEmpty(
										materialJson, "title");
								String desc = AdUtil.optStringOrEmpty(
										materialJson, "description");
								NativeAdResponse na = new NativeAdResponse(
										context, adSlotId);
								na.setAdSourceId(ad_source_);
								na.setDesc(desc);
								na.setTitle(title);
								na.setImgUrl(imgUrl);
								// Builds a three-image ad when image_url is set and ext_image_url
								// has at least two entries. For example, two extra URLs yield
								// three URLs, with image_url first.
								if (!"".equals(imgUrl) && imgUrls != null
										&& imgUrls.length() >= 2) {
									JSONArray allImgUrls = new JSONArray();
									allImgUrls.put(imgUrl);
									for (int m = 0; m < imgUrls.length(); m++) {
										allImgUrls.put(imgUrls.optString(m, ""));
									}
									na.setThreeImgAd(true);
									na.setImgUrls(allImgUrls);
								}
								na.setAppAd((act == 2) || (act == 3));
								na.setLogoUrl(logoUrl);
								na.setServerBackTime(System.currentTimeMillis());
								na.setAdsResponseHelper(ad);
								resultData.add(na);
							}

						}
						// Draws without replacement: each pass picks a random index of the
						// remaining list and removes it, for min(adCount, size) passes. For
						// example, with 5 ads and adCount 3, the picks are from lists of 5, 4 and
						// 3.
						ArrayList returnData = new ArrayList();
						try {
							// 随机挑选至多 adCount 条广告
							if (resultData.size() > 0) {
								int num = resultData.size();

								for (int i = 1; i <= adCount && i <= num
										&& resultData.size() > 0; i++) {
									int t = (int) (Math.random() * resultData
											.size());
									returnData.add(resultData.get(t));
									resultData.remove(t);
								}

							}
						} catch (Exception e) {
							Logger.error(e);
						}

						// Called even when the list is empty, e.g. when every ad was dropped for
						// an installed package or adCount is 0.
						listener.getCallback().onAdReady(returnData);
					} else {
						// success was true but "ads" was empty; the failure text carries
						// error_code and ad_return_empty_reason.
						String errorCode = AdUtil.optStringOrEmpty(res,
								"error_code");
						String failReason = res.optString(
								"ad_return_empty_reason", "no reason");
						listener.getCallback().onAdFailed(
								"no ad returned,error_code:  " + errorCode
										+ " reason: " + failReason);
					}
				} else {
					String errorCode = AdUtil
							.optStringOrEmpty(res, "error_code");
					String failReason = res.optString(
							"ad_return_empty_reason", "no reason");
					listener.getCallback().onAdFailed(
							"no ad returned,error_code:  " + errorCode
									+ " reason: " + failReason);
				}

			} catch (Exception e) {
				// Any parse or callback exception becomes one generic failure, sent only when a
				// listener is set.
				if (listener != null)
					listener.getCallback().onAdFailed("no ad returned!!");
				Logger.error(e);
			}

			// Cleared only after the callbacks have returned, so a new run cannot start while one
			// is still delivering results.
			requesting.set(false);

		}
	};
}
