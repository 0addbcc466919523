/*
 * Chooses the ad configuration for a splash request and keeps the last saved one in
 * SharedPreferences. It is a process-wide singleton bound to the application context.
 * updateSplashConfig stages a one-shot channel entry, setConfigHolder stores a holder's JSON, and
 * getConfigHolder consumes them in priority order: the staged channel first, then the cached or
 * stored config, then a fallback built from the request's default ad source, limited by a daily
 * and hourly quota. Any getConfigHolder call that passes the staged-channel check overwrites the
 * stored config with an empty one, so a saved config serves at most one request.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.fenvezo.polyunion.util.AdUtils;
import com.fenvezo.polyunion.util.IdEncoder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DspConfigManager {
    /**
     * When non-null, this is read instead of the stored preference; it is cleared at the end of
     * every getConfigHolder call that reaches the saved-config path.
     */
    private JSONObject cachedSplashConfig;
    private static DspConfigManager instance;
    /**
     * One-shot channel entry from updateSplashConfig. getConfigHolder uses it for the next request
     * and resets it to null.
     */
    private JSONArray pendingChannelArray;
    /**
     * Created lazily on the first generateSearchId call, one seeded from wall-clock time and the
     * other from elapsedRealtime, and then reused for every later id.
     */
    private static Random seedRandom = null;
    private static Random elapsedRandom = null;

    private Context context;

    /**
     * Synchronized so that concurrent first calls create a single instance; the context argument
     * of any later call is ignored.
     */
    public static synchronized DspConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new DspConfigManager(context);
        }
        return instance;
    }

    private DspConfigManager(Context context) {
        // Keeps the application context, falling back to the argument when that is null, so the
        // singleton does not hold on to the caller's own context.
        Context ctx = context.getApplicationContext();
        this.context = ctx != null ? ctx : context;
    }

    /**
     * Returns a holder or null. Example: no staged channel and a stored "{}" give a holder with a
     * null requestInfo, which leads to the quota check. If the quota allows it and the
     * default-source parameters are valid, the result is a one-DSP holder and splash_status
     * becomes 1. If the quota allows it but the parameters are invalid, the result is null and the
     * status is unchanged. If the quota refuses, splash_status becomes -1 and the result is null.
     */
    public DspConfigHolder getConfigHolder(String appId, String slotId, AdRequestConfig requestConfig) {
        SharedPreferences sp = context.getSharedPreferences("fenvezo.sdk.defconfig", Context.MODE_PRIVATE);
        // 渠道广告设置优先
        if (pendingChannelArray != null) {
            // A staged channel entry wins over any stored config. It uses criteria id -2 and ad
            // type 0, the same values as the default-source fallback. Because it returns before
            // the try block, the stored config is left untouched.
            DspConfigHolder holder = new DspConfigHolder(new com.fenvezo.polyunion.bean.AdRequestInfo(appId, slotId,
                    generateSearchId(), -2, 0, "", pendingChannelArray, null));
            pendingChannelArray = null;
            return holder;
        }
        JSONObject target = null;
        try {
            if (cachedSplashConfig == null) {
                // A read or parse error is swallowed, leaving target null, which sends the request
                // to the fallback below.
                String info = sp.getString("def_splash_config", null);
                Log.i("getLastSplashAdInfo: " + info);
                if (info != null) {
                    target = new JSONObject(info);
                }
            } else {
                target = cachedSplashConfig;
            }
        } catch (Exception ignored) {}
        try {
            // A saved config without DSPs, such as the "{}" written below, counts as none.
            DspConfigHolder saved = target == null ? null : new DspConfigHolder(target, appId, slotId);
            if (saved == null || saved.requestInfo == null) {
                // When it returns true, the quota check also uses up one unit of quota and saves
                // the new counts, even if the default-source parameters below turn out to be
                // invalid.
                if (isDefaultAdConfigAvailable(context)) {
                    if (requestConfig.isDefAdSourceParamValid()) {
                        JSONObject obj = new JSONObject();
                        obj.put("appId", requestConfig.getDefThirdAppId());
                        obj.put("slotId", requestConfig.getDefThirdSlotId());
                        obj.put("channel", requestConfig.getDefAdSource().getCode());
                        obj.put("style", 0);
                        obj.put("isApi", 0);
                        JSONArray arr = new JSONArray();
                        arr.put(obj);
                        // Status 1 marks the default-source fallback; setConfigHolder writes 0 for
                        // a saved config, and -1 is written when the quota is used up.
                        sp.edit().putInt("splash_status", 1).commit();
                        return new DspConfigHolder(new com.fenvezo.polyunion.bean.AdRequestInfo(appId, slotId, generateSearchId(),
                                -2, 0, "", arr, null));
                    } else {
                        return null;
                    }
                } else {
                    sp.edit().putInt("splash_status", -1).commit();
                    return null;
                }
            } else {
                return saved;
            }
        } catch (Exception ignored) {
            // If building the fallback throws, the holder is rebuilt from target instead; a null
            // target yields a holder with a null requestInfo and every timing at -1.
            return new DspConfigHolder(target, appId, slotId);
        } finally {
            cachedSplashConfig = null;
            // apply writes asynchronously, unlike the commit calls used elsewhere in this class.
            sp.edit().putString("def_splash_config", new JSONObject().toString()).apply();
        }
    }

    public void updateSplashConfig(JSONObject param) {
        // Each call replaces any previously staged entry, so at most one channel entry is pending
        // at a time.
        this.pendingChannelArray = new JSONArray();
        JSONObject obj = new JSONObject();
        try {
            obj.put("appId", param.optString("channelAppId"));
            obj.put("slotId", param.optString("channelSlotId"));
            obj.put("channel", param.optInt("channelCode"));
            obj.put("style", 0);
            obj.put("isApi", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.pendingChannelArray.put(obj);
    }

    public void setConfigHolder(DspConfigHolder holder) {
        // A holder with no DSP items stores "{}", which getConfigHolder reads as no config;
        // splash_status is left unchanged in that case.
        if (holder == null || holder.requestInfo == null || holder.requestInfo.getItems() == null || holder.requestInfo.getItems().isEmpty()) {
            SharedPreferences sp = context.getSharedPreferences("fenvezo.sdk.defconfig", Context.MODE_PRIVATE);
            Log.i("saveLocalDefaultAdConfig: empty");
            sp.edit().putString("def_splash_config", new JSONObject().toString()).commit();
        } else {
            String config = holder.toJson();
            Log.i("saveLocalDefaultAdConfig: " + config);
            SharedPreferences sp = context.getSharedPreferences("fenvezo.sdk.defconfig", Context.MODE_PRIVATE);
            sp.edit().putString("def_splash_config", config).commit();
            sp.edit().putInt("splash_status", 0).commit();
        }
    }

    /**
     * The result is a 14-digit local timestamp, an underscore, and the encoded hex form of a
     * summed seed. The seed adds two random longs, the current millis and the Date hash code;
     * overflow wraps silently in long arithmetic, and toHexString prints the total as unsigned.
     */
    public static String generateSearchId() {
        long ts = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date cur = new Date();
        String dateStr = sdf.format(cur);
        if (seedRandom == null) {
            seedRandom = new Random(ts);
        }
        if (elapsedRandom == null) {
            elapsedRandom = new Random(SystemClock.elapsedRealtime());
        }
        long seed = 0;
        seed += seedRandom.nextLong();
        seed += ts;
        seed += elapsedRandom.nextLong();
        seed += cur.hashCode();
        String secondPart = IdEncoder.encode(Long.toHexString(seed));
        return dateStr + "_" + secondPart;
    }

    /**
     * Allows at most 30 passes per day and 10 per clock hour. The first call on a new day sets 29
     * remaining and an hourly count of 1. Nine more calls in the same hour bring the hourly count
     * to 10, after which that hour returns false without writing anything. A new hour on the same
     * day sets the hourly count back to 1 and still lowers the daily count. Once the daily count
     * reaches 0, every call returns false until the day changes. The result of commit is returned,
     * so a failed write counts as unavailable.
     */
    private static boolean isDefaultAdConfigAvailable(Context context) {
        Log.i("isDefaultAdConfigAvailable");
        SharedPreferences sp = context.getSharedPreferences("fenvezo.sdk.defconfig.control", Context.MODE_PRIVATE);
        int totalTimesLeft = sp.getInt("total_times", 0);
        String lastReqHour = sp.getString("last_hour", "");
        int lastHourTimesUsed = sp.getInt("last_hour_times", 10);
        Log.i("totalTimesLeft=" + totalTimesLeft + ", lastReqHour=" + lastReqHour + ", lastHourTimesLeft: " + lastHourTimesUsed);
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHH");
        String curHour = df.format(new Date());
        // "Same day" means the first 8 characters (yyyyMMdd) match. The stored defaults (a blank
        // hour) make the very first call count as a new day.
        boolean isSameDay = AdUtils.isNotBlank(lastReqHour) && curHour.regionMatches(0, lastReqHour, 0, 8);
        if (isSameDay) {
            if (totalTimesLeft <= 0) {
                Log.i("当天剩余次数不足");
                return false;
            } else { // 先决文件中次数> 0
                if (curHour.equals(lastReqHour)) { // 同一小时
                    if (lastHourTimesUsed >= 10) {
                        Log.i("当前小时剩余次数不足");
                        return false;
                    } else { // 同一小时周期中次数<10
                        lastHourTimesUsed += 1;
                        totalTimesLeft -= 1;
                    }
                } else { // 不同小时
                    totalTimesLeft -= 1;
                    lastHourTimesUsed = 1;
                    lastReqHour = curHour;
                }
            }
        } else { // 不同天
            totalTimesLeft = 29;
            lastHourTimesUsed = 1;
            lastReqHour = curHour;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("total_times", totalTimesLeft);
        editor.putInt("last_hour_times", lastHourTimesUsed);
        editor.putString("last_hour", lastReqHour);
        Log.i("totalTimesLeft2: " + totalTimesLeft + ", lastReqHour2: " + lastReqHour + ", lastHourTimesLeft2: " + lastHourTimesUsed);
        return editor.commit();
    }

    /**
     * Serializes only the first DSP item as a one-element JSON array string; returns null when the
     * request or its items are missing or empty, or when JSON building fails.
     */
    public static String getDspSlots(com.fenvezo.polyunion.bean.AdRequestInfo adRequestInfo) {
        if (adRequestInfo == null) return null;
        ArrayList<com.fenvezo.polyunion.bean.AdRequestInfo.DspAd> dspAds =  adRequestInfo.getItems();
        if (dspAds == null || dspAds.isEmpty()) {
            return null;
        }
        com.fenvezo.polyunion.bean.AdRequestInfo.DspAd dspAd = dspAds.get(0);
        try {
            JSONArray dspArr = new JSONArray();
            JSONObject dspJson = new JSONObject();
            dspJson.put("appId", dspAd.getAppId());
            dspJson.put("slotId", dspAd.getSlotId());
            dspJson.put("channel", dspAd.getChannel());
            dspJson.put("style", dspAd.isStyle() ? 1 : 0);
            dspJson.put("isApi", dspAd.isApi() ? 1 : 0);
            dspArr.put(dspJson);
            return dspArr.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Like getDspSlots but adds errCode 0 in place of isApi.
     */
    public static String getFrequencySlots(com.fenvezo.polyunion.bean.AdRequestInfo adRequestInfo) {
        if (adRequestInfo == null) return null;
        ArrayList<com.fenvezo.polyunion.bean.AdRequestInfo.DspAd> dspAds =  adRequestInfo.getItems();
        if (dspAds == null || dspAds.isEmpty()) {
            return null;
        }
        com.fenvezo.polyunion.bean.AdRequestInfo.DspAd dspAd = dspAds.get(0);
        try {
            JSONArray dspArr = new JSONArray();
            JSONObject dspJson = new JSONObject();
            dspJson.put("appId", dspAd.getAppId());
            dspJson.put("slotId", dspAd.getSlotId());
            dspJson.put("channel", dspAd.getChannel());
            dspJson.put("style", dspAd.isStyle() ? 1 : 0);
            dspJson.put("errCode", 0);
            dspArr.put(dspJson);
            return dspArr.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
