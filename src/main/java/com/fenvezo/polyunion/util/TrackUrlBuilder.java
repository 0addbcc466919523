package com.fenvezo.polyunion.util;

import android.content.Context;
import android.provider.Settings;

import com.fenvezo.polyunion.bean.AdRequestInfo;
import com.fenvezo.polyunion.view.AdConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the tracking URLs: the route reports of a slot (AdConfig.TRACKTYPE_REQ, RES, HOMEQUIT)
 * and the per-DSP reports (VIEW, CLICK, ADREQ, CLOSE). A URL is the report server's /t/ path with
 * the type, then the ids it is about; callers append buildRequestParams and their own fields,
 * each starting with "&".
 */
public class TrackUrlBuilder {
    private static final String TRACK_BASE = "https://report.example/t/";

    /**
     * For example "https://report.example/t/RES?ad=APPID&slot=SLOTID".
     */
    public static String buildTrackUrl(String trackType, String appId, String slotId) {
        // Both ids are URL-encoded, and null becomes an empty value. The trackType is put in as it
        // is.
        return TRACK_BASE + trackType + "?ad=" + encode(appId) + "&slot=" + encode(slotId);
    }

    /**
     * The ids are those of the DSP entry; the app's own ids follow in buildRequestParams.
     */
    public static String buildOutTrackUrl(String trackType, AdRequestInfo.DspAd dsp) {
        return buildTrackUrl(trackType, dsp.getAppId(), dsp.getSlotId()) + "&channel=" + dsp.getChannel();
    }

    /**
     * The app and slot, the real package (extra), the host package, the time in ms and the
     * device's Android id.
     */
    public static String buildRequestParams(Context context, String appId, String slotId, String extra) {
        String androidId = null;
        try {
            // The ANDROID_ID read may throw. Then androidId stays null and is sent as an empty
            // value.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        // ts is milliseconds since the epoch. For example:
        // "&appid=A&slotid=S&realpkg=&pkg=com.host&ts=12345&..." when extra is null.
        return "&appid=" + encode(appId) + "&slotid=" + encode(slotId) + "&realpkg=" + encode(extra) +
                "&pkg=" + encode(context.getPackageName()) + "&ts=" + System.currentTimeMillis() +
                "&" + AdConfig.TRACK_URL_ANDROIDID + "=" + encode(androidId);
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not reached in practice.
            return value;
        }
    }
}
