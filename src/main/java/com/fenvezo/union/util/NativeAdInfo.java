/*
 * Value holder for one native ad: its id, description and title, ad type and play time, up to five
 * preloaded bitmaps, extra JSON, image and track URL arrays, the raw ad JSON, and the
 * RewardVideoView that shows it. All of it is set once by the constructor, and only trackUrls has
 * a setter. The fields are package-private, so other classes in this package can also read and
 * change them directly.
 */
package com.fenvezo.union.util;

import android.graphics.Bitmap;

import com.fenvezo.union.core.RewardVideoView;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeAdInfo {
	/**
	 * The empty-string defaults are always replaced by whatever the constructor receives,
	 * including null.
	 */
	String adId = "";
	String desc = "";
	String title = "";
	int adType;
	int playTime;
	
	Bitmap coverBitmap;
	Bitmap imageBitmap;
	Bitmap videoCoverBitmap;
	Bitmap logoBitmap;
	Bitmap iconBitmap;
	JSONObject extraJson;
	JSONArray imageUrls;
	JSONArray trackUrls;
	/**
	 * Kept in full, so callers can reach fields that this class does not copy out.
	 */
	JSONObject rawJson;
	
	public JSONObject getRawJson(){
		return rawJson;
	}
	
	/**
	 * RewardVideoManager.isReady calls isAvailable on this, so an ad stored there needs a non-null
	 * core.
	 */
	RewardVideoView core;
	public NativeAdInfo(String adid, String desc, String title,
			int adtype, int playTime, JSONObject extraJson,
			Bitmap coverBitmap, Bitmap imageBitmap, Bitmap videoCoverBitmap, Bitmap logoBitmap, Bitmap iconBitmap, JSONArray imageUrls, JSONArray trackUrls, JSONObject rawJson , RewardVideoView core) {
		super();
		this.adId = adid;
		this.desc = desc;
		this.title = title;
		this.adType = adtype;
		this.playTime = playTime;
		this.extraJson = extraJson;
		this.coverBitmap = coverBitmap;
		this.imageBitmap = imageBitmap;
		this.videoCoverBitmap = videoCoverBitmap;
		this.logoBitmap = logoBitmap;
		this.iconBitmap = iconBitmap;
		this.imageUrls = imageUrls;
		this.trackUrls = trackUrls;
		this.rawJson = rawJson;
		// Arrays, JSON objects and bitmaps are kept by reference, so later changes the caller
		// makes to them show through the getters.
		this.core = core;
	}

	public Bitmap getIconBitmap(){
		return iconBitmap;
	}
	
	public Bitmap getLogoBitmap(){
		return logoBitmap;
	}

	public RewardVideoView getCore() {
		return core;
	}

	public JSONArray getImageUrls() {
		return imageUrls;
	}
	
	public JSONArray getTrackUrls() {
		return trackUrls;
	}

	public void setTrackUrls(JSONArray trackUrls) {
		// Replaces the reference, so earlier callers of getTrackUrls keep the old array.
		this.trackUrls = trackUrls;
	}

	public Bitmap getVideoCoverBitmap(){
		return videoCoverBitmap;
	}

	public String getAdId() {
		return adId;
	}

	public String getDesc() {
		return desc;
	}

	public String getTitle() {
		return title;
	}

	public int getAdType() {
		return adType;
	}

	public JSONObject getExtraJson() {
		return extraJson;
	}

	public Bitmap getCoverBitmap() {
		return coverBitmap;
	}

	public Bitmap getImageBitmap() {
		return imageBitmap;
	}
}
