/*
 * Drives the SDK's manifest receiver with broadcasts. The first test opens AppActivity on a page
 * and hands a download link to the WebView's download listener. It expects the activity to finish
 * and one DownloadManager request to be queued and listed under DOWNLIST. Marking that request
 * successful and broadcasting its completion must start an installer for its file, while a
 * completion for another id starts nothing. The second test sends six broadcasts in turn, and each
 * must start the notification service with its matching action extra.
 */
package com.fenvezo.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.fenvezo.JobTestSupport;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/** The manifest receiver installs a finished ad download and wakes the notification service. */
@RunWith(RobolectricTestRunner.class)
public class FenvezoReceiverJobTest extends JobTestSupport {
    @Test
    public void finishedAdDownloadIsInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String page = server.getBaseUrl() + "/lp/recv-1";
        String apkUrl = server.getBaseUrl() + "/apk/recv-1.apk";
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, new Intent()
                .putExtra("url", page).putExtra("error_url", page).putExtra("extra", "{}")).setup().get();
        // the page's Download link: the WebView hands it to the SDK's download listener
        shadowOf((WebView) find(activity.getWindow().getDecorView(), WebView.class::isInstance)).getDownloadListener()
                .onDownloadStart(apkUrl, "", "", "application/vnd.android.package-archive", 32 * 1024);
        // This runs what the download listener posted before the test checks that the activity is
        // finishing.
        advance(0);
        assertTrue(activity.isFinishing());

        DownloadManager downloads = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDownloads = shadowOf(downloads);
        assertEquals(1, shadowDownloads.getRequestCount());
        // the SDK lists its download in DOWNLIST
        long id = new JSONArray(app.getSharedPreferences("default", 0).getString("DOWNLIST", "")).getJSONObject(0).getLong("downloadid");
        DownloadManager.Request request = shadowDownloads.getRequest(id);
        assertEquals(apkUrl, shadowOf(request).getUri().toString());
        // The destination recorded on the request is the file that the installer's Uri must point
        // at.
        File file = new File(shadowOf(request).getDestination().getPath());
        // the system finishes the download and tells the app
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        advance(0);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // This path installs from a plain file Uri built with Uri.fromFile, not from a
        // FileProvider content Uri.
        assertEquals(Uri.fromFile(file), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // an id that is not the SDK's own download is left alone
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        // Runs the broadcast before checking that no further activity was started.
        advance(0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void systemEventsStartTheNotificationService() {
        Application app = RuntimeEnvironment.getApplication();
        // Each row pairs a broadcast action with the action extra the service intent must carry.
        // Three of the system events all map to AROI_NOTIFICATION_SERVICE_RESTART.
        String[][] cases = {
                {Intent.ACTION_USER_PRESENT, "AROI_NOTIFICATION_USER_PRESENT"},
                {"com.fenvezo.notification.CREATE", "AROI_NOTIFICATION_CREATE"},
                {"com.fenvezo.notificationservice.refreshconfig", "CMD_REFRESH_OTACONFIG"},
                {ConnectivityManager.CONNECTIVITY_ACTION, "AROI_NOTIFICATION_SERVICE_RESTART"},
                {TelephonyManager.ACTION_PHONE_STATE_CHANGED, "AROI_NOTIFICATION_SERVICE_RESTART"},
                {Intent.ACTION_BOOT_COMPLETED, "AROI_NOTIFICATION_SERVICE_RESTART"}};
        for (String[] c : cases) {
            app.sendBroadcast(new Intent(c[0]));
            advance(0);
            // Each broadcast consumes one recorded start, so every row checks its own intent, with
            // the broadcast action as the assertion message.
            Intent service = shadowOf(app).getNextStartedService();
            assertEquals(c[0], "com.fenvezo.poly.NotificationService", service.getComponent().getClassName());
            assertEquals(c[0], "com.fenvezo.poly.notificationservice", service.getAction());
            assertEquals(c[0], c[1], service.getStringExtra("action"));
        }
    }
}
