package com.fenvezo.polyunion;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** C5: the provider is declared under the authority that FenveZoService builds, over the APK folder. */
@RunWith(RobolectricTestRunner.class)
public class FileProviderTest {
    @Test
    public void apkInTheSdkFolderGetsAContentUri() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File apk = new File(ctx.getFilesDir(), "fenvezo.sdk/fenvezo.ad.apk/a.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        Uri uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fenvezo_fileprovider", apk);
        assertEquals("content", uri.getScheme());
        assertEquals("com.fenvezo.union.fenvezo_fileprovider", uri.getAuthority());
        assertEquals(ctx.getContentResolver().getType(uri), "application/vnd.android.package-archive");
    }
}
