/*
 * Requests native video ads on a background thread and turns the server's JSON reply into
 * NativeVideoResponse objects for the NativeVideoAd's listener. The constructor stores its
 * arguments and at once queues requestTask on the shared pool, so each loader sends one request
 * when it is built. requestTask builds and posts the request, may queue a log record and start the
 * log writer, then filters and converts each ad. The video branch downloads the cover bitmap on
 * the same thread before the response is added. Results reach the listener as onAdReady with the
 * list, or as onAdFailed with a message.
 */
package com.fenvezo.union;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenvezo.union.core.AdDataHandler;
import com.fenvezo.union.util.AdRequestParams;
import com.fenvezo.union.util.AdUtil;
import com.fenvezo.union.util.LogQueue;
import com.fenvezo.union.util.LogWriter;
import com.fenvezo.union.util.Logger;
import com.fenvezo.union.util.OKHttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeVideoLoader {
	private int layoutType;
	Context context;
	NativeVideoAd videoAd;
	/**
	 * Set by getAndSet at the start of requestTask and cleared in its finally block, so a run that
	 * overlaps one already in progress returns at once.
	 */
	AtomicBoolean requesting = new AtomicBoolean(false);
	/**
	 * Replaced with a fresh handler for each ad kept in the parse loop, so each response owns its
	 * own handler and this field ends up holding the last one.
	 */
	AdDataHandler adsResponseHelper = new AdDataHandler();

	static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Scheduled five seconds after the log writer is started; when both the writer and the log
	 * queue are empty it interrupts the writer, which ends the background write task started in
	 * requestTask.
	 */
	Runnable cleanupTask = new Runnable() {
		@Override
		public void run() {
			try{
				if (LogWriter.getInstance(context.getApplicationContext()).isEmpty() && LogQueue.getInstance().isEmpty()) {
					LogWriter.getInstance(context.getApplicationContext()).interrupt();
					Logger.info("UnionSdk write runable has removed now!!");
				} else if(videoAd!=null){
					videoAd.mainHandler.postDelayed(this, 5 * 1000);
					videoAd.mainHandler.removeCallbacks(this);
				}
			}catch (Exception e){
				Logger.error(e);
			}
		}
	};


	String appId;
	String adSpaceId;
	String extra = "";
	API api;

	public NativeVideoLoader(Context context, NativeVideoAd videoAd,String adSpaceId, String appId, int layoutType,String extra,API api) {
		this.context = context;
		this.videoAd = videoAd;
		this.layoutType=layoutType;
		this.adSpaceId = adSpaceId;
		this.appId = appId;
		this.extra=extra;
		this.api = api;
		AdView.MTHREADPOOL.execute(requestTask);
	}

	Runnable requestTask = new Runnable() {

		public void run() {
			// getAndSet returns the old value, so only a caller that finds the flag false goes on,
			// and it sets the flag in the same atomic step.
			if (requesting.getAndSet(true))
				return;
			JSONObject req;
			try {
				// The parse loop below keeps only ads whose type is also 4.
				req = AdRequestParams.buildRequestParams(context, extra, 4, adSpaceId, appId, api);

				Logger.debug("NativeVideo Req Json: " + req.toString());
				String rspStr = AdUtil.httpPostJson(context.getApplicationContext(), "https://ads.union-platform.example/searchone.shtml", req);
				// Tabs, newlines and carriage returns become spaces, so the reply logs as a single
				// line.
				rspStr = rspStr.replaceAll("[\\t\\n\\r]", " ");
				Logger.debug("NativeVideo response: " + rspStr);

				// write log
				try {
					if (AdView.logSwitch) {
						// An empty reply is logged with an empty response object, because new
						// JSONObject would throw on it; the same empty reply then fails at the
						// parse below and reaches the listener through the outer catch.
						if (AdUtil.isNonEmpty(rspStr)) {
							LogQueue.getInstance().enqueue(
									new JSONObject().put("time", timeFormat.format(System.currentTimeMillis())).put("type", "信息流视频广告").put("request json", req)
											.put("response json", new JSONObject(rspStr)).toString());
						} else {
							LogQueue.getInstance().enqueue(
									new JSONObject().put("time", timeFormat.format(System.currentTimeMillis())).put("type", "信息流视频广告").put("request json", req)
											.put("response json", new JSONObject()).toString());
						}

						// The writer is started only when it is not already active, and only then
						// is the cleanup check scheduled on the ad's main handler.
						if (!LogWriter.isActive() && videoAd != null) {
							AdView.MTHREADPOOL.execute(LogWriter.getInstance(context.getApplicationContext()));
							videoAd.mainHandler.postDelayed(cleanupTask, 5 * 1000);// check the log writer in 5 seconds
						}
					}
				} catch (Exception e) {
					Logger.error(e);
				}

				JSONObject json = new JSONObject(rspStr);
				if (json.optBoolean("success")) {

					String searchId = AdUtil.optStringOrEmpty(json, "search_id");
					int ad_source_id = json.optInt("ad_source");
					String errorCode = AdUtil.optStringOrEmpty(json, "error_code");
					JSONArray ads = json.optJSONArray("ads");
					// selectAds may return null; the next check treats null and an empty array the
					// same way.
					ads = AdDataHandler.selectAds(context, ads, ad_source_id, false);

					if (ads != null && ads.length() > 0) {
						ArrayList<NativeVideoResponse> resList = new ArrayList<NativeVideoResponse>();
						for (int i = 0; i < ads.length(); i++) {
							JSONObject ad = ads.optJSONObject(i);
							int type = ad.optInt("type");
							int nativeMaterialType = ad.optInt("material_type");
							// Ads of any other type, or with a material_type of 0, are dropped
							// without adding a response.
							if (type != 4 || nativeMaterialType==0)
								continue;

							JSONObject info = ad.optJSONObject("native_material");
							// ad_source and ad_appinfo are copied into native_material so
							// fillAdInfo sees them next to the material fields; a non-empty app
							// iconUrl replaces logo_url.
							info.put("ad_source", ad_source_id);
							JSONObject adAppInfo = ad.optJSONObject("ad_appinfo");
							info.put("ad_appinfo", adAppInfo);
							if (adAppInfo != null) {
								String apkIconUrl = AdUtil.optStringOrEmpty(adAppInfo, "iconUrl");
								if (AdUtil.isNonEmpty(apkIconUrl)) {
									info.put("logo_url", apkIconUrl);
								}
							}
							adsResponseHelper = new AdDataHandler();
							adsResponseHelper.fillAdInfo(info);
							int interactionType = info.optInt("interaction_type");
							final String title = AdUtil.optStringOrEmpty(info, "title");
							String desc = AdUtil.optStringOrEmpty(info, "description");
							final String imgUrl = AdUtil.optStringOrEmpty(info, "image_url");
							JSONArray imgUrls = info.optJSONArray("ext_image_url");
							String logoUrl = AdUtil.optStringOrEmpty(info, "logo_url");

							// video
							String videoUrl = AdUtil.optStringOrEmpty(info, "video_url");
							int videoDuration = info.optInt("video_duration");
							JSONArray videoMonitorUrls = info.optJSONArray("video_view_url");
							JSONArray videoPlayMonitorUrls = info.optJSONArray("impression_log_url");

							// The main image goes first, then the extra images: image_url "a" with
							// ext_image_url ["b","c"] gives ["a","b","c"]. A null or empty
							// ext_image_url is left as it is.
							if (imgUrls != null && imgUrls.length() > 0) {
								JSONArray newUrls = new JSONArray();
								newUrls.put(imgUrl);
								for (int j = 0; j < imgUrls.length(); j++) {
									newUrls.put(imgUrls.optString(j));

								}
								imgUrls = newUrls;
							}
							NativeVideoResponse response = new NativeVideoResponse(context);
							response.setDesc(desc);
							response.setTitle(title);
							response.setImgUrl(imgUrl);
							response.setImgUrls(imgUrls);
							response.setLogoUrl(logoUrl);
							response.setUrlPrefix(searchId);
							response.setCreationTime(System.currentTimeMillis());
							response.setAdsResponseHelper(adsResponseHelper);
							// Interaction types 2, 3 and 6 mark an app ad; any other value,
							// including a missing one read as 0, does not.
							response.setAppAd(interactionType == 2 || interactionType == 3 || interactionType == 6);

							// A missing material_img_type reads as -1, so only values 0 to 4 are
							// stored; the video branch below sets the video type in any case.
							int nativeType = info.optInt("material_img_type", -1);
							if (nativeType >= 0 && nativeType <= 4) {
								response.setNative_type(nativeType);
							}

							// The cover bitmap is downloaded synchronously here; if it comes back
							// null the whole ad is skipped, while non-video ads are added without
							// any download.
							if (nativeType == NativeVideoResponse.NATIVE_AD_MATERIAL_TYPE_VIDEO || info.optInt("native_material_type") == 4) { // 如果是视频广告，下载资源;如果不是，直接赋值上去
								Bitmap bitmap = AdUtil.downloadBitmap(imgUrl, OKHttpClient.getOkHttpClient());
								if (bitmap == null)
									continue;

								JSONArray ad_tracking = info.optJSONArray("ad_tracking");
								if (ad_tracking != null && ad_tracking.length() > 0) {
									for (int j = 0; j < ad_tracking.length(); j++) {
										JSONObject obj = ad_tracking.optJSONObject(j);
										int event = obj.optInt("tracking_event");
										JSONArray urls = obj.optJSONArray("tracking_url");
										// Only events 101000 (start play) and 101002 (play
										// complete) are used; if an event repeats, the later
										// entry's URLs replace the earlier ones.
										if (event == 101000) {
											response.setStartPlayMonitors(urls);
										} else if (event == 101002) {
											response.setPlayCompleteMonitors(urls);
										}
									}
								}

								response.setBitmap(bitmap);
								// Autoplay and voice settings are copied from the NativeVideoAd
								// when the reply is parsed.
								response.setAutoPlay(videoAd.autoPlay);
								response.setVideoVoiceOn(videoAd.voiceOn);
								response.setVideoUrl(videoUrl);
								response.setVideoMonitorUrls(videoMonitorUrls);
								response.setVideoDuration(videoDuration);
								response.setLayoutType(layoutType);
								response.setNative_type(NativeVideoResponse.NATIVE_AD_MATERIAL_TYPE_VIDEO);
							}
							resList.add(response);
						}

						// resList is never null here; an empty list means every ad was filtered
						// out or skipped.
						if (resList != null && resList.size() > 0) {
							videoAd.getListener().onAdReady(resList);
						} else {
							videoAd.getListener().onAdFailed("NativeAd " + "解析失败");
						}

					} else {
						videoAd.getListener().onAdFailed("request NativeVideoAd return null,error_code: " + errorCode);
					}

				} else {
					String errorCode = AdUtil.optStringOrEmpty(json, "error_code");
					videoAd.getListener().onAdFailed("request NativeVideoAd failed,error_code: " + errorCode);
				}

			} catch (Exception e) {
				Logger.error(e);
				videoAd.getListener().onAdFailed("request NativeVideoAd catch Exception,msg: " + e.getMessage());
			} finally {
				// Cleared on every exit, including exceptions, so a later run of requestTask can
				// send again.
				requesting.set(false);
			}

		}
	};

}
