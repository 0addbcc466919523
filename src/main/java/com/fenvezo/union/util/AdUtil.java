package com.fenvezo.union.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvezo.union.AdView;
import com.fenvezo.union.FenveZoService;
import com.fenvezo.union.RewardVideoActivity;
import com.fenvezo.union.core.AdDataHandler;
import com.fenvezo.union.core.ClickInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers of the own platform: HTTP and tracking, ad clicks (landing page, app download,
 * deeplink), url macros, packages and APKs, bitmaps, views and files. No member throws a checked
 * exception; members whose result callers dereference never return null.
 */
public class AdUtil {

    /**
     * Network types (FenveZoPolyConstant codes: 0 unknown, 1 wifi, 2 2G, 3 3G, 4 4G, 5 5G) on which
     * an app download starts without asking. Despite its name it holds the allowed types; it is
     * written by AdView.setAllowedNetworkType. The default matches InitSDKConfig: wifi only.
     */
    public static int[] excludedNetworkTypes = {1};

    /** Asks before an app download on other networks; written by AdView.setShowDownDialog. */
    public static boolean adEnabled = true;

    /** Tries a silent install before the system installer; written by AdView.setAutoInstall. */
    public static boolean backgroundInstallEnabled = false;

    /**
     * Every POST body is sent as JSON text in UTF-8.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /** Any answer from the SDK's own server counts as reachable (the fenvezo.server setting applies). */
    private static final String PING_URL = "https://ads.union-platform.example/";
    /**
     * This SharedPreferences key holds a JSON array of DownloadManager downloads. openLink appends
     * to it and getDownloadedFile reads it.
     */
    private static final String DOWNLIST = "DOWNLIST";
    /**
     * Starts at 1 because 0 is View.NO_ID.
     */
    private static final AtomicInteger nextViewId = new AtomicInteger(1);

    // ---------------------------------------------------------------- strings, JSON, misc

    public static boolean isNonEmpty(String s) {
        return s != null && s.length() > 0;
    }

    public static boolean isNotEmpty(String s) {
        return isNonEmpty(s);
    }

    /** "" for a null object, a missing key or JSON null. */
    public static String optStringOrEmpty(JSONObject obj, String key) {
        // isNull is true both for a missing key and for JSON null. So optString never turns JSON
        // null into the text "null".
        if (obj == null || obj.isNull(key)) {
            return "";
        }
        return obj.optString(key);
    }

    /** The input itself when it cannot be decoded. */
    public static String decodeUrl(String url) {
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }

    public static String md5(String s) {
        return FenvezoPrefsUtil.md5(s);
    }

    public static double roundTo2Decimals(double value) {
        // For example, 3.14159 becomes 314.159, which rounds to 314 and gives 3.14.
        return Math.round(value * 100) / 100.0;
    }

