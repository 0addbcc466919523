/*
 * Holds one download's details read from a JSON object: click url, file path, start time, download
 * id, three url lists, package name and title.
 */
package com.fenvezo.union.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadInfo {

    public long getDownloadId() {
        return downloadId;
    }

    /**
     * 点击url
     */
    String clickUrl;
    /**
     * 下载文件路径
     */
    String filePath;
    /**
     * 下载开始时间
     */
    long startTime;
    /**
     * 下载id
     */
    long downloadId;

    JSONArray downloadUrls = null;

    JSONArray installUrls = null;

    JSONArray activeUrls = null;
    String packageName,title;

    /**
     * Missing scalar keys become empty strings or 0. Each url list is stored as a string
     * containing a JSON array and is parsed again, with a missing key giving an empty array. A
     * list that fails to parse skips every assignment after it, leaving those fields null.
     */
    public DownloadInfo(JSONObject downloadjson) {
        if (downloadjson != null) {
            clickUrl = downloadjson.optString("curl", "");
            filePath = downloadjson.optString("filepath", "");
            startTime = downloadjson.optLong("starttime", 0);
            downloadId = downloadjson.optLong("downloadid", 0);
            try {
                downloadUrls = new JSONArray(downloadjson.optString("durl", "[]"));
                installUrls = new JSONArray(downloadjson.optString("iurl", "[]"));
                activeUrls = new JSONArray(downloadjson.optString("aurl", "[]"));
                packageName = downloadjson.optString("package_name", "");
                title = downloadjson.optString("title", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
