/*
 * Gathers device, app, screen, network and location facts for ad requests and event reports,
 * mostly by reading Android system services, logging failures through Logger and turning them into
 * "" or 0. The only shared state is what init and the two setters store: the application context,
 * the OAID provider and the clientId/channelId strings. getNetworkType is the one classifier
 * behind both getNetObject and getToutiaoNetType. getStdDeviceInfo combines most of the other
 * readers into one JSON object, so a change to any of those readers also changes that object.
 */
package com.fenvezo.union.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import com.fenvezo.union.OaidProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.NetworkInterface;

/**
 * 设备信息: 屏幕、各类设备 id、网络与位置, 以及 AdView.preLoad 设置的 clientId/channelId。
 * Nothing here returns null; a value that cannot be read comes back as "" or 0.
 */
public class DeviceUtil {
    /** Network codes, the same as polyunion's FenveZoPolyConstant (AdUtil.excludedNetworkTypes holds these). */
    private static final int NETWORK_TYPE_UNKNOWN = 0;
    private static final int NETWORK_TYPE_WIFI = 1;
    private static final int NETWORK_TYPE_2G = 2;
    private static final int NETWORK_TYPE_3G = 3;
    private static final int NETWORK_TYPE_4G = 4;
    private static final int NETWORK_TYPE_5G = 5;

    /** Id types, the same codes as the request's device.ids entries. */
    private static final int UID_TYPE_IMEI = 1;
    private static final int UID_TYPE_ANDROID_ID = 4;
    private static final int UID_TYPE_OAID = 10;

    /**
     * Fallback used only by getStdDeviceInfo when it gets a null context; stays null until init
     * runs.
     */
    private static Context appContext;
    /**
     * Until init supplies a provider, getOAID answers "".
     */
    private static OaidProvider oaidProvider;
    /**
     * Both start as "", so the getters answer "" before the setters are called.
     */
    private static String clientId = "";
    private static String channelId = "";

    /**
     * context may be null when preLoad failed before it got the application context.
     */
    public static void init(Context context, OaidProvider provider) {
        // Plain overwrites with no checks, so a later call replaces both values.
        appContext = context;
        oaidProvider = provider;
    }

    public static void setClientId(String id) {
        clientId = id;
    }

    public static String getClientId() {
        return clientId;
    }

    public static void setChannelId(String id) {
        channelId = id;
    }

    public static String getChannelId() {
        return channelId;
    }

    public static String getOAID() {
        if (oaidProvider == null) {
            return "";
        }
        // A provider that answers null is mapped to "" as well.
        String oaid = oaidProvider.getOaid();
        return oaid == null ? "" : oaid;
    }

    public static String getImei(Context context) {
        return TelephonyUtil.getDeviceId2(context, 0);
    }

    public static String getAndroidId(Context context) {
        // Settings may answer null here, which is mapped to "".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getChipId(Context context) {
        return OTAUtils.getChipId();
    }

    public static String getSerialno() {
        // The system property is tried first; an empty or null result falls back to Build.SERIAL.
        String serial = OTAUtils.getProperties("ro.serialno");
        return TextUtils.isEmpty(serial) ? Build.SERIAL : serial;
    }

    /**
     * Wi-Fi MAC. From 6.0 on WifiInfo only gives a fixed placeholder, so it is read from wlan0.
     */
    public static String getLocalMacAddress(Context context) {
        try {
            // Below API 23 the connection info still carries the real address; a null info or
            // address falls through to "".
            if (Build.VERSION.SDK_INT < 23) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager.getConnectionInfo();
                if (info != null && info.getMacAddress() != null) {
                    return info.getMacAddress();
                }
            } else {
                // A device without a wlan0 interface, or one that reports no hardware address,
                // yields "".
                NetworkInterface wlan = NetworkInterface.getByName("wlan0");
                byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
                if (mac != null && mac.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        // Masking with 0xFF stops a negative byte from printing sign-extended;
                        // bytes 0x02 and 0xAB append "02:ab:".
                        sb.append(String.format("%02x:", b & 0xFF));
                    }
                    // Drops the trailing colon left by the loop.
                    return sb.substring(0, sb.length() - 1);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing service or permission, is logged and ends in "".
            Logger.logException(e);
        }
        return "";
    }

