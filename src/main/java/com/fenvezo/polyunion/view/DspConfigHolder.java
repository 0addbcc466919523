/*
 * Carries one ad-request configuration together with its timing values, and converts it to and
 * from JSON. There are three constructors: one for a fully timed config, a default one stamped
 * with the current time and -1 timings, and one that rebuilds a holder from JSON. toJson writes
 * the same keys the JSON constructor reads, so a holder can be stored as a string and restored
 * later.
 */
package com.fenvezo.polyunion.view;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DspConfigHolder {

    public final com.fenvezo.polyunion.bean.AdRequestInfo requestInfo;
    public final long callAdStart;
    public final long preConfigTime;
    public final long configStart;
    public final long configHttpTime;
    public final long configGetTime;
    /**
     * True only for the single-argument constructor; the other two constructors set it false.
     */
    public final boolean isDefault;

    public DspConfigHolder(com.fenvezo.polyunion.bean.AdRequestInfo requestInfo, long callAdStart,
                           long preConfigTime, long configStart, long configHttpTime, long configGetTime) {
        this.requestInfo = requestInfo;
        this.callAdStart = callAdStart;
        this.preConfigTime = preConfigTime;
        this.configStart = configStart;
        this.configHttpTime = configHttpTime;
        this.configGetTime = configGetTime;
        this.isDefault = false;
    }

    public DspConfigHolder(com.fenvezo.polyunion.bean.AdRequestInfo requestInfo) {
        this.requestInfo = requestInfo;
        this.callAdStart = System.currentTimeMillis();
        // -1 marks a timing that was not measured; the JSON constructor uses the same value when a
        // key is missing.
        this.preConfigTime = -1L;
        this.configStart = -1L;
        this.configHttpTime = -1L;
        this.configGetTime = -1L;
        this.isDefault = true;
    }

    public DspConfigHolder(JSONObject json, String appId, String slotId) {
        // A null json yields a holder with a null requestInfo and every timing at -1, while
        // isDefault stays false.
        if (json == null) {
            requestInfo = null;
            callAdStart = -1L;
            preConfigTime = -1L;
            configStart = -1L;
            configHttpTime = -1L;
            configGetTime = -1L;
        } else {
            JSONArray jsonArr = json.optJSONArray("dsps");
            // requestInfo stays null when "dsps" is absent or empty, and DspConfigManager treats
            // that as having no saved config. For example, {"searchid":"a","dsps":[]} still reads
            // its timing keys but produces a null requestInfo. A missing searchid becomes an empty
            // string, and a missing criteriaId or dspcode becomes 0.
            requestInfo = jsonArr == null || jsonArr.length() == 0 ? null :
                    new com.fenvezo.polyunion.bean.AdRequestInfo(appId, slotId, json.optString("searchid"),
                            json.optInt("criteriaId"), json.optInt("dspcode"), "", jsonArr, null);
            callAdStart = json.optLong("calladstart", -1);
            preConfigTime = json.optLong("preconfigtime", -1);
            configStart = json.optLong("configstart", -1);
            configHttpTime = json.optLong("confighttptime", -1);
            configGetTime = json.optLong("configgettime", -1);
        }
        isDefault = false;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        // With a null requestInfo the result is "{}", which the JSON constructor reads back as a
        // holder with a null requestInfo.
        if (requestInfo != null) {
            try {
                json.put("searchid", requestInfo.getSearchId());
                json.put("criteriaId", requestInfo.getCriteriaId());
                json.put("dspcode", requestInfo.getAdType());
                // Timings are written only inside this branch, so they are not kept when
                // requestInfo is null.
                json.put("calladstart", callAdStart);
                json.put("preconfigtime", preConfigTime);
                json.put("configstart", configStart);
                json.put("confighttptime", configHttpTime);
                json.put("configgettime", configGetTime);
                JSONArray dspArr = new JSONArray();
                ArrayList<com.fenvezo.polyunion.bean.AdRequestInfo.DspAd> dspAds = requestInfo.getItems();
                if (dspAds != null) {
                    for (com.fenvezo.polyunion.bean.AdRequestInfo.DspAd dspAd : dspAds) {
                        // A failure while building one DSP entry skips only that entry; a failure
                        // in the outer block keeps whatever keys were already written.
                        try {
                            JSONObject dspJson = new JSONObject();
                            dspJson.put("appId", dspAd.getAppId());
                            dspJson.put("slotId", dspAd.getSlotId());
                            dspJson.put("channel", dspAd.getChannel());
                            // Booleans are stored as 1/0, matching the integer style and isApi
                            // values that DspConfigManager builds.
                            dspJson.put("style", dspAd.isStyle() ? 1 : 0);
                            dspJson.put("isApi", dspAd.isApi() ? 1 : 0);
                            dspArr.put(dspJson);
                        } catch (Exception ignored) {}
                    }
                }
                json.put("dsps", dspArr);
            } catch (Exception ignored) {}
        }
        return json.toString();
    }
}
