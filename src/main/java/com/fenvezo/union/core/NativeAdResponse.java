/*
 * Carries one native ad's display fields and tracks how the host app shows and clicks it. The
 * loader fills it through package-private setters. The host calls setAdImpression with the ad's
 * view, which records the time, attaches a touch listener that stores down and up positions and
 * times, and reports impressions through the AdDataHandler. setAdClick later turns those stored
 * values into a ClickInfo and hands the handler's click info to AdUtil.handleAdAction.
 */
package com.fenvezo.union.core;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.fenvezo.union.util.AdUtil;
import com.fenvezo.union.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeAdResponse {
	public static final int NATIVEAD_SOURCE_YYB = 74;
	String title;
	String desc;
	String imgUrl;
	String logoUrl;
	JSONArray imgUrls;
	int adSourceId;
	boolean appAd = false;
	boolean threeImgAd = false;//三图，纯样式控制
	long serverBackTime;
	View adView;
	Context context;
	AdDataHandler adsResponseHelper;
	String slotId = "";

	public NativeAdResponse(Context context, String slotId) {
		this.context = context;
		this.slotId = slotId;
	}

	public long getServerBackTime() {
		return serverBackTime;
	}

	void setServerBackTime(long serverBackTime) {
		this.serverBackTime = serverBackTime;
	}

	public JSONArray getImgUrls() {
		return imgUrls;
	}

	void setImgUrls(JSONArray imgUrls) {
		this.imgUrls = imgUrls;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getTitle() {
		return title;
	}

	void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean isAppAd() {
		return appAd;
	}

	public boolean isYYBAd() {
		return getAd_source_id() == NATIVEAD_SOURCE_YYB;
	}

	void setAppAd(boolean isAppAd) {
		this.appAd = isAppAd;
	}
	
	void setThreeImgAd(boolean threeImgAd){
		this.threeImgAd = threeImgAd;
	}
	
	public boolean isThreeImgAd(){
		return threeImgAd;
	}

	public int getAd_source_id() {
		return adSourceId;
	}

	void setAdSourceId(int id) {
		this.adSourceId = id;
	}

	/**
	 * Returns "error" for a non-app ad, for a missing handler or on any exception; otherwise it
	 * returns the pkg field from the click info's extra object.
	 */
	public String getApkPkgName() {
		try {
			if (!isAppAd() || adsResponseHelper == null) {
				return "error";
			}

			JSONObject click = adsResponseHelper.getClickInfo();

			return AdUtil.optStringOrEmpty(click.optJSONObject("extra"), "pkg");

		} catch (Exception e) {
			Logger.error(e);
			return "error";
		}
	}

	public String getApkName() {
		try {
			if (!isAppAd() || adsResponseHelper == null) {
				return "error";
			}
			return AdUtil.optStringOrEmpty(adsResponseHelper.getClickInfo().optJSONObject("extra"), "title");

		} catch (Exception e) {
			Logger.error(e);
			return "error";
		}
	}

	void setAdsResponseHelper(AdDataHandler adsResponseHelper) {
		this.adsResponseHelper = adsResponseHelper;
	}

	long impressionTime;

	public void setAdImpression(View view) {
		impressionTime = System.currentTimeMillis();
		if (view != null) {
			adView = view;
			// Returning false leaves the event unconsumed, so the view's own click handling still
			// runs.
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downX = event.getX();
						downY = event.getY();
						downTime = System.currentTimeMillis();
						break;
					case MotionEvent.ACTION_UP:
						upX = event.getX();
						upY = event.getY();
						upTime = System.currentTimeMillis();
						break;
					default:
						break;
					}
					return false;
				}
			});

		}
		try {
			if (adsResponseHelper != null) {
				adsResponseHelper.reportImpressions(context);
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	float downX;
	float downY;
	float upX;
	float upY;
	long downTime;
	long upTime;

	public void setAdClick(View view) {
		try {
			// Duration is upTime minus downTime, so a down at 1000 and an up at 1150 give 150.
			// Before any touch every coordinate and time is 0. The last value is the impression
			// time minus the server back time.
			ClickInfo info = new ClickInfo((int) downX, (int) downY, (int) upX, (int) upY, adView != null ? adView.getWidth() : 0, adView != null ? adView.getHeight() : 0, upTime - downTime,
					impressionTime - getServerBackTime());

			if (adsResponseHelper != null) {

				JSONObject click = adsResponseHelper.getClickInfo();
				AdUtil.handleAdAction(context, click, info, slotId);

				// 上报后清空cmurl
				JSONObject extra = click.optJSONObject("extra");
				// The cmurl list is replaced by an empty array, so a second click on this response
				// passes an empty cmurl list to handleAdAction.
				extra.put("cmurl", new JSONArray());
				click.put("extra", extra);
				adsResponseHelper.setClickInfo(click);
			}
		} catch (Exception e) {
			Logger.error(e);
		}

	}

}