    /** {hour of day, minute} of a time in local time. */
    public static int[] getHourAndMinute(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return new int[]{calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)};
    }

    // ---------------------------------------------------------------- HTTP and tracking

    /** Synchronous JSON POST; the answer's body, or "" on any failure. */
    public static String httpPostJson(Context context, String url, JSONObject body) {
        // The response is closed in finally on every path. A successful body is read in full
        // before that.
        Response response = null;
        try {
            Request.Builder builder = new Request.Builder().url(url)
                    .post(RequestBody.create(JSON_TYPE, body.toString()));
            String ua = getUserAgent(context);
            if (isNonEmpty(ua)) {
                builder.header("User-Agent", ua);
            }
            response = OKHttpClient.getOkHttpClient().newCall(builder.build()).execute();
            if (response.isSuccessful() && response.body() != null) {
                return response.body().string();
            }
            // A non-2xx answer or an empty body is only logged; the caller gets "".
            Logger.warn("httpPostJson " + response.code() + ": " + url);
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return "";
    }

    public static String postJson(Context context, String url, JSONObject body) {
        return httpPostJson(context, url, body);
    }

    public static void httpGet(Context context, String url) {
        httpGetWithLog(context, url, false);
    }

    /**
     * Tracking GET, sent in the background (callers are on the main thread too); empty urls are
     * skipped. With logResult the outcome is logged.
     */
    public static void httpGetWithLog(Context context, final String url, final boolean logResult) {
        // Empty urls are skipped here, so callers may pass optional monitor urls unchecked.
        if (!isNonEmpty(url)) {
            return;
        }
        try {
            Request.Builder builder = new Request.Builder().url(url);
            String ua = getUserAgent(context);
            if (isNonEmpty(ua)) {
                builder.header("User-Agent", ua);
            }
            // enqueue runs the call on OkHttp's dispatcher threads, so a caller on the main thread
            // is never blocked.
            OKHttpClient.getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (logResult) {
                        Logger.debug("report failed: " + url + " " + e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (logResult) {
                        Logger.debug("report " + response.code() + ": " + url);
                    }
                    // The body is never read. Closing it frees the connection for the pool.
                    response.close();
                }
            });
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static void reportUrl(Context context, String url, boolean logResult) {
        httpGetWithLog(context, url, logResult);
    }

    /** Offline when the network state cannot be read. */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            Logger.warn("The android.permission.ACCESS_NETWORK_STATE needed!");
            return false;
        }
    }

    /** Blocking: whether the SDK's server answers at all (call it off the main thread). */
    public static boolean isPingReachable() {
        Response response = null;
        try {
            // Only the arrival of an answer counts; the status code is not checked. A 404 or a 500
            // still means reachable.
            response = OKHttpClient.getFasterOkHttpClient()
                    .newCall(new Request.Builder().url(PING_URL).head().build()).execute();
            return true;
        } catch (Exception e) {
            Logger.warn("ping failed: " + e);
            return false;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /** The user agent saved by AdView, else the JVM's http.agent, else "". */
    public static String getUserAgent(Context context) {
        // The prefs file name and key must stay the same as in saveUserAgent.
        String ua = context.getSharedPreferences("fenvezo.sdk.ua", Context.MODE_PRIVATE).getString("User-Agent", "");
        if (!isNonEmpty(ua)) {
            ua = System.getProperty("http.agent");
        }
        return ua == null ? "" : ua;
    }

    public static void saveUserAgent(Context context, String ua) {
        // commit writes synchronously, so the agent is stored when this returns.
        context.getSharedPreferences("fenvezo.sdk.ua", Context.MODE_PRIVATE).edit().putString("User-Agent", ua).commit();
    }

    // ---------------------------------------------------------------- url macros

    /** Time and device macros of tracking and landing urls; "" for null. */
    public static String replaceUrlPlaceholders(Context context, String url) {
        if (url == null) {
            return "";
        }
        // One timestamp serves both macros, so __TS__ and __TS_S__ always agree. For example,
        // 12345 ms gives "12345" and "12".
        long now = System.currentTimeMillis();
        return url.replace("__TS__", String.valueOf(now))
                .replace("__TS_S__", String.valueOf(now / 1000))
                .replace("__ANDROIDID__", getAndroidId(context));
    }

    public static String replaceUrlMacros(Context context, String url) {
        return replaceUrlPlaceholders(context, url);
    }

    /**
     * End-of-play macros of a native video, in the macro family of RewardVideoActivity: scene is
     * the layout type (1 normal, 4 landscape full screen), type 1 first play / 2 continued / 3
     * replay, behavior 1 auto play / 2 click to play, begin and end in seconds.
     */
    public static String replaceVideoMacros(String url, int duration, int scene, int type, int behavior,
                                            int beginTime, int endTime) {
        if (url == null) {
            return "";
        }
        // Each double-underscore form is replaced before its single-underscore twin. Otherwise
        // "_TYPE_" would match inside "__TYPE__" and leave "_1_" behind.
        return url.replace("__DURATION__", String.valueOf(duration)).replace("_VIDEO_TIME_", String.valueOf(duration))
                .replace("__BEGINTIME__", String.valueOf(beginTime)).replace("_BEGIN_TIME_", String.valueOf(beginTime))
                .replace("__ENDTIME__", String.valueOf(endTime)).replace("_END_TIME_", String.valueOf(endTime))
                .replace("__FIRST_FRAME__", beginTime == 0 ? "1" : "0").replace("_PLAY_FIRST_FRAME_", beginTime == 0 ? "1" : "0")
                .replace("__LAST_FRAME__", endTime >= duration ? "1" : "0").replace("_PLAY_LAST_FRAME_", endTime >= duration ? "1" : "0")
                .replace("__SCENE__", String.valueOf(scene)).replace("_SCENE_", String.valueOf(scene))
                .replace("__TYPE__", String.valueOf(type)).replace("_TYPE_", String.valueOf(type))
                .replace("__BEHAVIOR__", String.valueOf(behavior)).replace("_BEHAVIOR_", String.valueOf(behavior))
                .replace("__STATUS__", "0").replace("_STATUS_", "0");
    }

    /** Click macros: view pixels, the same scaled to 0..1000 of the view, view size, press time and time since shown. */
    private static String replaceClickMacros(String url, ClickInfo info) {
        if (info == null) {
            return url;
        }
        // The size is clamped to at least 1, so a view not yet measured gives no division by zero.
        int width = Math.max(info.getWidth(), 1);
        int height = Math.max(info.getHeight(), 1);
        return url.replace("__DOWN_X__", String.valueOf(info.getDownX()))
                .replace("__DOWN_Y__", String.valueOf(info.getDownY()))
                .replace("__UP_X__", String.valueOf(info.getUpX()))
                .replace("__UP_Y__", String.valueOf(info.getUpY()))
                .replace("__RE_DOWN_X__", String.valueOf(info.getDownX() * 1000 / width))
                .replace("__RE_DOWN_Y__", String.valueOf(info.getDownY() * 1000 / height))
                .replace("__RE_UP_X__", String.valueOf(info.getUpX() * 1000 / width))
                .replace("__RE_UP_Y__", String.valueOf(info.getUpY() * 1000 / height))
                .replace("__WIDTH__", String.valueOf(info.getWidth()))
                .replace("__HEIGHT__", String.valueOf(info.getHeight()))
                .replace("__CLICK_DURATION__", String.valueOf(info.getClickDuration()))
                .replace("__SHOW_DELAY__", String.valueOf(info.getShowDelay()));
    }

    // ---------------------------------------------------------------- clicks and downloads

    /**
     * Performs an ad click and returns its click url (macros filled in). click is
     * {url, extra:{act, title, pkg, landing_page, cmurl, durl, iurl, dsurl, isurl, aurl, aurl1,
     * trackingObjs}} as AdDataHandler.fillAdInfo builds it; the banner snippet sends extra as JSON
     * text, and the reward video passes the raw material. The click monitors (cmurl) are sent;
     * act 2, 3 and 6 (app ads) download the app, any other act opens the url in AppActivity, which
     * also opens deeplinks (falling back to landing_page).
     */
    public static String handleAdAction(Context context, JSONObject click, ClickInfo clickInfo, String slotId) {
        try {
            // Raw material, known by interaction_type and no extra, is first turned into the {url,
            // extra} form.
            if (!click.has("extra") && click.has("interaction_type")) {
                AdDataHandler material = new AdDataHandler();
                material.fillAdInfo(click);
                click = material.getClickInfo();
            }
            Object extraValue = click.opt("extra");
            // extra may be a JSONObject or JSON text. Text that does not parse throws, and the
            // click returns "".
            JSONObject extra = extraValue instanceof JSONObject ? (JSONObject) extraValue
                    : new JSONObject(extraValue == null ? "{}" : extraValue.toString());
            String rawUrl = optStringOrEmpty(click, "url");
            // Click macros are filled before the time and device macros, the same as for the
            // monitors.
            String url = replaceUrlPlaceholders(context, replaceClickMacros(rawUrl, clickInfo));
            JSONArray monitors = extra.optJSONArray("cmurl");
            // The click monitors are sent before the url check, so a click without a url is still
            // reported.
            for (int i = 0; monitors != null && i < monitors.length(); i++) {
                httpGetWithLog(context, replaceUrlPlaceholders(context, replaceClickMacros(monitors.optString(i), clickInfo)), true);
            }
            // A missing act reads as 0, which opens the url as a link.
            int act = extra.optInt("act");
            Logger.debug("handleAdAction slot: " + slotId + " act: " + act + " url: " + url);
            if (!isNonEmpty(url)) {
                return "";
            }
            if (act == 2 || act == 3 || act == 6) {
                downloadApp(context, url, rawUrl, extra);
            } else {
                openLink(context, url, act, extra);
            }
            return url;
        } catch (Exception e) {
            Logger.error(e);
        }
        return "";
    }

    public static String buildClickUrl(Context context, JSONObject click, ClickInfo clickInfo, String slotId) {
        return handleAdAction(context, click, clickInfo, slotId);
    }

    /**
     * Opens a url: act 2 (a download offered by a landing page) goes to the system DownloadManager
     * and is recorded in DOWNLIST, so that FenvezoReceiver installs it when it completes; any other
     * act opens the url in AppActivity. extra (may be null) carries title, pkg, landing_page, the
     * monitor lists and trackingObjs.
     */
    public static void openLink(Context context, String url, int act, JSONObject extra) {
        if (extra == null) {
            extra = new JSONObject();
        }
        try {
            if (act == 2) {
                // Naming the file by the md5 of the url gives the same url the same path each
                // time.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(OKHttpClient.resolveServerUrl(url)));
                File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                String filePath = "";
                // getExternalFilesDir is null when storage is unavailable. Then the
                // DownloadManager picks the place, and the empty filepath makes getDownloadedFile
                // use its local uri.
                if (dir != null) {
                    File file = new File(dir, md5(url) + ".apk");
                    filePath = file.getAbsolutePath();
                    request.setDestinationUri(Uri.fromFile(file));
                }
                String title = optStringOrEmpty(extra, "title");
                request.setTitle(title);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                long downloadId = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                JSONArray downlist = PrefsHelper.getJsonArray(context, DOWNLIST);
                // The monitor lists are stored as JSON text, with "[]" when absent.
                downlist.put(new JSONObject().put("curl", url).put("filepath", filePath)
                        .put("starttime", System.currentTimeMillis()).put("downloadid", downloadId)
                        .put("durl", extra.optString("durl", "[]")).put("iurl", extra.optString("iurl", "[]"))
                        .put("aurl", extra.optString("aurl", "[]"))
                        .put("package_name", optStringOrEmpty(extra, "pkg")).put("title", title));
                // commit stores the record synchronously, before the download can complete and be
                // looked up.
                context.getSharedPreferences(PrefsHelper.prefsName, Context.MODE_PRIVATE).edit()
                        .putString(DOWNLIST, downlist.toString()).commit();
                ToastUtil.showToast(context, "开始下载应用", Toast.LENGTH_SHORT);
                return;
            }
            Intent intent = new Intent();
            intent.setClassName(context, AdView.getProxyPackName() + ".AppActivity");
            // NEW_TASK is needed because context may be an application or service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", url);
            intent.putExtra("error_url", optStringOrEmpty(extra, "landing_page"));
            intent.putExtra("extra", extra.toString());
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * An app ad: opens the app when it is installed (and sends the app-open monitors aurl), else
     * downloads it through FenveZoService, after asking when adEnabled and the network is not
     * one of excludedNetworkTypes.
     */
    private static void downloadApp(final Context context, final String url, final String rawUrl, final JSONObject extra) {
        String pkg = optStringOrEmpty(extra, "pkg");
        // getLaunchIntentForPackage is null for an app with no launcher activity. Such an app is
        // downloaded again instead.
        Intent launch = isPackageInstalled(context, pkg) ? context.getPackageManager().getLaunchIntentForPackage(pkg) : null;
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
            JSONArray monitors = extra.optJSONArray("aurl");
            for (int i = 0; monitors != null && i < monitors.length(); i++) {
                httpGetWithLog(context, replaceUrlPlaceholders(context, monitors.optString(i)), true);
            }
            return;
        }
        // The user is not asked when adEnabled is off or the current type is in the list. For
        // example, with {1}, wifi downloads directly and 4G shows the dialog.
        boolean direct = !adEnabled;
        int networkType = DeviceUtil.getNetworkType(context);
        for (int i = 0; excludedNetworkTypes != null && i < excludedNetworkTypes.length; i++) {
            direct |= excludedNetworkTypes[i] == networkType;
        }
        // The dialog needs a live Activity window. Without one, the download starts without
        // asking.
        if (direct || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            startDownloadService(context, url, rawUrl, extra);
            return;
        }
        String title = optStringOrEmpty(extra, "title");
        new AlertDialog.Builder(context)
                .setMessage((networkType == 1 ? "" : "当前非WiFi网络，") + "确定下载" + (isNonEmpty(title) ? "“" + title + "”" : "应用") + "？")
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownloadService(context, url, rawUrl, extra);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** The extras FenveZoService.onStartCommand reads; old_url (the url before macros) keys the task and its cached APK. */
    private static void startDownloadService(Context context, String url, String rawUrl, JSONObject extra) {
        try {
            JSONObject monitors = new JSONObject()
                    .put("download", extra.optJSONArray("durl"))
                    .put("install", extra.optJSONArray("iurl"))
                    .put("active", extra.optJSONArray("aurl"))
                    .put("download_s", extra.optJSONArray("dsurl"))
                    .put("install_s", extra.optJSONArray("isurl"))
                    .put("active1", extra.optJSONArray("aurl1"));
            Intent intent = new Intent();
            intent.setClassName(context, AdView.getProxyPackName() + ".FenveZoService");
            intent.putExtra("CMD", FenveZoService.CMD_NEW);
            intent.putExtra("video_url", url);
            intent.putExtra("old_url", rawUrl);
            intent.putExtra("pkgName", optStringOrEmpty(extra, "pkg"));
            intent.putExtra("isApk", true);
            intent.putExtra("download_ms", monitors.toString());
            // The contains check keeps one entry per raw url.
            if (!AdRequestParams.adSlotIds.contains(rawUrl)) {
                AdRequestParams.adSlotIds.add(rawUrl);
            }
            context.startService(intent);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /** The file of a finished DownloadManager download: its DOWNLIST record, else the DownloadManager's local uri. */
    public static File getDownloadedFile(Context context, long downloadId) {
        JSONArray downlist = PrefsHelper.getJsonArray(context, DOWNLIST);
        // A DOWNLIST record with a path wins over the DownloadManager query.
        for (int i = 0; i < downlist.length(); i++) {
            DownloadInfo item = new DownloadInfo(downlist.optJSONObject(i));
            if (item.downloadId == downloadId && isNonEmpty(item.filePath)) {
                return new File(item.filePath);
            }
        }
        Cursor cursor = null;
        try {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
            if (cursor != null && cursor.moveToFirst()) {
                String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (isNonEmpty(localUri)) {
                    return new File(Uri.parse(localUri).getPath());
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Never null. The empty path does not exist, so callers test exists().
        return new File("");
    }

    // ---------------------------------------------------------------- packages and APKs

    public static boolean isPackageInstalled(Context context, String pkgName) {
        if (!isNonEmpty(pkgName)) {
            return false;
        }
        try {
            // An absent package throws NameNotFoundException, which gives false.
            return context.getPackageManager().getPackageInfo(pkgName, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** -1 when not installed. */
    public static int getInstalledVersionCode(Context context, String pkgName) {
        try {
            return context.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    /** "" when the file is no readable APK. */
    public static String getPackageNameFromApk(Context context, String apkPath) {
        try {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
            return info == null || info.packageName == null ? "" : info.packageName;
        } catch (Exception e) {
            return "";
        }
    }

    /** 0 when the file is no readable APK. */
    public static int getApkVersionCode(Context context, String apkPath) {
        try {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
            return info == null ? 0 : info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** True when the APK's app is not installed, or installed with a lower version: then it is to be installed. */
    public static boolean isInstalledVersionOutdated(Context context, String apkPath) {
        try {
            PackageInfo apk = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
            // A not-installed app gives -1, which is below any APK version. For example, installed
            // 5 and APK 6 gives true; equal versions give false. An unreadable APK gives true.
            return apk == null || getInstalledVersionCode(context, apk.packageName) < apk.versionCode;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Installs a downloaded APK: silently (pm install) when backgroundInstallEnabled, otherwise or
     * when that fails with the system installer, as FenveZoService does for a cached APK.
     */
    public static void installApkWithFallback(final Context context, final File apk, String pkgName, String splashPkgName) {
        Logger.debug("install " + pkgName + " (splash app " + splashPkgName + "): " + apk);
        // silentInstall blocks until pm finishes, so call this off the main thread. Only a failure
        // falls through to the system installer.
        if (backgroundInstallEnabled && silentInstall(apk)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.addCategory(Intent.CATEGORY_DEFAULT);
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    install.putExtra("installType", "visible");
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fenvezo_fileprovider", apk);
                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        uri = Uri.fromFile(apk);
                    }
                    // The installer needs this MIME type to accept the file.
                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                    context.startActivity(install);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        });
    }

    private static boolean silentInstall(File apk) {
        Process process = null;
        try {
            // -r replaces an installed app. Exit code 0 means success.
            process = Runtime.getRuntime().exec(new String[]{"pm", "install", "-r", apk.getAbsolutePath()});
            return process.waitFor() == 0;
        } catch (Exception e) {
            Logger.warn("silent install failed: " + e);
            return false;
        } finally {
            if (process != null) {
                // The process has already ended here; destroy only releases its resources.
                process.destroy();
            }
        }
    }

    /** Whether the host declares the activity AdView.getProxyPackName() + "." + simpleName. */
    public static boolean hasProxyActivity(Context context, String simpleName) {
        Intent intent = new Intent();
        intent.setClassName(context, AdView.getProxyPackName() + "." + simpleName);
        // This is null when the host manifest does not declare the activity.
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    // ---------------------------------------------------------------- downloads and files

    /** Synchronous download and decode; null on any failure. */
    public static Bitmap fetchBitmap(String url) {
        return downloadBitmap(url, OKHttpClient.getOkHttpClient());
    }

    public static Bitmap downloadBitmap(String url) {
        return downloadBitmap(url, OKHttpClient.getOkHttpClient());
    }

    public static Bitmap downloadBitmap(String url, OkHttpClient client) {
        Response response = null;
        try {
            response = client.newCall(new Request.Builder().url(url).build()).execute();
            if (response.isSuccessful() && response.body() != null) {
                // decodeStream gives null when the body is not an image.
                return BitmapFactory.decodeStream(response.body().byteStream());
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return null;
    }

    /** True when the whole body was written to filePath; a partial file is deleted. */
    public static boolean downloadFileToPath(String url, OkHttpClient client, String filePath) {
        Response response = null;
        File file = new File(filePath);
        boolean complete = false;
        try {
            response = client.newCall(new Request.Builder().url(url).build()).execute();
            if (response.isSuccessful() && response.body() != null) {
                long total = response.body().contentLength();
                long count = writeStream(response.body().byteStream(), file);
                // contentLength is -1 when the server sends none. Then any read that ends normally
                // counts. For example, 1000 expected and 800 written is incomplete.
                complete = total < 0 || count == total;
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (response != null) {
                response.close();
            }
            // The partial file is deleted, so a truncated file never stays at the path.
            if (!complete) {
                file.delete();
            }
        }
        return complete;
    }

    /** The same with HttpURLConnection, into dirPath/fileName. */
    public static boolean downloadFileWithUrlConnection(String url, String dirPath, String fileName) {
        HttpURLConnection connection = null;
        File file = new File(dirPath, fileName);
        boolean complete = false;
        try {
            connection = (HttpURLConnection) new URL(OKHttpClient.resolveServerUrl(url)).openConnection();
            // Connect and read each give up after 30 s.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                long total = connection.getContentLength();
                long count = writeStream(connection.getInputStream(), file);
                complete = total < 0 || count == total;
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (!complete) {
                file.delete();
            }
        }
        return complete;
    }

    /** The path of the GIF's cache file, downloaded unless already there; a failed download leaves no file at the path. */
    public static String downloadGifToCache(Context context, String url, OkHttpClient client) {
        File file = new File(context.getCacheDir(), md5(url) + ".gif");
        // A zero-length file counts as missing and is downloaded again.
        if (!file.exists() || file.length() == 0) {
            downloadFileToPath(url, client, file.getAbsolutePath());
        }
        return file.getAbsolutePath();
    }

    /** Copies the stream into the file (creating its directory) and closes both; the count of bytes. */
    private static long writeStream(InputStream in, File file) throws IOException {
        OutputStream out = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long count = 0;
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
                count += length;
            }
            return count;
        } finally {
            // Both streams are closed even when the copy throws.
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /** Makes the OTA splash image directory (sdk dir + "/.fenvezo.ota.splashad") a directory again if a file took its place. */
    public static void cleanSplashCache(Context context) {
        ApkCache.createSdkDir(context);
        // External storage is used when mounted, else the app's internal files dir.
        String root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory().getAbsolutePath() : context.getFilesDir().getAbsolutePath();
        File dir = new File(root + "/fenvezo.sdk/.fenvezo.ota.splashad");
        if (dir.isFile()) {
            dir.delete();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /** Lets other apps (the package installer) read the file or enter the directory. */
    public static void setFilePermissions(String path) {
        File file = new File(path);
        // false applies the permission to everyone, not only the owner.
        file.setReadable(true, false);
        file.setExecutable(true, false);
    }

    /** The whole file as UTF-8 text; "" when it is missing or unreadable. */
    public static String readFileToString(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.error(e);
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Replaces the file's content. */
    public static void writeStringToFile(String content, String path) {
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file before writing.
            out = new FileOutputStream(path);
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            Logger.error(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // ---------------------------------------------------------------- bitmaps

    /** An image bundled in the SDK jar under /res/; null when there is none. */
    public static Bitmap loadResourceBitmap(String name) {
        // The leading slash looks from the root of the classpath, not this class's package.
        InputStream in = AdUtil.class.getResourceAsStream("/res/" + name);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static Bitmap loadAssetBitmap(String name) {
        return loadResourceBitmap(name);
    }

    public static Bitmap extractThumbnail(Bitmap src, int width, int height) {
        return ThumbnailUtils.extractThumbnail(src, width, height);
    }

    /** Rounded corners: the source survives (SRC_IN) only inside a rounded rectangle. */
    public static Bitmap toRoundedBitmap(Bitmap src, int radius) {
        Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
        // ARGB_8888 keeps the corners outside the mask transparent.
        Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFF424242);
        // The rounded rectangle is drawn first as the mask. Only its alpha matters, not its
        // colour.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps the source only where the mask is opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, rect, rect, paint);
        return output;
    }

    public static Bitmap roundCorners(Bitmap src, int radius) {
        return toRoundedBitmap(src, radius);
    }

    /** The centred square of the shorter side, masked to a circle (the output keeps the source size). */
    public static Bitmap toCircleBitmap(Bitmap src) {
        // For example, 200x100 gives side 100, left 50 and top 0. The circle sits in the middle of
        // a 200x100 output.
        int side = Math.min(src.getWidth(), src.getHeight());
        int left = (src.getWidth() - side) / 2;
        int top = (src.getHeight() - side) / 2;
        Rect rect = new Rect(left, top, left + side, top + side);
        Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFF424242);
        // A radius of half the side turns the square into a circle.
        canvas.drawRoundRect(new RectF(rect), side / 2, side / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, rect, rect, paint);
        return output;
    }

    // ---------------------------------------------------------------- views, window, device

    /** View.generateViewId for API < 17. */
    public static int generateViewId() {
        for (;;) {
            int result = nextViewId.get();
            int next = result + 1;
            // Ids wrap back to 1 above 0x00FFFFFF, because larger values can collide with ids from
            // the resource compiler.
            if (next > 0x00FFFFFF) {
                next = 1;
            }
            if (nextViewId.compareAndSet(result, next)) {
                return result;
            }
        }
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @SuppressWarnings("deprecation")
    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 20
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? powerManager.isInteractive() : powerManager.isScreenOn();
    }

    @SuppressWarnings("deprecation")
    public static void applyRoundedBackground(View view, int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        // setBackground exists from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /** Translucent dark pill (countdown and close of the reward video). */
    public static void applyTransparentBackground(Context context, View view) {
        applyRoundedBackground(view, 0x66000000, AdRequestParams.dpToPx(context, 12));
    }

    /** White card with rounded corners and a thin grey border. */
    public static void applyBorderedBackground(Context context, View view) {
        applyRoundedBackground(view, Color.WHITE, AdRequestParams.dpToPx(context, 8));
        ((GradientDrawable) view.getBackground()).setStroke(AdRequestParams.dpToPx(context, 1), 0xFFDDDDDD);
    }

    /** The call-to-action button. */
    public static void applyPrimaryBackground(Context context, View view) {
        applyRoundedBackground(view, 0xFF3B7CFF, AdRequestParams.dpToPx(context, 19));
    }

    /** The call-to-action button while pressed. */
    public static void applyDarkBlueBackground(Context context, View view) {
        applyRoundedBackground(view, 0xFF2A5BC4, AdRequestParams.dpToPx(context, 19));
    }

    public static void dimWindow(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // 0.4 dims the window behind a popup. restoreWindowAlpha puts it back to 1.
        lp.alpha = 0.4f;
        activity.getWindow().setAttributes(lp);
    }

    public static void restoreWindowAlpha(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1.0f;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * The reward video's exit prompt: the message and the buttons "continue" and "exit". Each
     * button dismisses the popup and restores the window before it calls the listener.
     */
    public static LinearLayout buildContinueWatchView(final Context context, final PopupWindow popup, String message,
                                                      final RewardVideoActivity.ExitDialogListener listener) {
        LinearLayout dialog = new LinearLayout(context);
        dialog.setOrientation(LinearLayout.VERTICAL);
        applyRoundedBackground(dialog, Color.WHITE, AdRequestParams.dpToPx(context, 8));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AdRequestParams.dpToPx(context, 280), ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        dialog.setLayoutParams(lp);

        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(0xFF333333);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setGravity(Gravity.CENTER);
        text.setPadding(AdRequestParams.dpToPx(context, 20), AdRequestParams.dpToPx(context, 28), AdRequestParams.dpToPx(context, 20), AdRequestParams.dpToPx(context, 28));
        dialog.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        final TextView exit = new TextView(context);
        exit.setText("放弃奖励");
        exit.setTextColor(0xFF999999);
        final TextView resume = new TextView(context);
        resume.setText("继续观看");
        resume.setTextColor(0xFF3B7CFF);
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes and the window is restored before the listener runs, so the
                // listener sees the window as normal.
                popup.dismiss();
                if (context instanceof Activity) {
                    restoreWindowAlpha((Activity) context);
                }
                // Buttons are told apart by identity. Any view other than resume counts as exit.
                if (v == resume) {
                    listener.onContinue();
                } else {
                    listener.onExit();
                }
            }
        };
        for (TextView button : new TextView[]{exit, resume}) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(onClick);
            // Width 0 with weight 1 gives the two buttons equal halves.
            buttons.addView(button, new LinearLayout.LayoutParams(0, AdRequestParams.dpToPx(context, 48), 1));
        }
        dialog.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return dialog;
    }

    /** Settings.Secure.ANDROID_ID, or "". */
    public static String getAndroidId(Context context) {
        return DeviceUtil.getAndroidId(context);
    }

    /** ldpi, mdpi, hdpi, xhdpi, xxhdpi or xxxhdpi from densityDpi. */
    public static String getDensityBucket(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // For example, 420 dpi gives xxhdpi and 560 dpi gives xxxhdpi. 480 is the xxhdpi density.
        if (dpi <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (dpi <= 480) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }

    /**
     * Stops the log writer thread once its buffer and the log queue are both empty, else looks
     * again in 5 s (posted by AdView.writeJsLog when it starts the writer).
     */
    public static class ThreadWatchdog implements Runnable {
        private final Context context;
        private final Handler handler;

        public ThreadWatchdog(Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                // The writer is stopped only when both are empty. After that the watchdog is not
                // posted again.
                if (LogWriter.getInstance(context).isEmpty() && LogQueue.getInstance().isEmpty()) {
                    LogWriter.getInstance(context).interrupt();
                } else {
                    handler.postDelayed(this, 5000);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
}
