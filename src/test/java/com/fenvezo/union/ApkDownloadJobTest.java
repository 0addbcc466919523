/*
 * Follows a download ad from its click to install, and separately resumes an interrupted download.
 * The first test clicks a native ad and accepts the off-wifi prompt. It reads the service intent
 * the host started and prepares free space plus a package-archive entry for the cached file. It
 * then runs FenveZoService by hand until the service starts the installer, and checks the Uri,
 * MIME type, read grant, bytes and the dls, dl and ins pixels. The second test seeds preferences
 * and a partly written file, then expects CMD_AGAIN to complete it. fetch reads a url fully over a
 * plain URL stream.
 */
package com.fenvezo.union;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.fenvezo.JobTestSupport;
import com.fenvezo.union.util.AdUtil;
import com.fenvezo.union.util.ApkCache;
import com.fenvezo.union.util.FenvezoPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/** A download ad's click runs FenveZoService: APK download, pixels, installer through the FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloadJobTest extends JobTestSupport {
    @Test
    public void clickDownloadsAndInstalls() throws Exception {
        // the host's switches as they are by default: ask before downloading off wifi, no silent install
        Activity host = host();
        clickNativeAd(host, "native-apk");
        // not on wifi: the SDK asks first
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running what the positive button posted makes sure the service start is recorded before
        // it is read.
        advance(0);

        // The host only records the start; the service is not running yet, so the test builds it
        // from this intent further down.
        Intent start = shadowOf(host).getNextStartedService();
        assertEquals(FenveZoService.class.getName(), start.getComponent().getClassName());
        assertEquals(FenveZoService.CMD_NEW, start.getStringExtra("CMD"));
        String apkUrl = server.getBaseUrl() + "/apk/native-apk-0.apk";
        assertEquals(apkUrl, start.getStringExtra("video_url"));
        // the device: free space, and a package parser that reads the stand-in APK
        ShadowStatFs.registerStats("/", 1000, 1000, 1000);
        String pkg = start.getStringExtra("pkgName");
        PackageInfo archive = new PackageInfo();
        archive.packageName = pkg;
        // The cached file is named by the md5 of the APK url. The same path is registered with the
        // package manager so that reading the archive yields pkg.
        File apk = new File(ApkCache.getApkPath(host, 32 * 1024, true), AdUtil.md5(apkUrl));
        shadowOf(host.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);

        // This passes flags 0 and start id 1. The work that follows is awaited with waitFor rather
        // than assumed done.
        ServiceController<FenveZoService> service = Robolectric.buildService(FenveZoService.class, start).create().startCommand(0, 1);
        // A one-slot array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals.
        final Intent[] installer = new Intent[1];
        waitFor(() -> (installer[0] = shadowOf(service.get()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        Uri uri = installer[0].getData();
        assertEquals("content://com.fenvezo.union.fenvezo_fileprovider", uri.getScheme() + "://" + uri.getAuthority());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        // Without FLAG_GRANT_READ_URI_PERMISSION, the installer could not read the FileProvider
        // content Uri.
        assertTrue((installer[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(apk.getName(), uri.getLastPathSegment());
        // Fetching the url again gives the expected bytes, and the cached file must match them
        // exactly.
        assertArrayEquals(fetch(apkUrl), Files.readAllBytes(apk.toPath()));
        // Each of the three pixels is awaited separately, so they may arrive in any order, but
        // each must arrive exactly once.
        for (String pixel : new String[]{"dls", "dl", "ins"}) {
            waitFor(() -> server.received("/t/" + pixel + "?ad=native-apk-0").size() == 1);
        }

        // The broadcast names pkg. After it, the inst pixel must fire once and the cached APK must
        // be gone.
        host.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        waitFor(() -> server.received("/t/inst?ad=native-apk-0").size() == 1);
        assertFalse(apk.exists());
        // (the activation monitor that then polls for 10 minutes ends after the test)
        service.destroy();
    }

    /** CMD_AGAIN goes on from the saved breakpoint with a Range request and completes the file. */
    @Test
    public void resumesFromSavedOffset() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String url = server.getBaseUrl() + "/apk/resume-1.apk";
        byte[] whole = fetch(url);
        // The breakpoint is 10000: the first 10000 bytes are on disk, and the rest must come from
        // the ranged request.
        int saved = 10000;
        String key = AdUtil.md5(url);
        File dir = new File(ctx.getFilesDir(), "fenvezo.sdk/fenvezo.ad.apk");
        // RandomAccessFile in rw mode creates the file but not its parent directory, so the
        // directory is made first.
        dir.mkdirs();
        // what an interrupted download leaves: length, breakpoint, path, and a file of full length
        FenvezoPrefsUtil.setVideoLength(ctx, key, whole.length);
        FenvezoPrefsUtil.setBreakpoint(ctx, key, saved);
        FenvezoPrefsUtil.setFilePath(ctx, key, dir.getPath(), "");
        // The path is read back from the preferences, so the test writes where the stored path
        // points.
        File file = new File(FenvezoPrefsUtil.getFilePath(ctx, key));
        // The file gets its full length up front, with only bytes 0 to 9999 written. The tail
        // stays zero until the service fills it, so the final equality proves the resume wrote it.
        try (RandomAccessFile part = new RandomAccessFile(file, "rw")) {
            part.setLength(whole.length);
            part.write(whole, 0, saved);
        }

        Intent again = new Intent(ctx, FenveZoService.class).putExtra("CMD", FenveZoService.CMD_AGAIN)
                .putExtra("video_url", url).putExtra("old_url", url).putExtra("pkgName", "com.example.resume");
        ServiceController<FenveZoService> service = Robolectric.buildService(FenveZoService.class, again).create().startCommand(0, 1);
        // The wait ends only when the file equals the whole download byte for byte.
        waitFor(() -> Arrays.equals(whole, Files.readAllBytes(file.toPath())));
        // the test's own fetch and one ranged request: the saved length spares the length probe
        assertEquals(2, server.received("/apk/resume-1.apk").size());
        service.destroy();
    }

    /**
     * Reads in 4096-byte chunks until read returns a non-positive count. try-with-resources closes
     * the stream even when reading fails.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream stream = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = stream.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