    /**
     * The best device id at hand with its type: IMEI, else OAID, else Android ID.
     */
    public static Pair<Integer, String> getUUIDAndType(Context context) {
        // Each id is tried only when the one before came back empty; the Android ID is the last
        // resort and may itself be "", but the pair is never null.
        String imei = getImei(context);
        if (!TextUtils.isEmpty(imei)) {
            return new Pair<Integer, String>(UID_TYPE_IMEI, imei);
        }
        String oaid = getOAID();
        if (!TextUtils.isEmpty(oaid)) {
            return new Pair<Integer, String>(UID_TYPE_OAID, oaid);
        }
        return new Pair<Integer, String>(UID_TYPE_ANDROID_ID, getAndroidId(context));
    }

    /**
     * (versionName, versionCode) of the host app.
     */
    public static Pair<String, Integer> getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null versionName becomes "", and versionCode is passed through as the int field.
            return new Pair<String, Integer>(info.versionName == null ? "" : info.versionName, info.versionCode);
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Reached only when the package lookup threw.
        return new Pair<String, Integer>("", 0);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Normalises a version string to major.minor.micro, e.g. "1.0" gives "1.0.0" and "15" gives
     * "15.0.0". A part that is missing or not a number counts as 0.
     */
    public static String getVersion(String version) {
        // A null version is treated as having no parts, which gives "0.0.0".
        String[] parts = version == null ? new String[0] : version.split("\\.");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            int n = 0;
            if (i < parts.length) {
                // Keeps only the leading digits of a part: "1-beta" gives "1", and "v2" gives "",
                // which counts as 0, so "10.3.1-beta" becomes "10.3.1".
                String digits = parts[i].replaceAll("\\D.*", "");
                // At most nine digits keeps parseInt within the int range; a longer part counts as
                // 0 instead of throwing.
                if (digits.length() > 0 && digits.length() < 10) {
                    n = Integer.parseInt(digits);
                }
            }
            sb.append(i == 0 ? "" : ".").append(n);
        }
        return sb.toString();
    }

    /**
     * Total RAM in bytes (0 below API 16).
     */
    public static long getPhoneRam(Context context) {
        if (Build.VERSION.SDK_INT < 16) {
            // MemoryInfo.totalMem only exists from API 16.
            return 0;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    /**
     * Total internal storage (the data partition) in bytes.
     */
    public static long getPhoneRom() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        if (Build.VERSION.SDK_INT >= 18) {
            // Total blocks times block size, so free space is not considered.
            return stat.getBlockCountLong() * stat.getBlockSizeLong();
        }
        // The cast to long before multiplying avoids int overflow: 4096-byte blocks times
        // 8,000,000 blocks is 32,768,000,000, beyond the int range.
        return (long) stat.getBlockCount() * stat.getBlockSize();
    }

    /**
     * The current connection as one of the NETWORK_TYPE_* codes; NETWORK_TYPE_UNKNOWN when offline
     * or unreadable.
     */
    static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one that is not yet connected, counts as unknown.
            if (info == null || !info.isConnected()) {
                return NETWORK_TYPE_UNKNOWN;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_TYPE_WIFI;
            }
            // Connection types other than Wi-Fi and mobile, such as Ethernet, also count as
            // unknown.
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return NETWORK_TYPE_UNKNOWN;
            }
            // The mobile subtype decides the generation; any subtype not listed, including an
            // unknown one, maps to unknown.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return NETWORK_TYPE_2G;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return NETWORK_TYPE_3G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return NETWORK_TYPE_4G;
                case TelephonyManager.NETWORK_TYPE_NR:
                    return NETWORK_TYPE_5G;
                default:
                    return NETWORK_TYPE_UNKNOWN;
            }
        } catch (Exception e) {
            // A missing service or permission ends in the unknown code instead of an exception.
            Logger.logException(e);
            return NETWORK_TYPE_UNKNOWN;
        }
    }

    /**
     * The request's network section: connection_type (NETWORK_TYPE_* code), operator (SIM MCC+MNC)
     * and, on Wi-Fi, ssid and bssid.
     */
    public static JSONObject getNetObject(Context context) {
        JSONObject network = new JSONObject();
        try {
            int type = getNetworkType(context);
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            network.put("connection_type", type);
            // Without a telephony service, or with no SIM operator, operator is "".
            network.put("operator", tm == null || tm.getSimOperator() == null ? "" : tm.getSimOperator());
            // SSID and BSSID are added only when the connection is Wi-Fi.
            if (type == NETWORK_TYPE_WIFI) {
                network.put("ssid", AdRequestParams.getSSID(context));
                network.put("bssid", AdRequestParams.getWifiBSSID(context));
            }
        } catch (JSONException e) {
            // On a JSON failure the fields put so far stay, and the partial object is returned.
            Logger.logException(e);
        }
        return network;
    }

    /**
     * The network code of the Toutiao event report: Wi-Fi 4, 2G 2, 3G 3, 4G 5, 5G 6, unknown 0.
     */
    public static int getToutiaoNetType(Context context) {
        // Indexed by the NETWORK_TYPE_* code, so the array must keep one entry for each code 0 to
        // 5 in that order; LTE gives code 4, and codes[4] is 5.
        int[] codes = {0, 4, 2, 3, 5, 6};
        return codes[getNetworkType(context)];
    }

    /**
     * The request's geo section from the last known location; empty when there is none.
     */
    public static JSONObject getGeoObj(Context context) {
        JSONObject geo = new JSONObject();
        Location location = LocationHelper.getInstance(context).getLastLocation();
        if (location != null) {
            try {
                // timestamp is the fix time from Location.getTime, in milliseconds since the
                // epoch, so an old fix keeps its old time.
                geo.put("latitude", location.getLatitude())
                        .put("longitude", location.getLongitude())
                        .put("timestamp", location.getTime());
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }
        return geo;
    }

    public static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Queried afresh from the default display, not the cached resource metrics.
     */
    public static DisplayMetrics getMetricsNow(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        // The display comes from getDisplay, so the default display is measured whichever context
        // is passed.
        getDisplay(context).getMetrics(dm);
        return dm;
    }

    /**
     * The whole screen, system bars included (API 17+; below that the same as getMetricsNow).
     */
    public static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= 17) {
            getDisplay(context).getRealMetrics(dm);
        } else {
            getDisplay(context).getMetrics(dm);
        }
        return dm;
    }

    private static Display getDisplay(Context context) {
        // Always the default display, reached through the application context's window manager.
        return ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * (density, {widthPixels, heightPixels}).
     */
    public static Pair<Float, Integer[]> getScreenParam(Context context) {
        DisplayMetrics dm = getMetrics(context);
        // The sizes are boxed into an Integer array in width, height order.
        return new Pair<Float, Integer[]>(dm.density, new Integer[]{dm.widthPixels, dm.heightPixels});
    }

    /**
     * The device object of the event reports. A null context falls back to the one given to init;
     * without either, only the Build values and the OAID are filled in.
     */
    public static JSONObject getStdDeviceInfo(Context context) {
        JSONObject device = new JSONObject();
        // A passed context wins over the one stored by init.
        Context ctx = context != null ? context : appContext;
        try {
            device.put("os_type", 1)
                    .put("os_version", getOsVersion())
                    .put("brand", Build.BRAND)
                    .put("model", Build.MODEL)
                    .put("oaid", getOAID());
            // Screen, ids, MAC and network need a context; without one the object holds only the
            // fields put above.
            if (ctx != null) {
                DisplayMetrics dm = getMetrics(ctx);
                device.put("screen_width", dm.widthPixels)
                        .put("screen_height", dm.heightPixels)
                        .put("screen_density", dm.density)
                        .put("imei", getImei(ctx))
                        .put("android_id", getAndroidId(ctx))
                        .put("mac", getLocalMacAddress(ctx))
                        .put("network", getNetObject(ctx));
            }
        } catch (JSONException e) {
            // A JSON failure keeps whatever was put before it.
            Logger.logException(e);
        }
        return device;
    }
}
