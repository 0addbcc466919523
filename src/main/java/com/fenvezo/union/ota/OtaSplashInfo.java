/*
 * Holds one splash entry parsed from a JSON object; each field is final and set once in the
 * constructor, and a missing key falls back to a default instead of throwing.
 */
package com.fenvezo.union.ota;

import org.json.JSONObject;

/**
 * splash info info json 数据封装
 */
public class OtaSplashInfo {

    public static final int APP_FREQUENCY_LOW = 0;
    public static final int APP_FREQUENCY_HIGH = 1;
    public static final int APP_FREQUENCY_MEDIUM = 2;

    /**手机中应用使用频率**/
    public final int mFrequencyLevel;
    /**背景图url**/
    public final String mBackImageUrl;
    /**是否静默**/
    public final boolean mIsSilence;
    /**广告展示次数上限**/
    public final int mLimitPV;
    /**对应的包名**/
    public final String mPackageName;

    /**
     * 解析json数据
     * @param jsonObject
     */
    public OtaSplashInfo (JSONObject jsonObject) {
        // optInt gives APP_FREQUENCY_MEDIUM (2) when appUseStatus is absent or not numeric, so a
        // missing level reads as medium, not low.
        mFrequencyLevel = jsonObject.optInt("appUseStatus", APP_FREQUENCY_MEDIUM);
        mBackImageUrl = jsonObject.optString("img", "");
        // Only the integer 1 counts as silent, and the key is read as spelled; an absent key gives
        // 0, so false.
        mIsSilence = jsonObject.optInt("isSlience") == 1;
        mLimitPV = jsonObject.optInt("limit_pv");
        mPackageName = jsonObject.optString("pkg", "");
    }
}
