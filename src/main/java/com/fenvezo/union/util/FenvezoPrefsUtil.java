/*
 * Static helpers over SharedPreferences that keep no state of their own. They store download
 * bookkeeping for each video under key-suffixed entries, hash strings to MD5 hex, and read or
 * update a single JSON config string. Every config method parses the same path result.config and
 * scans either default_splash, matched on pkg, or otaLaunchList, matched on appPkg, for the
 * caller's package. checkAndCountPv and decreaseNativeBannerMaxReqTimes each read the whole config
 * string, change one entry and write the whole string back with commit.
 */
package com.fenvezo.union.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvezo.union.ota.OtaSplashInfo;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers over two preference files: per-video download state in FENVEZO_VIDEO_INFO, and the
 * splash/OTA JSON config stored under "splash_youhua_config" in "fenvezo_poly_config".
 */
public class FenvezoPrefsUtil {

    private static final String FENVEZO_VIDEO_INFO = "FENVEZO_VIDEO_INFO";

    private static boolean sEnabled = false;
    private static boolean sLoaded = false;


    public static void setVideoLength(Context context,String key,long length){
        SharedPreferences pre = context.getSharedPreferences(FENVEZO_VIDEO_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        // The caller's key gets a suffix, so one preference file holds _len, _breakpoint,
        // _isDowning and _filepath entries for many videos side by side.
        editor.putLong(key+"_len", length);
        // commit writes synchronously, so a getter called right after this returns the new value.
        editor.commit();
    }
    
    public static long getVideoLength(Context context,String key){
        SharedPreferences pre = context.getSharedPreferences(FENVEZO_VIDEO_INFO, Context.MODE_PRIVATE);
        // Returns 0 when no length was stored for this key.
        return pre.getLong(key+"_len", 0);
    }

    public static void setBreakpoint(Context context,String key, long breakpoint){
        SharedPreferences pre = context.getSharedPreferences(FENVEZO_VIDEO_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        // Read back by getBreakpoint, which gives 0 when nothing was stored.
        editor.putLong(key+"_breakpoint", breakpoint);

        editor.commit();
    }
    
    public static void setDownloading(Context context,String key, int isDowning){
        SharedPreferences pre = context.getSharedPreferences(FENVEZO_VIDEO_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        // The flag is stored as the int the caller passes; nothing here reads it back.
        editor.putInt(key+"_isDowning", isDowning);
        editor.commit();
    }
    
    public static long getBreakpoint(Context context,String key){
        SharedPreferences pre = context.getSharedPreferences(FENVEZO_VIDEO_INFO, Context.MODE_PRIVATE);
        return pre.getLong(key+"_breakpoint", 0);
    }

    public static void setFilePath(Context context,String key, String videoDirectory,String VIDEO_SUFFIX){
        SharedPreferences pre = context.getSharedPreferences(FENVEZO_VIDEO_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        // Stores the full path, e.g. directory /data/v, key abc and suffix .mp4 give
        // /data/v/abc.mp4 with Android's "/" separator.
        editor.putString(key+"_filepath", videoDirectory + File.separator +key+VIDEO_SUFFIX);
        editor.commit();
    }
    
    public static String getFilePath(Context context,String key){
        SharedPreferences pre = context.getSharedPreferences(FENVEZO_VIDEO_INFO, Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no path was saved.
        return pre.getString(key+"_filepath", "");
    }

    /**
     32位MD5加密
     */
    public static String md5(String string) {
        byte[] hash;

        char HEX[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9','a', 'b', 'c', 'd', 'e', 'f' };
        String result = null;
        try {

            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes as encoded by
            // that charset.
            digest.update(string.getBytes());
            hash = digest.digest();

            // An MD5 digest is 16 bytes, and each byte becomes two hex digits, giving 32 chars.
            char[] chars = new char[32];
            //对于数组每个字节，用两个字符表示，高4位一个，低4位一个
            for (int i = 0, j = 0; i < 16; i++) {
                // The & 0xf masks below are needed because b is sign-extended when promoted to
                // int: for b = 0xA7 (-89), b >>> 4 keeps high one bits, masking leaves 0xA for
                // 'a', and b & 0xf gives '7'.
                byte b = hash[i];
                //高4位
                chars[j++] = HEX[b >>> 4 & 0xf];
                //低4位
                chars[j++] = HEX[b & 0xf];
            }
            result = new String(chars);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // null when the MD5 algorithm is unavailable.
        return result;
    }

    /**
     * 获取开屏优化配置
     */
    public static String getSplashConfig(Context context){
        SharedPreferences pre = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
        // Raw JSON text, empty when none is saved; the other config methods parse this same entry.
        return pre.getString("splash_youhua_config", "");
    }

    public static int getSplashTime(Context context,String packageName){
        // -1 comes back for an empty config, no matching pkg, or any parse failure, which the
        // empty catch swallows.
        int time = -1;
        try {
            SharedPreferences pre = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
            String configStr = pre.getString("splash_youhua_config", "");

            if (AdUtil.isNonEmpty(configStr)) {
                JSONObject obj = new JSONObject(configStr);
                JSONObject objResult = obj.optJSONObject("result");
                // If result or config is missing, optJSONObject yields null and the next call
                // throws, which is caught and leaves -1.
                JSONObject objConfig = objResult.optJSONObject("config");
                JSONArray defaultArr = objConfig.optJSONArray("default_splash");
                for(int i=0; defaultArr != null && i<defaultArr.length(); i++){
                    JSONObject o = defaultArr.getJSONObject(i);
                    if(packageName.equals(o.optString("pkg"))){
                        // The first matching entry wins; optInt gives 0 if time is absent or not
                        // numeric.
                        time = o.optInt("time");
                        break;
                    }
                }
            }
        } catch (Exception e) {

        }
        return time;
    }

    /**
     * 是否达到计费PV展示的上限
     * 返回true则为未达上限，可以展示；false不可展示
     * @param context
     * @param packageName
     * @return
     */
    public static boolean checkAndCountPv(Context context, String packageName){
        boolean canShow = false;
        try {
            SharedPreferences settings = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
            String configStr = settings.getString("splash_youhua_config", "");

            if(AdUtil.isNonEmpty(configStr)){
                JSONObject obj = new JSONObject(configStr);
                JSONObject objResult = obj.optJSONObject("result");
                JSONObject objConfig = objResult.optJSONObject("config");
                JSONArray defaultArr = objConfig.optJSONArray("default_splash");
                // Every entry, matching or not, is copied in order into this array, which replaces
                // default_splash on save.
                JSONArray defaultArr_nw = new JSONArray();

                if (defaultArr != null) {
                    for(int i=0; i < defaultArr.length(); i++){
                        JSONObject o = defaultArr.getJSONObject(i);

                        if(o.optString("pkg").equals(packageName)){
                            // A missing limit_pv reads as 0, so such a package can never pass the
                            // limit check.
                            int limitPv = o.optInt("limit_pv");
                            int curPv = o.has("cur_pv") ? o.optInt("cur_pv") : 0;
                            long lastPvTime = o.has("last_pv_time") ? o.optLong("last_pv_time") : 0;

                            // hm holds the hour and minute of the last counted view, and leftTime
                            // is the span from then to midnight: a view at 22:30 gives
                            // (23-22)*3600000 + (60-30)*60000 = 5400000 ms. The int math stays in
                            // range because its largest value, 23 h plus 60 min, is 86400000.
                            int[] hm = AdUtil.getHourAndMinute(lastPvTime);
                            long leftTime = (23-hm[0])*60*60*1000 + (60-hm[1])*60*1000;
                            long now = System.currentTimeMillis();
                            // A view later than that midnight starts the daily count again from 0.
                            if(now - lastPvTime > leftTime){
                                curPv = 0;//隔天则清零
                            }

                            // Only an allowed view is counted; a refused one leaves cur_pv and
                            // last_pv_time as stored.
                            if(curPv < limitPv){
                                canShow = true;
                                o.put("cur_pv", curPv + 1);
                                o.put("last_pv_time", now);
                            }
                        }

                        defaultArr_nw.put(o);
                    }

                    // The config is written back whenever default_splash exists, even when no
                    // entry matched or nothing changed.
                    SharedPreferences.Editor editor = settings.edit();
                    objConfig.put("default_splash", defaultArr_nw);
                    objResult.put("config", objConfig);
                    obj.put("result", objResult);
                    editor.putString("splash_youhua_config", obj.toString());
                    editor.commit();
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
        // false for a missing config, no matching entry, a reached limit, or any exception.
        return canShow;
    }

    /**
     * 获取OTA开屏配置内容
     * @param context
     * @param packageName
     * @return
     */
    public static OtaSplashInfo getOtaSplashInfo(Context context, String packageName){
        // Stays null unless an entry's pkg matches packageName.
        OtaSplashInfo otaSplashInfo = null;
        try {
            SharedPreferences settings = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
            String configStr = settings.getString("splash_youhua_config", "");
            Logger.logDebug("OTA开屏配置："+configStr);
            if(AdUtil.isNonEmpty(configStr)){
                JSONObject obj = new JSONObject(configStr);
                JSONObject objResult = obj.optJSONObject("result");
                JSONObject objConfig = objResult.optJSONObject("config");
                JSONArray defaultArr = objConfig.optJSONArray("default_splash");

                for(int i=0; defaultArr != null && i < defaultArr.length(); i++){
                    JSONObject o = defaultArr.getJSONObject(i);
                    if(packageName.equals(o.optString("pkg"))){
                        // The OtaSplashInfo is built from the first matching entry object.
                        otaSplashInfo = new OtaSplashInfo(o);
                        break;
                    }
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
        return otaSplashInfo;
    }

    /**
     * 获取Native信息流的最大加载次数，未配置返回-1
     */
    public static int getNativeBannerMaxReqTimes(Context context, String packageName){
        int max = -1;
        try {
            SharedPreferences settings = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
            String configStr = settings.getString("splash_youhua_config", "");

            if(AdUtil.isNonEmpty(configStr)){
                JSONObject obj = new JSONObject(configStr);
                JSONObject objResult = obj.optJSONObject("result");
                JSONObject objConfig = objResult.optJSONObject("config");
                JSONArray launchList = objConfig.optJSONArray("otaLaunchList");

                for(int i=0; launchList != null && i < launchList.length(); i++){
                    JSONObject o = launchList.getJSONObject(i);
                    // An entry for the package without appReqNum is skipped and the search goes
                    // on, so -1 can come back even when the package is listed.
                    if(packageName.equals(o.optString("appPkg")) && o.has("appReqNum")){
                        max = o.optInt("appReqNum", 0);
                        // A negative stored count is clamped to 0, so callers can tell it apart
                        // from -1 for a package that is not configured.
                        if(max < 0){
                            max = 0;
                        }
                        break;
                    }
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
        return max;
    }

    /**
     * 剩余次数减一，并返回减一后的值
     */
    public static int decreaseNativeBannerMaxReqTimes(Context context, String packageName){
        int max = -1;
        try {
            SharedPreferences settings = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
            String configStr = settings.getString("splash_youhua_config", "");

            if(AdUtil.isNonEmpty(configStr)){
                JSONObject obj = new JSONObject(configStr);
                JSONObject objResult = obj.optJSONObject("result");
                JSONObject objConfig = objResult.optJSONObject("config");
                JSONArray launchList = objConfig.optJSONArray("otaLaunchList");

                for(int i=0; launchList != null && i < launchList.length(); i++){
                    JSONObject o = launchList.getJSONObject(i);
                    // Unlike the getter, this has no break and no has("appReqNum") check: every
                    // entry for the package is handled, a missing count reads as 0 and is left
                    // alone, and max ends as the last match's value.
                    if(packageName.equals(o.optString("appPkg"))){
                        max = o.optInt("appReqNum");
                        // Only a positive count is decremented and saved, e.g. 3 becomes 2 and is
                        // committed; 0 or a negative count is returned as read, without clamping.
                        if(max > 0){
                            max--;
                            o.put("appReqNum", max);
                            SharedPreferences.Editor editor = settings.edit();
                            // o is a live child of obj, so serializing obj carries the new count.
                            editor.putString("splash_youhua_config", obj.toString());
                            editor.commit();
                        }
                    }
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
        return max;
    }




}
