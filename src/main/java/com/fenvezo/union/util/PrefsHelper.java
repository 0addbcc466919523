/*
 * Static helpers over the SharedPreferences file named by prefsName. They save one apk-authority
 * string, read any key as a JSON array, and keep two timestamp pairs that record when a periodic
 * job last ran and report when it is due again. The timestamp methods are synchronized on the
 * class, so a save and a check for the same job do not interleave.
 */
package com.fenvezo.union.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

public class PrefsHelper {
	/**
	 * Package-private and not final; every method reads it on each call.
	 */
	static String prefsName = "default";

	public static void saveApkAuthority(Context context,String authoritys) {
		SharedPreferences settings = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=settings.edit();
		// Stored as the caller passes it; nothing here parses it.
		editor.putString("fenvezo_apk_authority", authoritys);
		editor.commit();
	}
	
	public static JSONArray getJsonArray(Context context,String key){
		SharedPreferences settings = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		String str=settings.getString(key, "");
		
		JSONArray array = new JSONArray();
		// A missing key and text that fails to parse both yield an empty array, never null.
		if (str != ""){
			try {
				array = new JSONArray(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return array;
	}
	

	public static synchronized void saveFileCheckTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("fenvezoSdk_file_check", System.currentTimeMillis());
		editor.commit();
	}

	public static synchronized boolean isFileCheckExpired(Context context) {
		SharedPreferences settings = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		long last = settings.getLong("fenvezoSdk_file_check", 0);
		long now = System.currentTimeMillis();
		//7天检查一次
		if (last == 0 || now-last > 604800000) {
			return true;
		}
		return false;
	}

	
	/**
	 * 保存上一次videos缓存清除的时间
	 * @param context
	 */
	public static synchronized void saveVideoClearTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Each call overwrites the previous time with now, which resets the 3-day window checked
		// below.
		editor.putLong("fenvezo_last_videos_cleartime", System.currentTimeMillis());
		editor.commit();
	}
	
	/**
	 * 判断上一次清除的时间距今是否已经超过3天，如果超过，返回true，需要清除videos
	 * @param context
	 * @return
	 */
	public static synchronized boolean isVideoClearDue(Context context) {
		SharedPreferences settings = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		long last = settings.getLong("fenvezo_last_videos_cleartime", 0);
		long now = System.currentTimeMillis();
		//3天清除一次：259200000
		if (now-last > 259200000) {
			return true;
		}
		return false;
	}


}
