/*
 * Android WebView download listener: when a download starts, it reads the ad's title, id and
 * package and parses its URL array fields from the JSON params given at construction. It then
 * hands the download URL to AdUtil.openLink with mode 2 and sends empty message 0 to the supplied
 * handler. A malformed array field is logged and does not stop the link from opening or the
 * message from being sent.
 */
package com.fenvezo.union.util;

import android.content.Context;
import android.os.Handler;
import android.webkit.DownloadListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdDownloadListener implements DownloadListener {

	Context context=null;
	
	private Handler handler = null;
	
	JSONObject params = new JSONObject();
	
	public AdDownloadListener(Context context,JSONObject params,Handler handler){
		this.context=context;
		// A null params keeps the empty default object, so the optString lookups in
		// onDownloadStart never run on null.
		if (params!=null){
			this.params=params;
		}
		this.handler=handler;
	}
	
	
	
	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		String title=params.optString("title","");
		String adid=params.optString("adid","");
		String pkgName=params.optString("pkg","");
		if (title.equals("")){
			// With no title, the package name stands in, e.g. title "" and pkg "a.b" give "a.b".
			title=pkgName;
		}
		String reportUrl=null;
		String[] turls=null;
		String[] iurls=null;
		String[] curls=null;
		try{
			String durl=params.optString("durl","[]");
			JSONArray durlArray=new JSONArray(durl);
			String iurl=params.optString("iurl","[]");
			JSONArray iurlArray=new JSONArray(iurl);
			String aurl=params.optString("aurl","[]");
			JSONArray aurlArray=new JSONArray(aurl);
		}catch (Exception e){
			Logger.printException(e);
		}
		AdUtil.openLink(context,url,2,null);
		// The handler given to the constructor must be non-null, because it is used without a
		// check.
		handler.sendEmptyMessage(0);
	}

	
}
