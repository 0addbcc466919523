/*
 * Builds the JSON bodies for ad requests. A per-slot config map, filled by the setAdSize,
 * setAdType and setAdCapacity setters, is read by buildRequestParams to shape the screen size and
 * the adslot entry, alongside the app, device, network, client, geo and optional DSP sections.
 * Both request builders share buildIdsArray, which gathers device identifiers into a list of typed
 * entries. Each section sits in its own catch, so a failing lookup drops only that section and the
 * rest is still returned. The setters for a slot must run before the request for that slot is
 * built.
 */
package com.fenvezo.union.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Pair;

import com.fenvezo.union.API;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestParams {
    /**
     * Maps a slot id to a JSON object that may hold width, height, adtype and capacity; each
     * setter merges into the existing object, so calling setAdSize and then setAdCapacity keeps
     * both.
     */
    public static HashMap<String,JSONObject> adSizeConfigs = new HashMap<>();
    public static ArrayList<String> adSlotIds = new ArrayList<>();
    public static int retryCount = 3;
    /**
     * Copied as screen_orientation into every device section built after it is set.
     */
    public static int screenOrientation = 0;

    /**
     * Creates the slot's entry on first use and otherwise overwrites width and height in place;
     * the final put stores the same object again when it already existed. A zero or negative side
     * is stored, but the device screen_size only uses the stored size when both sides are above
     * zero.
     */
    public static void setAdSize(String adSlotId, int width, int height){
        JSONObject jsonObject = adSizeConfigs.get(adSlotId);
        if (jsonObject!=null){
            try {
                jsonObject.put("width",width);
                jsonObject.put("height",height);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("width",width);
                jsonObject.put("height",height);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        adSizeConfigs.put(adSlotId,jsonObject);
    }

    /**
     * Same merge pattern as setAdSize, under the adtype key.
     */
    public static void setAdType(String adSlotId, int adType){
        JSONObject jsonObject = adSizeConfigs.get(adSlotId);
        if (jsonObject != null) {
            try {
                jsonObject.put("adtype", adType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("adtype", adType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        adSizeConfigs.put(adSlotId,jsonObject);
    }

    /**
     * A capacity stored here replaces the default of 1 in the adslot section.
     */
    public static void setAdCapacity(String adSlotId, int capacity){
        JSONObject jsonObject = adSizeConfigs.get(adSlotId);
        if (jsonObject != null) {
            try {
                jsonObject.put("capacity", capacity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("capacity", capacity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        adSizeConfigs.put(adSlotId,jsonObject);
    }


    /**
     * Returns a partly filled object rather than throwing: each section is added in its own try,
     * and the outer catch only logs. The adType argument picks need_render and the fallback banner
     * size, and a null api leaves out dspInfo and sdksearchid.
     */
    public static JSONObject buildRequestParams(Context context, String APPID, int adType, String BD_APPID, String adSlotId, API api){
        JSONObject postObj = new JSONObject();
        try {
            // Fallback values used when getScreenParam throws; they also feed the default slot
            // size, e.g. 1080 / 3.0 gives 360.
            int screenWidth = 1080;
            int screenHeight = 1920;
            float density = 3.0f;
            try {
                Pair<Float, Integer[]> screenParams = DeviceUtil.getScreenParam(context);
                density = screenParams.first;
                screenWidth = screenParams.second[0];
                screenHeight = screenParams.second[1];
            }catch (Throwable e){
            }

            //region app： 媒体相关信息
            try {
                JSONObject app = new JSONObject(); // 应用对象
                app.put("type", 1);
                // id is left out entirely when APPID is empty, rather than sent as an empty
                // string.
                if (AdUtil.isNonEmpty(APPID)) {
                    app.put("id", APPID);
                }

                JSONObject appInfo = new JSONObject();
                Pair<String, Integer> ver = DeviceUtil.getAppVersion(context);
                appInfo.put("package_name", context.getPackageName());
                appInfo.put("version_id", ver.first);
                appInfo.put("versioncode_id", ver.second);
                app.put("app", appInfo);

                JSONObject browser = new JSONObject();
                browser.put("user_agent", AdUtil.getUserAgent(context));
                app.put("browser", browser);

                postObj.put("media", app);
            }catch (Throwable e){
            }
            //endregion

            //region device
            JSONObject device = new JSONObject();
            // Built with useOAID true, so the type 1 entry takes the second value of
            // getUUIDAndType, not the IMEI.
            JSONArray ids = buildIdsArray(context, true, BD_APPID);

            try {
                // uid_type is the first value of the same pair whose second value fills the type 1
                // id.
                device.put("uid_type", DeviceUtil.getUUIDAndType(context).first);
            }catch (Throwable e){

            }


            try {
                int width = screenWidth;
                int height = screenHeight;
                // The pixel size comes from the slot config only when both stored sides are above
                // zero; e.g. a slot set to 640x0 still reports the real screen size.
                if(adSizeConfigs.get(adSlotId)!=null){
                    JSONObject sizeObj = adSizeConfigs.get(adSlotId);
                    int w = sizeObj.optInt("width");
                    int h = sizeObj.optInt("height");
                    if(w>0&&h>0){
                        width = w;
                        height = h;
                    }
                }


                device.put("type", 1)
                        .put("ids", ids)
                        .put("os_type", 1)
                        .put("os_version", DeviceUtil.getOsVersion())
                        .put("brand", Build.BRAND)
                        .put("model", Build.MODEL)
                        .put("screen_size", new JSONObject()
                                .put("width", width)
                                .put("height", height)
                                .put("real_width", DeviceUtil.getRealMetrics(context).widthPixels)//px
                                .put("real_height", DeviceUtil.getRealMetrics(context).heightPixels))
                        .put("screen_density", density)
                        .put("screen_orientation", screenOrientation);
                postObj.put("device", device);
            }catch (Throwable e){
            }
            //endregion

            try {
                JSONObject network = DeviceUtil.getNetObject(context);
                postObj.put("network", network);
            }catch (Throwable e){
        }

            //region client
            try {
                JSONObject client = new JSONObject();
                client.put("type", 1)
                        .put("version", DeviceUtil.getVersion("1.0"))
                        .put("deeplink", 1);
                postObj.put("client", client);
            }catch (Throwable e){
            }
            //endregion

            //region geo
            try {
                postObj.put("geo", DeviceUtil.getGeoObj(context));
            }catch (Throwable e){
            }
            //endregion

            //region adslots
            try {
                JSONArray adslots = new JSONArray();
                JSONObject adslotObj = new JSONObject();
                // The default slot size is in density-independent units, truncated: 1080 px at
                // density 3.0 gives 360, and 1920 gives 640.
                int w = (int) (screenWidth / density);
                int h = (int) (screenHeight / density);
                int capacity = 1;
                int adType2 = 0x0111;
                adslotObj.put("id", adSlotId);
                JSONObject configObj = adSizeConfigs.get(adSlotId);
                // With a config entry, each key falls back to the value computed above only when
                // absent; e.g. a slot with only capacity 3 keeps the screen-derived size, while a
                // stored width of 0 is used as it is.
                if(configObj!=null){
                    w = configObj.optInt("width",w);
                    h = configObj.optInt("height",h);
                    adType2 = configObj.optInt("adtype",0x0111);
                    capacity = configObj.optInt("capacity",capacity);
                }else {
                    // Without config, adType 1 gets a fixed 800x120 slot; any other type keeps the
                    // screen size in dp.
                    if(adType==1){
                        w = 800;
                        h = 120;
                    }
                }

                // The two branches differ only in need_render: 1 for adType 1, 0 otherwise.
                if (adType == 1) {
                    adslotObj
                            .put("size", new JSONObject().put("width", w).put("height", h))
                            .put("styles", new JSONArray())
                            .put("capacity", capacity)
                            .put("need_render", 1);
                } else {
                    adslotObj
                            .put("size", new JSONObject().put("width", w).put("height", h))
                            .put("styles", new JSONArray())
                            .put("capacity", capacity)
                            .put("need_render", 0);
                }
                // adslots always holds exactly one entry, for the requested slot.
                postObj.put("adslots", adslots.put(adslotObj));
            }catch (Throwable e){
            }
            //endregion

            if(api != null) {
                // dspInfo is built in its own try, so a failing getter drops only this part and
                // the search id is still tried.
                try {
                    JSONObject dspInfo = new JSONObject();
                    dspInfo.put("channelid", api.getChannelId())
                            .put("appid", api.getAppId())
                            .put("adslotid", api.getSlotId())
                            .put("criteriaid", api.getCriteriaId());
                    postObj.put("dspInfo", dspInfo);
                }catch (Throwable e){

                }
                try {
                    String searchId = api.getSearchId();
                    // An empty search id is left out.
                    if (AdUtil.isNonEmpty(searchId)) {
                        postObj.put("sdksearchid", searchId);
                    }
                }catch (Throwable e){

                }
            }
        } catch (Throwable e) {
            Logger.logWithTag("core", "params"+ e.toString());
        }

        return postObj;
    }

    /**
     * Each identifier goes in as an object with a numeric type and an id. Every lookup is wrapped,
     * so a failing one is skipped and the array is still returned, possibly empty. The entries
     * from type 7 onward share one try, so a throw there drops every later entry in that group.
     */
    private static JSONArray buildIdsArray(Context context, boolean useOAID, String BD_APPID) {
        JSONArray ids = new JSONArray();
        try {
            //region ids
            try {
                String idStr = "";
                // useOAID picks the source of the type 1 id: the second value of getUUIDAndType
                // when true, the IMEI when false.
                if (useOAID) {
                    idStr = DeviceUtil.getUUIDAndType(context).second;
                } else {
                    idStr = DeviceUtil.getImei(context);
                }

                // Types 1, 7, 10, 11, 17 and 18 are skipped when their value is empty; the other
                // types are added even when their lookup returns an empty value.
                if (AdUtil.isNonEmpty(idStr)) {
                    JSONObject uid = new JSONObject();
                    uid.put("type", 1);
                    uid.put("id", idStr);
                    ids.put(uid);
                }
            }catch (Throwable e){

            }

            try {
                JSONObject mac = new JSONObject();
                mac.put("type", 2);
                mac.put("id", DeviceUtil.getLocalMacAddress(context));
                ids.put(mac);
            }catch (Throwable e){

            }

            try {
                JSONObject andr = new JSONObject();
                andr.put("type", 4);
                andr.put("id", DeviceUtil.getAndroidId(context));
                ids.put(andr);
            }catch (Throwable e){

            }

            try {
                JSONObject chipIdJson = new JSONObject();
                chipIdJson.put("type", 6);
                chipIdJson.put("id", DeviceUtil.getChipId(context));
                ids.put(chipIdJson);
            }catch (Throwable e){

            }

            try {
                if (AdUtil.isNonEmpty(BD_APPID)) {
                    JSONObject bdid = new JSONObject();
                    bdid.put("type", 7);
                    bdid.put("id", BD_APPID);
                    ids.put(bdid);
                }

                JSONObject SDKID = new JSONObject();
                SDKID.put("type", 8);
                // The SDK level is sent as a string, e.g. 29 becomes "29".
                SDKID.put("id", "" + Build.VERSION.SDK_INT);
                ids.put(SDKID);

                JSONObject SID = new JSONObject();
                SID.put("type", 9);
                SID.put("id", DeviceUtil.getSerialno());
                ids.put(SID);

                String oaid = DeviceUtil.getOAID();
                if (AdUtil.isNonEmpty(oaid)) {
                    JSONObject oaidJson = new JSONObject();
                    oaidJson.put("type", 10);
                    oaidJson.put("id", oaid);
                    ids.put(oaidJson);
                }

                String imeiTemp = DeviceUtil.getImei(context);
                if (AdUtil.isNonEmpty(imeiTemp)) {
                    JSONObject imeiJson = new JSONObject();
                    imeiJson.put("type", 11);
                    // Type 11 carries an MD5 of the IMEI rather than the IMEI itself; type 13
                    // below likewise hashes the Android ID that is also sent raw as type 4.
                    imeiJson.put("id", AdUtil.md5(imeiTemp));
                    ids.put(imeiJson);
                }

                JSONObject andrJson = new JSONObject();
                andrJson.put("type", 13);
                andrJson.put("id", AdUtil.md5(DeviceUtil.getAndroidId(context)));
                ids.put(andrJson);

                JSONObject customerJson = new JSONObject();
                customerJson.put("type", 14);
                customerJson.put("id", OTAUtils.getFreemeCustomer());
                ids.put(customerJson);

                JSONObject channelJson = new JSONObject();
                channelJson.put("type", 15);
                channelJson.put("id", OTAUtils.getFreemeChannel());
                ids.put(channelJson);

                JSONObject modelJson = new JSONObject();
                modelJson.put("type", 16);
                modelJson.put("id", OTAUtils.getFreemeModel());
                ids.put(modelJson);

                String clientId = DeviceUtil.getClientId();
                if (AdUtil.isNonEmpty(clientId)) {
                    JSONObject clientIdJson = new JSONObject();
                    clientIdJson.put("type", 17);
                    clientIdJson.put("id", clientId);
                    ids.put(clientIdJson);
                }

                String channelId = DeviceUtil.getChannelId();
                if (AdUtil.isNonEmpty(channelId)) {
                    JSONObject channelIdJson = new JSONObject();
                    channelIdJson.put("type", 18);
                    channelIdJson.put("id", channelId);
                    ids.put(channelIdJson);
                }

            }catch (Throwable e){

            }
            //endregion
        } catch (Throwable e) {
        }

        return ids;
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, truncated to 28.
     */
    public static int dpToPx(Context context,float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((dp * density) + 0.5F);
    }

    /**
     * Returns the SSID only when it is wrapped in double quotes, and then strips the quotes; an
     * unquoted value or a bare pair of quotes gives an empty string, and any exception is logged
     * and also gives an empty string.
     */
    public static String getSSID(Context context) {
        try {
            WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (mWifiManager == null) {
                return "";
            }
            WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
            if (mWifiInfo == null) {
                return "";
            }
            String ssid = mWifiInfo.getSSID();
            if(ssid.length() > 2 && ssid.charAt(0) == '"' && ssid.charAt(ssid.length() - 1) == '"') {
                return ssid.substring(1, ssid.length() - 1);
            }
            return "";
        } catch (Exception e) {
            Logger.logException(e);
            return "";
        }
    }

    /**
     * Unlike getSSID, the BSSID is returned as given, with no quote handling; a null connection
     * info throws inside the try and ends in an empty string.
     */
    public static String getWifiBSSID(Context context) {
        try {
            WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (mWifiManager == null) {
                return "";
            }
            WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();


            return mWifiInfo.getBSSID();
        } catch (Exception e) {
            Logger.logException(e);
            return "";
        }
    }

    /**
     * 获取其他sdk广告的请求参数
     * @param context
     * @param appId
     * @param slotId
     * @param source
     * @param bd_appid
     * @return
     */
    public static String getOtherSDKCheckJson(Context context, String appId, String slotId, int source, String bd_appid){
        // Builds a flat request for another SDK's ads. The ids come from buildIdsArray with
        // useOAID false, so the type 1 id is the IMEI, and media holds the slot, app version, OS,
        // memory, storage, device and network data. A failure while filling media keeps the fields
        // added so far, and the JSON text is logged before it is returned.
        JSONObject request = new JSONObject();
        JSONObject media = new JSONObject();
        JSONArray ids = AdRequestParams.buildIdsArray(context, false, bd_appid);
        try {
            media.put("appId", appId);
            media.put("slotId", slotId);
            media.put("sdkSourceId", source);
            Pair<String, Integer> appVer = DeviceUtil.getAppVersion(context);
            media.put("app_versionCode", appVer.second);
            media.put("app_versionName", appVer.first);
            // os_version here goes through DeviceUtil.getVersion with the release string, while
            // buildRequestParams uses getOsVersion.
            media.put("os_version", DeviceUtil.getVersion(Build.VERSION.RELEASE));
            media.put("ram", DeviceUtil.getPhoneRam(context));
            media.put("rom", DeviceUtil.getPhoneRom());
            media.put("device_brand",Build.BRAND);
            media.put("device_model",Build.MODEL);

            JSONObject network = DeviceUtil.getNetObject(context);
            media.put("network", network);
        }catch (Exception e){

        }
        try {
            request.put("ids", ids);
            request.put("media", media);
        }catch (Exception e){

        }
        String result = request.toString();
        Logger.log("getOtherSDKCheckJson: " + result);
        return result;
    }

}
