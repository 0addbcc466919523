/*
 * Receives system and app broadcasts and routes them by action. A finished download is checked
 * against the DOWNLIST record in preferences and then against DownloadManager's status. Only a
 * listed download whose status does not clear the flag is handed to the package installer. The
 * user-present, create-notification and refresh-config actions each start the notification service
 * by class name, with a command in the action extra. Connectivity, phone-state and boot broadcasts
 * start it with the restart command.
 */
package com.fenvezo.union;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.fenvezo.union.util.AdUtil;
import com.fenvezo.union.util.DownloadInfo;
import com.fenvezo.union.util.Logger;
import com.fenvezo.union.util.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONException;

public class FenvezoReceiver extends BroadcastReceiver {
    public static final String ALARM_RECEIVER_ACTION = "com.fenvezo.notification.alarmreceiver";

    public static final String NOTIFICATION_DELETE_ACTION = "com.fenvezo.notification.deletereceiver";
    public static final String NOTIFICATION_SERVICE_ACTION = "com.fenvezo.poly.notificationservice";
    public static final String NOTIFICATION_CREATE_ACTION = "com.fenvezo.notification.CREATE";
    public static final String NOTIFICATION_REFRESH_CONFIG = "com.fenvezo.notificationservice.refreshconfig";

    public static final String CMD_NOTIFICATION_USER_PRESENT = "AROI_NOTIFICATION_USER_PRESENT";
    public static final String NOTIFICATION_CLASS_NAME = "com.fenvezo.poly.NotificationService";

    public static final String CMD_CREATE_NOTIFICATION = "AROI_NOTIFICATION_CREATE";
    public static final String CMD_REFRESH_OTACONFIG = "CMD_REFRESH_OTACONFIG";

    public static final String CMD_SERVICE_RESTART = "AROI_NOTIFICATION_SERVICE_RESTART";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("FenvezoReceiver:" + intent.getAction());
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // A missing ID extra yields -1, which can only match a stored entry whose ID is also
            // -1.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Logger.log("receive DOWNLOAD_COMPLETE:  " + downloadId);
            boolean isAdDownload = false;//是否是广告下载
            JSONArray downlist = PrefsHelper.getJsonArray(context, "DOWNLIST");
            // Scans the stored list for an entry with this download ID; an entry that fails to
            // parse is skipped, and the scan stops at the first match.
            for (int i = 0; downlist.length() > 0 && i < downlist.length(); i++) {
                DownloadInfo item = null;
                try {
                    item = new DownloadInfo(downlist.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (item != null && item.getDownloadId() == downloadId) {
                    isAdDownload = true;
                    break;
                }
            }
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(new long[]{downloadId});
            Cursor cursor = downloadManager.query(query);
            // The status check can only lower the flag; if the query returns no row, the result of
            // the list scan stands.
            if (cursor != null && cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                int columReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                int reasonCode = cursor.getInt(columReason);
                // Paused and failed downloads are also removed from DownloadManager, while pending
                // and running ones are left alone; only a successful status keeps the flag.
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                        isAdDownload = false;
                        downloadManager.remove(new long[]{downloadId});
                        break;
                    case DownloadManager.STATUS_PENDING:
                        isAdDownload = false;
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        isAdDownload = false;
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL://下载成功
                        break;
                    case DownloadManager.STATUS_FAILED://下载失败
                        isAdDownload = false;
                        downloadManager.remove(new long[]{downloadId});
                        break;
                }
            }
            // Any failure while locating the file or starting the installer is printed and
            // dropped, so this block never throws out of onReceive.
            try {
                if (isAdDownload) {//如果是自己下载的则启动安装流程
                    Uri uri = Uri.fromFile(AdUtil.getDownloadedFile(context, downloadId));
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // NEW_TASK is needed because the activity is started from a receiver's
                    // context, not from an Activity.
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The package-archive MIME type makes the system open the downloaded file with
                    // the package installer.
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                    context.startActivity(installIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            // The service is addressed by class name within this app and is told what to do
            // through the action extra.
            Intent service = new Intent();
            service.setClassName(context, NOTIFICATION_CLASS_NAME);
            service.setAction(NOTIFICATION_SERVICE_ACTION);
            service.putExtra("action", CMD_NOTIFICATION_USER_PRESENT);
            context.startService(service);
        } else if (NOTIFICATION_CREATE_ACTION.equals(intent.getAction())) {
            Intent service = new Intent();
            // Only this branch also sets the package; the class name set next already names this
            // app's package.
            service.setPackage(context.getPackageName());
            service.setClassName(context, NOTIFICATION_CLASS_NAME);
            service.setAction(NOTIFICATION_SERVICE_ACTION);
            service.putExtra("action", CMD_CREATE_NOTIFICATION);
            context.startService(service);
        } else if (NOTIFICATION_REFRESH_CONFIG.equals(intent.getAction())) {
            Intent service = new Intent();
            service.setClassName(context, NOTIFICATION_CLASS_NAME);
            service.setAction(NOTIFICATION_SERVICE_ACTION);
            service.putExtra("action", CMD_REFRESH_OTACONFIG);
            context.startService(service);
        }else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) || intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            restartNotificationService(context);
        }else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            restartNotificationService(context);
        }
    }


    /**
     * Builds the same service intent as the other branches, with CMD_SERVICE_RESTART as its
     * command.
     */
    private static void restartNotificationService(Context context) {
        Intent service = new Intent();
        service.setClassName(context, NOTIFICATION_CLASS_NAME);
        service.setAction(NOTIFICATION_SERVICE_ACTION);
        service.putExtra("action", CMD_SERVICE_RESTART);
        context.startService(service);
    }
}
