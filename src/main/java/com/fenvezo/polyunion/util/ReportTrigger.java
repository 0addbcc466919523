package com.fenvezo.polyunion.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.fenvezo.polyunion.view.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports sent once at initSDK.
 */
public class ReportTrigger {

    /**
     * Sends the package names of the installed apps, joined with ",", as the event APP_LIST
     * ("apps", "count"). On Android 11 and later the list holds only the packages visible to the
     * host app.
     */
    public static void uploadInstalledApps(Context context) {
        // The application context keeps the background task from holding an Activity.
        final Context appContext = context.getApplicationContext();
        ExecutorUtil.executeOnBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // The package scan runs on the background thread, off the caller's thread.
                    List<PackageInfo> packages = appContext.getPackageManager().getInstalledPackages(0);
                    StringBuilder apps = new StringBuilder();
                    for (PackageInfo info : packages) {
                        // The comma goes before every name but the first. For example, two
                        // packages give "a.b,c.d" with count 2.
                        if (apps.length() > 0) {
                            apps.append(',');
                        }
                        apps.append(info.packageName);
                    }
                    Map<String, String> data = new HashMap<>();
                    data.put("apps", apps.toString());
                    // count is the size of the list, so it always matches the number of names in
                    // apps.
                    data.put("count", String.valueOf(packages.size()));
                    AdReportUtil.sendAdEvent(appContext, "APP_LIST", PolyConfig.getAppId(), "", "", -99, 0, "", data);
                } catch (Exception e) {
                    // Failures are only logged; the report is simply not sent.
                    Log.e(e);
                }
            }
        });
    }
}
