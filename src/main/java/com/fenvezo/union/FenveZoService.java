/*
 * Runs a background Android service that downloads files (usually APKs) named in start intents,
 * resumes interrupted downloads with HTTP Range requests, hands finished APKs to the system
 * installer, and sends lists of tracking URLs at each stage: download start, download done,
 * install start, installed, and app activity. onStartCommand records per-task state in
 * synchronized maps keyed either by the requested URL (oldUrl) or by the download URL (videoUrl),
 * then downloadApk does the network and file work on AdView.MTHREADPOOL. A package receiver reacts
 * to add and replace broadcasts by firing install monitors, deleting the cached APK and starting a
 * polling task that watches for the installed package to run, for about ten minutes. A
 * connectivity receiver sends CMD_AGAIN for every pending task once the network comes back after a
 * drop.
 */
package com.fenvezo.union;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.fenvezo.union.util.AdRequestParams;
import com.fenvezo.union.util.AdUtil;
import com.fenvezo.union.util.ApkCache;
import com.fenvezo.union.util.Logger;
import com.fenvezo.union.util.ToastUtil;
import com.fenvezo.union.util.FenvezoPrefsUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FenveZoService extends Service {

    /**
     * Maps oldUrl to its download URL. A key here means a task is registered, which is how
     * onStartCommand rejects a second CMD_NEW for the same oldUrl and how the connectivity
     * receiver finds tasks to restart.
     */
    private Map<String, String> videoUrls;
    /**
     * Bytes written so far per videoUrl, counting the resume offset, so a resumed download starts
     * at the breakpoint and not at zero.
     */
    private Map<String, Long> downloadProgress;
    /**
     * Per videoUrl, whether the download is an APK; this picks the cache location in downloadApk
     * and decides whether the install step runs after completion.
     */
    private Map<String, Boolean> apkFlags;
    /**
     * Per videoUrl, the md5 of the URL, with ".apk" appended for APK tasks.
     */
    private Map<String, String> fileNames;

    /**
     * Package name to the APK file given to the installer; deleteInstalledApk deletes the file and
     * drops the entry when that package is added or replaced.
     */
    private Map<String, File> installedFiles;
    /**
     * Package name to videoUrl for packages sent to the installer. It is static because the static
     * monitorTask polls it, and an entry is removed only after its active1 monitors fire, so each
     * package triggers them at most once.
     */
    private static Map<String, String> processPkgs = null;

    /**
     * Per oldUrl: set to true when a download task starts, set to false while an install is being
     * prepared, and removed afterwards. A request that finds a cached APK while this is false
     * shows a toast and stops.
     */
    private Map<String, Boolean> installing;

    /**
     * These maps hold, per videoUrl, the JSON arrays of tracking URLs taken from the download_ms
     * extra. Each fire method sends its own list and then removes the entry, so every list is sent
     * at most once per task.
     */
    private Map<String, JSONArray> downloadMonitors;
    private Map<String, JSONArray> installMonitors;
    private Map<String, JSONArray> downloadStartMonitors;
    private Map<String, JSONArray> installStartMonitors;
    private Map<String, JSONArray> activeMonitors;
    /**
     * Per oldUrl, the package name from the intent, kept so the connectivity receiver can pass it
     * again with CMD_AGAIN.
     */
    private Map<String, String> pkgNames;

    /**
     * Per oldUrl, the splash_app_pkgname extra (empty string when absent), handed to
     * AdUtil.installApkWithFallback after the download.
     */
    private Map<String, String> splashPkgNames;

    /**
     * Static because fireActive1Monitors is called from the static monitorTask, which has no
     * service instance.
     */
    private static Map<String, JSONArray> active1Monitors;

    /**
     * Starts a new task; onStartCommand requires the video_url, old_url and pkgName extras for it.
     */
    public final static String CMD_NEW = "CMD_NEW";

    /**
     * Restarts the download of a task that is already registered; the connectivity receiver sends
     * it after the network comes back.
     */
    public final static String CMD_AGAIN = "CMD_AGAIN";

    /**
     * The switch in onStartCommand handles only CMD_NEW and CMD_AGAIN; values such as this one are
     * not matched there.
     */
    public final static String CMD_DO_ACTIVE_SAVE_OBJ = "AROI_ACTIVE_SAVE_TASK";

    public final static String CMD_DO_ACTIVE = "AROI_ACTIVE_TASK";

    public final static String CMD_DO_DELETE_APKFILE = "FENVEZO_DELETE_APKFILE";

    /**
     * Created on first use by getTopPackageName and kept for later polls.
     */
    private static ActivityManager activityManager = null;

    /**
     * Last known connectivity state. It starts true, so only a connected broadcast that follows a
     * disconnected one triggers resumption.
     */
    private boolean networkConnected = true;

    /**
     * Loop flag for monitorTask. The loop ends when this turns true, and deleteInstalledApk starts
     * a new loop when it finds it true.
     */
    private static boolean monitorStopped = false;
    /**
     * True until the first install broadcast starts monitorTask; deleteInstalledApk clears it when
     * launching the loop.
     */
    private static boolean monitorNeedsStart = true;
    /**
     * Package of the top task from the last pre-Lollipop poll.
     */
    private static String topPackage;
    /**
     * Milliseconds monitorTask has polled in its current window; each install broadcast resets it
     * to zero, which gives the loop another ten minutes.
     */
    private static long elapsedMillis = 0;

    /**
     * Static so the static monitor code can reach system services; onCreate sets it before any
     * receiver or task can use it.
     */
    private static Context appContext = null;

    /**
     * Returns null, so clients cannot bind; the service is driven only through startService
     * intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds every map afresh on each create, so a recreated service begins with no tasks. The
     * static processPkgs and active1Monitors are also replaced, which drops entries left by an
     * earlier instance. The receivers are static and registered only while their references are
     * null.
     */
    @Override
    public void onCreate() {
        appContext = getApplicationContext();
        videoUrls = Collections.synchronizedMap(new HashMap<>());
        downloadProgress = Collections.synchronizedMap(new HashMap<>());
        apkFlags = Collections.synchronizedMap(new HashMap<>());
        fileNames = Collections.synchronizedMap(new HashMap<>());
        installedFiles = Collections.synchronizedMap(new HashMap<>());

        processPkgs = Collections.synchronizedMap(new HashMap<>());

        installing = Collections.synchronizedMap(new HashMap<>());

        downloadMonitors = Collections.synchronizedMap(new HashMap<>());
        installMonitors = Collections.synchronizedMap(new HashMap<>());
        downloadStartMonitors = Collections.synchronizedMap(new HashMap<>());
        installStartMonitors = Collections.synchronizedMap(new HashMap<>());
        activeMonitors = Collections.synchronizedMap(new HashMap<>());
        pkgNames = Collections.synchronizedMap(new HashMap<>());
        splashPkgNames = Collections.synchronizedMap(new HashMap<>());

        active1Monitors = Collections.synchronizedMap(new HashMap<>());

        // The null check stops a second registration while a receiver reference is still held;
        // unregisterReceivers nulls it so a later onCreate registers again.
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, intentFilter);
        }

        if (packageReceiver == null) {
            packageReceiver = new PackageReceiver();
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry a package: URI, so without this data scheme the filter
            // would match none of them.
            intentFilter.addDataScheme("package");
            registerReceiver(packageReceiver, intentFilter);
        }
    }

    /**
     * Unregisters both receivers and nulls the static references so the next onCreate registers
     * new ones; any exception is printed and not rethrown.
     */
    private void unregisterReceivers() {
        try {
            if (connectivityReceiver != null) {
                unregisterReceiver(connectivityReceiver);
                connectivityReceiver = null;
            }

            if (packageReceiver != null) {
                unregisterReceiver(packageReceiver);
                packageReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the command extras and queues the work, so it returns at once. Early exits pass 1 as
     * flags to super, and the result is the default from Service.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // An intent with only an action extra gets past this check but matches no case in the
        // switch, so nothing is recorded.
        if (intent != null && (intent.hasExtra("CMD") || intent.hasExtra("action"))) {
            String videoUrl = "";
            String oldUrl = "";
            String pkgName = "";
            String splashPkgName = "";
            String cmd = "";

            if (intent.hasExtra("CMD")) {
                cmd = intent.getStringExtra("CMD");

                switch (cmd) {

                    case CMD_NEW:
                        // CMD_NEW needs all three extras; if any is missing, nothing is stored and
                        // no download starts.
                        if (intent.hasExtra("video_url") && intent.hasExtra("old_url") && intent.hasExtra("pkgName")) {
                            videoUrl = intent.getStringExtra("video_url");
                            oldUrl = intent.getStringExtra("old_url");
                            pkgName = intent.getStringExtra("pkgName");
                            if (intent.hasExtra("splash_app_pkgname")) {
                                splashPkgName = intent.getStringExtra("splash_app_pkgname");
                            }
                        } else {
                            return super.onStartCommand(intent, 1, startId);
                        }

                        // Duplicate guard keyed by oldUrl. While a task for that oldUrl is
                        // registered, a second CMD_NEW only shows a toast.
                        if (videoUrls.containsKey(oldUrl)) {
                            ToastUtil.showToast(this, "正在下载中", Toast.LENGTH_SHORT);
                            return super.onStartCommand(intent, 1, startId);
                        }

                        videoUrls.put(oldUrl, videoUrl);
                        pkgNames.put(oldUrl, pkgName);
                        splashPkgNames.put(oldUrl, splashPkgName);

                        String fileName = "";

                        // Example: for an APK task the name is the md5 hex of videoUrl followed by
                        // ".apk"; for other tasks it is the md5 alone.
                        if (intent.hasExtra("isApk") && intent.getBooleanExtra("isApk", false)) {
                            apkFlags.put(videoUrl, true);
                            fileName = FenvezoPrefsUtil.md5(videoUrl) + ".apk";
                        } else {
                            apkFlags.put(videoUrl, false);
                            fileName = FenvezoPrefsUtil.md5(videoUrl);
                        }

                        fileNames.put(videoUrl, fileName);

                        // With an empty videoUrl nothing is downloaded, and the entries just
                        // stored are removed again.
                        if (AdUtil.isNonEmpty(videoUrl)) {
                            downloadProgress.put(videoUrl, 0l);
                            // downloadApk only queues a runnable, so the monitor lists below are
                            // stored in this same call while the download runs on the pool.
                            downloadApk(getApplicationContext(), videoUrl, oldUrl, pkgName);

                            try {
                                if (intent.hasExtra("download_ms")) {
                                    String download_ms = intent.getStringExtra("download_ms");

                                    // download_ms is a JSON object with the keys download,
                                    // install, active, download_s, install_s and active1. A
                                    // missing key stores null, which the fire methods treat as
                                    // nothing to send, and a parse error is logged while the
                                    // download goes on without monitors.
                                    JSONObject monitors = new JSONObject(download_ms);
                                    JSONArray download_ms_arr = monitors.optJSONArray("download");
                                    JSONArray install_ms_arr = monitors.optJSONArray("install");
                                    JSONArray active_ms_arr = monitors.optJSONArray("active");

                                    JSONArray downloads_ms_arr = monitors.optJSONArray("download_s");
                                    JSONArray installs_ms_arr = monitors.optJSONArray("install_s");

                                    JSONArray active1_ms_arr = monitors.optJSONArray("active1");

                                    downloadMonitors.put(videoUrl, download_ms_arr);
                                    installMonitors.put(videoUrl, install_ms_arr);
                                    activeMonitors.put(videoUrl, active_ms_arr);
                                    downloadStartMonitors.put(videoUrl, downloads_ms_arr);
                                    installStartMonitors.put(videoUrl, installs_ms_arr);
                                    active1Monitors.put(videoUrl, active1_ms_arr);

                                    Logger.debug("add   download_ms: " + download_ms_arr + " install_ms: " + install_ms_arr +
                                            " active_ms: " + active_ms_arr + " downloads_ms: " + downloads_ms_arr +
                                            " installs_ms: " + installs_ms_arr + " active1_ms: " + active1_ms_arr);
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        } else {
                            removeTask(videoUrl, oldUrl);
                            clearMonitors(videoUrl);
                        }

                        // Every CMD_NEW that reaches this point passes 1 as flags to super.
                        flags = 1;
                        break;

                    // CMD_AGAIN does not check the duplicate guard or store monitors again, and
                    // pkgName is null if the extra is absent; it relies on what CMD_NEW stored.
                    case CMD_AGAIN:

                        Logger.debug("CMD_AGAIN!!");

                        if (intent.hasExtra("video_url") && intent.hasExtra("old_url")) {
                            videoUrl = intent.getStringExtra("video_url");
                            oldUrl = intent.getStringExtra("old_url");
                            pkgName = intent.getStringExtra("pkgName");
                        } else {
                            return super.onStartCommand(intent, 1, startId);
                        }

                        downloadApk(getApplicationContext(), videoUrl, oldUrl, pkgName);

                        break;

                }
            }
            return super.onStartCommand(intent, flags, startId);
        }
        return super.onStartCommand(intent, 1, startId);
    }

    /**
     * Drops the task's bookkeeping under both keys and removes oldUrl from
     * AdRequestParams.adSlotIds. Monitor lists and the installing flag are left alone; callers
     * pair this with clearMonitors when the tracking URLs should go as well.
     */
    private void removeTask(String videoUrl, String oldUrl) {

        if (apkFlags.containsKey(videoUrl))
            apkFlags.remove(videoUrl);

        if (fileNames.containsKey(videoUrl))
            fileNames.remove(videoUrl);

        if (downloadProgress.containsKey(videoUrl))
            downloadProgress.remove(videoUrl);

        if (videoUrls.containsKey(oldUrl))
            videoUrls.remove(oldUrl);

        if (pkgNames.containsKey(oldUrl))
            pkgNames.remove(oldUrl);

        if (splashPkgNames.containsKey(oldUrl))
            splashPkgNames.remove(oldUrl);

        if (AdRequestParams.adSlotIds.contains(oldUrl))
            AdRequestParams.adSlotIds.remove(oldUrl);

    }


    /**
     * Removes the five per-instance monitor lists for videoUrl; active1Monitors is not touched
     * here.
     */
    private void clearMonitors(String videoUrl) {

        if (downloadMonitors.containsKey(videoUrl))
            downloadMonitors.remove(videoUrl);

        if (installMonitors.containsKey(videoUrl))
            installMonitors.remove(videoUrl);

        if (downloadStartMonitors.containsKey(videoUrl))
            downloadStartMonitors.remove(videoUrl);

        if (installStartMonitors.containsKey(videoUrl))
            installStartMonitors.remove(videoUrl);

        if (activeMonitors.containsKey(videoUrl))
            activeMonitors.remove(videoUrl);

    }

    /**
     * Sends the download-finished URLs. Each entry is decoded with AdUtil.decodeUrl, its
     * placeholders are filled by AdUtil.replaceUrlPlaceholders, and it is sent with httpGetWithLog
     * on the pool. The map entry is removed on the calling thread right after queuing, while the
     * runnable keeps its own reference to the array.
     */
    private void fireDownloadedMonitors(final String videoUrl) {
        Logger.debug("doDownloadedMonitor:  " + videoUrl);

        if (downloadMonitors != null && !downloadMonitors.containsKey(videoUrl)) {
            return;
        }

        final JSONArray monitors = downloadMonitors.get(videoUrl);

        if (monitors == null) {
            return;
        }

        AdView.MTHREADPOOL.execute(new Runnable() {
            @Override
            public void run() {
                String[] urls = new String[monitors.length()];

                for (int i = 0; monitors.length() > 0 && i < monitors.length(); i++) {
                    try {
                        String url = monitors.get(i).toString();
                        String decodeUrl = AdUtil.decodeUrl(url);
                        urls[i] = decodeUrl;
                        Logger.debug("doDownloadedMonitor---------monitor_url:  " + decodeUrl);
                    } catch (JSONException e) {
                        Logger.logException(e);
                    }
                }

                if (urls.length > 0) {
                    for (String url : urls) {
                        String new_url = AdUtil.replaceUrlPlaceholders(FenveZoService.this, url);
                        AdUtil.httpGetWithLog(FenveZoService.this, new_url, false);
                    }
                }
            }
        });

        downloadMonitors.remove(videoUrl);
    }

    /**
     * Same flow as the download-finished monitors, except the decoded URLs are sent with plain
     * httpGet and without placeholder replacement.
     */
    private void fireDownloadStartMonitors(final String videoUrl) {
        Logger.debug("doDownloadStartMonitor:  " + videoUrl);

        if (downloadStartMonitors != null && !downloadStartMonitors.containsKey(videoUrl)) {
            return;
        }

        final JSONArray monitors = downloadStartMonitors.get(videoUrl);

        if (monitors == null) {
            return;
        }
        AdView.MTHREADPOOL.execute(new Runnable() {
            @Override
            public void run() {
                String[] urls = new String[monitors.length()];

                for (int i = 0; monitors.length() > 0 && i < monitors.length(); i++) {
                    try {
                        String url = monitors.get(i).toString();
                        String decodeUrl = AdUtil.decodeUrl(url);
                        urls[i] = decodeUrl;
                        Logger.debug("doDownloadStartMonitor---------monitor_url:  " + url);
                    } catch (JSONException e) {
                        Logger.logException(e);
                    }
                }

                if (urls.length > 0) {
                    for (String url : urls) {
                        AdUtil.httpGet(FenveZoService.this, url);
                    }
                }
            }
        });

        downloadStartMonitors.remove(videoUrl);

    }

    /**
     * Called just before the installer is launched, from the cached-APK path and from the
     * post-download path; decoded URLs go out with httpGet.
     */
    private void fireInstallStartMonitors(final String videoUrl) {
        Logger.debug("doInstallStartMonitor:  " + videoUrl);

        if (installStartMonitors != null && !installStartMonitors.containsKey(videoUrl)) {
            return;
        }

        final JSONArray monitors = installStartMonitors.get(videoUrl);

        if (monitors == null) {
            return;
        }

        AdView.MTHREADPOOL.execute(new Runnable() {
            @Override
            public void run() {
                String[] urls = new String[monitors.length()];

                for (int i = 0; monitors.length() > 0 && i < monitors.length(); i++) {
                    try {
                        String url = monitors.get(i).toString();
                        String decodeUrl = AdUtil.decodeUrl(url);
                        urls[i] = decodeUrl;
                        Logger.debug("doInstallStartMonitor---------monitor_url:  " + url);
                    } catch (JSONException e) {
                        Logger.logException(e);
                    }
                }

                if (urls.length > 0) {
                    for (String url : urls) {
                        AdUtil.httpGet(FenveZoService.this, url);
                    }
                }
            }
        });

        installStartMonitors.remove(videoUrl);
    }

    /**
     * Fired from deleteInstalledApk when a package add or replace broadcast arrives for a package
     * this service sent to the installer; it fills placeholders and sends with httpGetWithLog like
     * the download-finished monitors.
     */
    private void fireInstalledMonitors(final String videoUrl) {
        Logger.debug("doInstalledMonitor:  " + videoUrl + "  install_ms.len: " + installMonitors.size() + "  install_ms: " + installMonitors);

        if (installMonitors != null && !installMonitors.containsKey(videoUrl)) {
            return;
        }

        final JSONArray monitors = installMonitors.get(videoUrl);

        if (monitors == null) {
            return;
        }

        AdView.MTHREADPOOL.execute(new Runnable() {
            @Override
            public void run() {
                String[] urls = new String[monitors.length()];

                for (int i = 0; monitors.length() > 0 && i < monitors.length(); i++) {
                    try {
                        String url = monitors.get(i).toString();
                        String decodeUrl = AdUtil.decodeUrl(url);
                        urls[i] = decodeUrl;
                        Logger.debug("doInstalledMonitor---------monitor_url:  " + url);
                    } catch (JSONException e) {
                        Logger.logException(e);
                    }
                }

                if (urls.length > 0) {
                    for (String url : urls) {
                        String new_url = AdUtil.replaceUrlPlaceholders(FenveZoService.this, url);
                        AdUtil.httpGetWithLog(FenveZoService.this, new_url, false);
                    }
                }

            }
        });

        installMonitors.remove(videoUrl);
    }

    /**
     * Static so monitorTask can call it; it sends through appContext because there is no service
     * instance here. It fires once a tracked package is seen running.
     */
    private static void fireActive1Monitors(final String videoUrl) {
        Logger.debug("doActive1Monitor:  " + videoUrl);

        if (active1Monitors != null && !active1Monitors.containsKey(videoUrl)) {
            return;
        }

        final JSONArray monitors = active1Monitors.get(videoUrl);

        if (monitors == null) {
            return;
        }

        AdView.MTHREADPOOL.execute(new Runnable() {
            @Override
            public void run() {
                String[] urls = new String[monitors.length()];

                for (int i = 0; monitors.length() > 0 && i < monitors.length(); i++) {
                    try {
                        String url = monitors.get(i).toString();
                        String decodeUrl = AdUtil.decodeUrl(url);
                        urls[i] = decodeUrl;
                        Logger.debug("doActive1Monitor---------monitor_url:  " + url);
                    } catch (JSONException e) {
                        Logger.logException(e);
                    }
                }

                if (urls.length > 0) {
                    for (String url : urls) {
                        AdUtil.httpGet(appContext, url);
                    }
                }
            }
        });

        active1Monitors.remove(videoUrl);
    }

    /**
     * Fired when this service launches an app that is already installed at the expected version,
     * instead of downloading it again.
     */
    private void fireActiveMonitors(final String videoUrl) {
        Logger.debug("doActivedMonitor:  " + videoUrl);

        if (activeMonitors != null && !activeMonitors.containsKey(videoUrl)) {
            return;
        }

        final JSONArray monitors = activeMonitors.get(videoUrl);

        if (monitors == null) {
            return;
        }

        AdView.MTHREADPOOL.execute(new Runnable() {
            @Override
            public void run() {
                String[] urls = new String[monitors.length()];

                for (int i = 0; monitors.length() > 0 && i < monitors.length(); i++) {
                    try {
                        String url = monitors.get(i).toString();
                        String decodeUrl = AdUtil.decodeUrl(url);
                        urls[i] = decodeUrl;
                        Logger.debug("doActivedMonitor---------monitor_url:  " + url);
                    } catch (JSONException e) {
                        Logger.logException(e);
                    }
                }

                if (urls.length > 0) {
                    for (String url : urls) {
                        AdUtil.httpGet(FenveZoService.this, url);
                    }
                }
            }
        });

        activeMonitors.remove(videoUrl);
    }

    /**
     * Does the whole task on the pool: reuses a cached APK or an installed app when possible,
     * otherwise downloads with resume support and then installs. Exceptions double as early exits,
     * so every abort goes through the catch block, which saves or resets the breakpoint. md5
     * (AdUtil) of oldUrl keys the length, breakpoint and file-path preferences, while md5_1
     * (FenvezoPrefsUtil) keys the ApkCache entries.
     */
    private void downloadApk(final Context context, final String videoUrl, final String oldUrl, final String pkgName) {

        AdView.MTHREADPOOL.execute(new Runnable() {
            @Override
            public void run() {

                String md5 = AdUtil.md5(oldUrl);
                InputStream stream = null;
                HttpURLConnection connection = null;
                long total = 0;
                File file = null;
                long bp_start = 0;
                long bp = 0;

                RandomAccessFile randomAccessFile = null;

                try {

                    // The reachability check runs as a separate pool task at the same time as this
                    // one. On failure it drops the task's bookkeeping, but this runnable keeps
                    // going.
                    AdView.MTHREADPOOL.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (!AdUtil.isPingReachable()) {

                                ToastUtil.showToast(FenveZoService.this, "网络异常,下载失败", Toast.LENGTH_SHORT);
                                removeTask(videoUrl, oldUrl);
                                clearMonitors(videoUrl);
                            }

                        }
                    });

                    String md5_1 = FenvezoPrefsUtil.md5(oldUrl);

                    if (!installing.containsKey(oldUrl)) {
                        installing.put(oldUrl, true);
                    }

                    String path = ApkCache.getApkPathByMd5(context, md5_1);

                    // A cached APK path exists for this oldUrl, so the code reuses it or the
                    // installed app before any download starts.
                    if (AdUtil.isNonEmpty(path)) {

                        // A false flag means an install for this oldUrl is being prepared;
                        // throwing ends the task through the catch block.
                        if (installing.containsKey(oldUrl) && !installing.get(oldUrl)) {

                            ToastUtil.showToast(FenveZoService.this, "正在下载中", Toast.LENGTH_SHORT);

                            throw new RuntimeException("apk install ing!!");
                        }

                        File apk_file = new File(path);

                        if (apk_file.exists() && apk_file.isFile()) {

                            String pkgName1 = AdUtil.getPackageNameFromApk(context, path);

                            if (AdUtil.isNonEmpty(pkgName1)) {
                                Logger.debug("install 2:  " + pkgName1);

                                boolean islow = AdUtil.isInstalledVersionOutdated(context, path);

                                // AdUtil.isInstalledVersionOutdated decides between opening the
                                // installer and launching the app that is already installed.
                                if (islow) {

                                    final File installFile = new File(path);

                                    // Marks the install as in progress and records the file and
                                    // package, so the package broadcast can fire the installed
                                    // monitors and delete the APK.
                                    installing.put(oldUrl, false);

                                    installedFiles.put(pkgName1, installFile);
                                    processPkgs.put(pkgName1, videoUrl);

                                    // The installer activity is started on the main thread through
                                    // a posted runnable; the code after the post carries on
                                    // without waiting for it.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (installFile.exists()) {
                                                    fireInstallStartMonitors(videoUrl);

                                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                                    install.addCategory(Intent.CATEGORY_DEFAULT);
                                                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    install.putExtra("installType", "visible");

                                                    Uri uri;
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                                        String authority = context.getPackageName() + ".fenvezo_fileprovider";
                                                        if (!AdUtil.isNonEmpty(authority)) {
                                                            Logger.error("You must invoke AdView.setFileProviderAuthority(String authority) before request ad");
                                                            removeTask(videoUrl, oldUrl);
                                                            clearMonitors(videoUrl);
                                                            installing.remove(oldUrl);
                                                            throw new RuntimeException("You must invoke AdView.setFileProviderAuthority(String authority) before request ad");
                                                        }
                                                        uri = FileProvider.getUriForFile(context, authority, installFile);
                                                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    } else {
                                                        uri = Uri.fromFile(installFile);
                                                    }
                                                    install.setDataAndType(uri, "application/vnd.android.package-archive");

                                                    context.startActivity(install);

                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                    // Removed right after posting, so the false flag only lasts
                                    // from the put above until here.
                                    installing.remove(oldUrl);

                                } else {
                                    try {
                                        Intent intent = new Intent();
                                        PackageManager packageManager = context.getPackageManager();
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                                            intent = packageManager.getLaunchIntentForPackage(pkgName1);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        context.startActivity(intent);
                                        fireActiveMonitors(videoUrl);
                                    } catch (Exception e) {
                                        Logger.logException(e);
                                    }
                                }
                                // Whichever branch ran, the task is unregistered and the throw
                                // skips the download. In the catch, bp is 0, so the stored length
                                // resets to 0 and the breakpoint is saved as 0.
                                removeTask(videoUrl, oldUrl);

                                if (file != null && file.exists())
                                    file.delete();

                                throw new RuntimeException("apk file has downloaded!!");

                            } else {
                                // The cached file gave no package name, so it is deleted and the
                                // stored length set to 0, and the code falls through to a fresh
                                // download.
                                FenvezoPrefsUtil.setVideoLength(context, md5, 0L);
                                boolean result = apk_file.delete();
                                Logger.debug("delete error apk file:  " + result + " and file path:  " + apk_file.getAbsolutePath() + "  error pkgname: " + pkgName1);
                            }

                        } else if (!apk_file.exists()) {
                            // The cached file is gone; if the package recorded in ApkCache is
                            // installed at the recorded version code, the app is launched and the
                            // download skipped. A non-numeric stored version code makes
                            // Integer.valueOf throw, which ends the task through the catch.
                            String pkgName2 = ApkCache.getPkgNameByMd5(context, md5_1);
                            int versionCode = Integer.valueOf(ApkCache.getVersionCodeByMd5(context, md5_1));

                            if (AdUtil.isPackageInstalled(context, pkgName2)
                                    && AdUtil.getInstalledVersionCode(context, pkgName2) == versionCode) {

                                try {
                                    Intent intent = new Intent();
                                    PackageManager packageManager = context.getPackageManager();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                                        intent = packageManager.getLaunchIntentForPackage(pkgName2);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(intent);
                                    fireActiveMonitors(videoUrl);
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                                removeTask(videoUrl, oldUrl);
                                clearMonitors(videoUrl);

                                if (file != null && file.exists())
                                    file.delete();

                                throw new RuntimeException("apk file has installed!!");
                            }


                        }

                    }

                    // Download path. The first connection here is used only to read the content
                    // length when no length is stored.
                    ToastUtil.showToast(FenveZoService.this, "开始下载应用", Toast.LENGTH_SHORT);

                    URL url = new URL(videoUrl);

                    connection = (HttpURLConnection) url.openConnection();

                    connection.setDoInput(true);
                    connection.setConnectTimeout(30000);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("User-Agent", AdUtil.getUserAgent(context));

                    String savePath = FenvezoPrefsUtil.getFilePath(context, md5);
                    file = new File(savePath);
                    long video_len = FenvezoPrefsUtil.getVideoLength(context, md5);

                    // A stored length of 0 means there is no usable partial download, so the total
                    // is fetched again and the file and breakpoint start from zero.
                    if (video_len == 0) {
                        total = connection.getContentLength();
                        Logger.debug("location:  " + videoUrl + "  file_total_len:  " + total);

                        // A length that is unknown (-1) or 0 cannot be preallocated or resumed, so
                        // the task is dropped.
                        if (total <= 0) {
                            removeTask(videoUrl, oldUrl);
                            clearMonitors(videoUrl);
                            ToastUtil.showToast(FenveZoService.this, "下载失败", Toast.LENGTH_SHORT);
                            throw new RuntimeException("can not receive file length,because network break....");
                        }

                        FenvezoPrefsUtil.setVideoLength(context, md5, total);
                        FenvezoPrefsUtil.setBreakpoint(context, md5, 0L);
                        Logger.debug("save video file len success!! file length== " + total);

                        String path1 = "";

                        // ApkCache.getApkPath picks a location for the given size and type; an
                        // empty result is treated as no storage available.
                        if (apkFlags.containsKey(videoUrl) && apkFlags.get(videoUrl))
                            path1 = ApkCache.getApkPath(context, total, true);
                        else
                            path1 = ApkCache.getApkPath(context, total, false);

                        if (AdUtil.isNonEmpty(path1)) {
                            if (apkFlags.containsKey(videoUrl) && apkFlags.get(videoUrl))
                                FenvezoPrefsUtil.setFilePath(context, md5, path1, "");
                            else
                                FenvezoPrefsUtil.setFilePath(context, md5, path1, "");
                        } else {
                            ToastUtil.showToast(FenveZoService.this, "存储空间不足或存储空间不可用", Toast.LENGTH_SHORT);
                            removeTask(videoUrl, oldUrl);
                            clearMonitors(videoUrl);
                            throw new RuntimeException("can not save apk file....");
                        }

                        savePath = FenvezoPrefsUtil.getFilePath(context, md5);
                        file = new File(savePath);

                        // Deletes any old file at the path so a fresh download does not start over
                        // stale bytes.
                        if (file.exists())
                            file.delete();

                        file.createNewFile();
                    } else {
                        // Resume case: the total comes from preferences. If the partial file has
                        // vanished, it is recreated and the breakpoint reset to 0, because the
                        // stored offset no longer matches any bytes on disk.
                        total = video_len;
                        if (!file.exists()) {
                            File parentFile = file.getParentFile();
                            if (!parentFile.exists()) {
                                parentFile.mkdirs();
                            }
                            file.createNewFile();
                            FenvezoPrefsUtil.setBreakpoint(context, md5, 0L);
                        }
                    }

                    bp_start = FenvezoPrefsUtil.getBreakpoint(context, md5);
                    bp = bp_start;
                    Logger.debug("start break_point===  " + bp);

                    // The length probe is closed, and a second connection asks only for the
                    // missing bytes.
                    connection.disconnect();

                    URL url1 = new URL(videoUrl);

                    connection = (HttpURLConnection) url1.openConnection();

                    connection.setDoInput(true);
                    connection.setConnectTimeout(30000);
                    connection.setRequestMethod("GET");
                    // Example: total 5,000,000 and breakpoint 1,200,000 give
                    // "bytes=1200000-4999999", the last index being total - 1.
                    connection.setRequestProperty("Range", "bytes=" + bp_start + "-" + (total - 1));
                    connection.setRequestProperty("User-Agent", AdUtil.getUserAgent(context));

                    stream = connection.getInputStream();

                    // A server that ignores Range answers 200 with the whole body, so the write
                    // must restart at offset 0 or the file would be corrupted.
                    if (bp_start != 0 && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                        bp_start = 0;
                        bp = 0;
                        FenvezoPrefsUtil.setBreakpoint(context, md5, 0L);
                    }

                    // Mode "rwd" writes file content through to storage on each write. A fresh
                    // start preallocates the full length, and seek places writes at the resume
                    // offset.
                    randomAccessFile = new RandomAccessFile(file, "rwd");

                    if (bp_start == 0)
                        randomAccessFile.setLength(total);

                    randomAccessFile.seek(bp_start);

                    int length = -1;
                    byte[] buffer = new byte[1024];

                    // Progress is published from the starting offset, so a resumed task reports
                    // its saved bytes at once.
                    downloadProgress.put(videoUrl, bp_start);

                    fireDownloadStartMonitors(videoUrl);

                    // Progress is updated after every chunk of up to 1024 bytes; the loop ends
                    // when the server closes the stream.
                    while ((length = stream.read(buffer)) != -1) {
                        randomAccessFile.write(buffer, 0, length);
                        bp = bp + length;
                        downloadProgress.put(videoUrl, bp);
                        Logger.debug("当前下载进度： " + bp);
                    }

                    // Complete only when the bytes written equal the expected total. The cleanup
                    // below keeps splashPkgNames and the install monitors, which the install step
                    // still needs.
                    if (bp == total) {
                        fireDownloadedMonitors(videoUrl);

                        if (fileNames.containsKey(videoUrl))
                            fileNames.remove(videoUrl);

                        if (downloadProgress.containsKey(videoUrl))
                            downloadProgress.remove(videoUrl);

                        if (videoUrls.containsKey(oldUrl))
                            videoUrls.remove(oldUrl);

                        if (pkgNames.containsKey(oldUrl))
                            pkgNames.remove(oldUrl);

                        if (AdRequestParams.adSlotIds.contains(oldUrl))
                            AdRequestParams.adSlotIds.remove(oldUrl);

                        if (apkFlags.containsKey(videoUrl) && apkFlags.get(videoUrl)) {

                            apkFlags.remove(videoUrl);

                            final String savePath1 = FenvezoPrefsUtil.getFilePath(context, md5);
                            final File file1 = new File(savePath1);

                            // A completed file that gives no package name is deleted, its stored
                            // length reset, and the task ended through the catch. A valid one is
                            // recorded in ApkCache under md5_1 with its version code, so later
                            // requests can reuse it.
                            String pkgName = AdUtil.getPackageNameFromApk(context, savePath1);

                            if (AdUtil.isNonEmpty(pkgName)) {
                                Logger.debug("install 1:  " + pkgName);
                                ApkCache.saveApkInfo(context, md5_1, savePath1, pkgName, String.valueOf(AdUtil.getApkVersionCode(context, savePath1)));
                            } else {
                                FenvezoPrefsUtil.setVideoLength(context, md5, 0L);
                                boolean result = file1.delete();
                                Logger.debug("delete error apk file:  " + result + " and file path:  " + file1.getAbsolutePath());

                                throw new RuntimeException("error apk file!!!");
                            }

                            final String fpkgName = pkgName;

                            // The install runs as a separate pool task, so this download task can
                            // reach its finally block and release its stream and file.
                            AdView.MTHREADPOOL.execute(new Runnable() {
                                @Override
                                public void run() {

                                    // Same bookkeeping as the cached-APK path: the false flag
                                    // blocks reuse while the installer is prepared, and
                                    // installedFiles and processPkgs let the package broadcast
                                    // find this file and package.
                                    installing.put(oldUrl, false);

                                    installedFiles.put(fpkgName, file1);
                                    processPkgs.put(fpkgName, videoUrl);

                                    JSONArray monitors = null;


                                    if (installMonitors.containsKey(videoUrl))
                                        monitors = installMonitors.get(videoUrl);

                                    fireInstallStartMonitors(videoUrl);

                                    String splashPkgName = splashPkgNames.get(oldUrl);

                                    AdUtil.installApkWithFallback(FenveZoService.this, file1, fpkgName, splashPkgName);
                                    installing.remove(oldUrl);

                                }
                            });
                        }
                    }

                } catch (Exception e) {
                    // Saves resume state on any failure or deliberate abort. A bp of 0 clears the
                    // stored length, so the next attempt reads the content length again.
                    Logger.printException(e);
                    Logger.debug("save break_point===  " + bp);
                    if (bp == 0)
                        FenvezoPrefsUtil.setVideoLength(context, md5, 0L);

                    // No progress since a resume means retrying from that offset is pointless, so
                    // all state is reset and the task dropped. Example: resumed at 1,200,000 and
                    // failed at 1,200,000 resets everything, while failing at 3,000,000 stores
                    // 3,000,000 as the breakpoint.
                    if (bp_start != 0 && bp_start == bp) {
                        FenvezoPrefsUtil.setVideoLength(context, md5, 0L);
                        FenvezoPrefsUtil.setBreakpoint(context, md5, 0L);
                        removeTask(videoUrl, oldUrl);
                        clearMonitors(videoUrl);
                        ToastUtil.showToast(FenveZoService.this, "无法下载", Toast.LENGTH_SHORT);
                        return;
                    }

                    FenvezoPrefsUtil.setBreakpoint(context, md5, bp);

                } finally {

                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (randomAccessFile != null) {
                        try {
                            randomAccessFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (connection != null) {
                        connection.disconnect();
                    }

                    // Runs on every exit, including the completed and abort paths, setting the
                    // downloading mark for oldUrl to 0.
                    FenvezoPrefsUtil.setDownloading(context, oldUrl, 0);
                }
            }
        });
    }

    /**
     * Static, so the null checks in onCreate see registrations made by earlier service instances.
     */
    private static ConnectivityReceiver connectivityReceiver = null;
    private static PackageReceiver packageReceiver = null;

    // Broadcast receiver to check status of network connectivity
    public class ConnectivityReceiver extends BroadcastReceiver {

        /**
         * On a drop it only records the state. On the first connected broadcast after a drop, it
         * restarts every registered task through CMD_AGAIN once a ping succeeds.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

                try {
                    if (!AdUtil.isNetworkConnected(context)) {
                        networkConnected = false;
                        return;
                    }

                    if (!networkConnected) {
                        networkConnected = true;

                        AdView.MTHREADPOOL.execute(new Runnable() {
                            @Override
                            public void run() {

                                // Nothing is pending, so no ping is made.
                                if (videoUrls.size() == 0)
                                    return;

                                // An unreachable ping clears the main task maps but leaves
                                // splashPkgNames and the monitor lists in place.
                                if (!AdUtil.isPingReachable()) {

                                    ToastUtil.showToast(FenveZoService.this, "网络异常,下载失败", Toast.LENGTH_SHORT);

                                    fileNames.clear();
                                    videoUrls.clear();
                                    downloadProgress.clear();
                                    pkgNames.clear();
                                    apkFlags.clear();

                                    return;
                                }

                                // The keys are copied to an array first, so the URLs read in the
                                // loop come from a snapshot of videoUrls.
                                Object[] keys = videoUrls.keySet().toArray();
                                List<Object> objects = Arrays.asList(keys);

                                String videoUrl = "";
                                String oldUrl = "";

                                for (int i = 0; videoUrls.size() > 0 && i < videoUrls.size(); i++) {

                                    oldUrl = objects.get(i).toString();
                                    videoUrl = videoUrls.get(oldUrl);

                                    Intent intent1 = new Intent();
                                    intent1.putExtra("CMD", CMD_AGAIN);
                                    // Sent back to this same service by class name; onStartCommand
                                    // handles it in the CMD_AGAIN case.
                                    intent1.setClassName(context, "com.fenvezo.union.FenveZoService");
                                    intent1.putExtra("video_url", videoUrl);
                                    intent1.putExtra("pkgName", pkgNames.get(oldUrl));
                                    intent1.putExtra("old_url", oldUrl);
                                    context.startService(intent1);
                                }

                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class PackageReceiver extends BroadcastReceiver {
        /**
         * Both add and replace lead to deleteInstalledApk; for a removal the package name is read
         * and no further action is taken.
         */
        public void onReceive(Context context, Intent intent) {

            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                String packageName = intent.getData().getSchemeSpecificPart();
                deleteInstalledApk(packageName);
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
                String packageName = intent.getData().getSchemeSpecificPart();
                deleteInstalledApk(packageName);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                String packageName = intent.getData().getSchemeSpecificPart();
            }

        }
    }

    /**
     * For a package this service sent to the installer, it fires the installed monitors and starts
     * or extends the activity watch. It then deletes the cached APK, returning true only when the
     * file existed and the delete succeeded. The processPkgs entry is kept so monitorTask can
     * still find the package.
     */
    private boolean deleteInstalledApk(final String packageName) {
        if (processPkgs != null && processPkgs.containsKey(packageName)) {
            fireInstalledMonitors(processPkgs.get(packageName));
            // If the loop is already running, resetting elapsedMillis is enough to extend its
            // ten-minute window; starting a second loop would poll the same packages twice.
            if (!monitorNeedsStart && !monitorStopped) {
                elapsedMillis = 0;
            } else {
                monitorNeedsStart = false;
                monitorStopped = false;
                elapsedMillis = 0;
                AdView.MTHREADPOOL.execute(monitorTask);
            }
        }
        if (installedFiles != null && installedFiles.size() > 0) {
            if (installedFiles.containsKey(packageName)) {
                File file = installedFiles.get(packageName);
                if (file != null && file.exists()) {
                    boolean result = file.delete();
                    installedFiles.remove(packageName);
                    return result;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Gets the package of the top activity in the most recent task; monitorTask uses it only
     * before Lollipop.
     */
    private static String getTopPackageName() {
        if (activityManager == null) {
            activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        }

        List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);

        ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
        componentInfo.getPackageName();

        return componentInfo.getPackageName();
    }

    /**
     * Scans running services and takes the package part of each process name, for example
     * "com.example.app:push" gives "com.example.app". A tracked package whose service is running
     * fires its active1 monitors once and leaves processPkgs.
     */
    @SuppressLint("NewApi")
    private static void checkRunningServices(final Set<String> allPackages) {
        final List<String> currentRunningPackages = new ArrayList<>();
        final PackageManager packageManager = appContext.getPackageManager();

        final ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> runningServiceInfos = manager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfos) {

            String process = runningServiceInfo.process.split(":")[0];

            if (allPackages.contains(process)) {
                if (processPkgs != null && processPkgs.containsKey(process)) {
                    fireActive1Monitors(processPkgs.get(process));
                    processPkgs.remove(process);
                }
            }
        }

    }

    /**
     * Polls about once a second for tracked packages that have started running, using running
     * services from Lollipop on and the top task before that. elapsedMillis grows 1000 per pass,
     * so after the 601st pass it reaches 601,000, which is above 600,000, and the loop stops after
     * one more sleep; deleteInstalledApk restarts it on the next install.
     */
    static Runnable monitorTask = new Runnable() {
        public void run() {
            try {
                while (!monitorStopped) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        checkRunningServices(processPkgs.keySet());
                    } else {
                        topPackage = getTopPackageName();

                        if (processPkgs != null && processPkgs.containsKey(topPackage)) {
                            fireActive1Monitors(processPkgs.get(topPackage));
                            processPkgs.remove(topPackage);
                        }
                    }

                    elapsedMillis = elapsedMillis + 1000;

                    if (elapsedMillis > 10 * 60 * 1000) {
                        monitorStopped = true;
                    }

                    Thread.sleep(1000);
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };


    /**
     * Unregisters both receivers only; the maps are not cleared and work already queued on
     * AdView.MTHREADPOOL is not cancelled here.
     */
    @Override
    public void onDestroy() {
        unregisterReceivers();

        super.onDestroy();
    }
}
