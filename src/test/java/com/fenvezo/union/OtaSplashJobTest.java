/*
 * Checks the OTA splash helpers on AdView against the splash_youhua_config preference. Before
 * anything is stored, the config reads as empty and no splash may show. Once CONFIG is written,
 * per-package info, time, show permission and request quota are read from it. The quota counts
 * down to zero and then stays there.
 */
package com.fenvezo.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvezo.union.ota.OtaSplashInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The OTA splash helpers read the stored splash config; shows are capped per day, requests by a quota. */
@RunWith(RobolectricTestRunner.class)
public class OtaSplashJobTest {
    /**
     * Holds two default_splash entries and one otaLaunchList entry. Only com.example.ota has a
     * launch quota, so com.example.other reports -1 for its maximum requests.
     */
    static final String CONFIG = "{\"result\":{\"config\":{"
            + "\"default_splash\":[{\"pkg\":\"com.example.ota\",\"time\":3,\"limit_pv\":2,\"img\":\"http://127.0.0.1/img/1x1/ota.png\","
            + "\"isSlience\":1,\"appUseStatus\":1},{\"pkg\":\"com.example.other\",\"time\":5,\"limit_pv\":1}],"
            + "\"otaLaunchList\":[{\"appPkg\":\"com.example.ota\",\"appReqNum\":2}]}}}";

    @Test
    public void otaSplashHelpers() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Nothing is stored yet, so the config reads as the empty string.
        assertEquals("", AdView.getOTASplashConfig(ctx));
        assertFalse(AdView.canShowOTAsplash(ctx, "com.example.ota"));
        // written by the config service of the host (not part of this code)
        ctx.getSharedPreferences("fenvezo_poly_config", 0).edit().putString("splash_youhua_config", CONFIG).commit();

        assertEquals(CONFIG, AdView.getOTASplashConfig(ctx));
        // pkg maps to mPackageName, img to mBackImageUrl and limit_pv to mLimitPV, and isSlience 1
        // maps to mIsSilence true; an unknown package yields null.
        OtaSplashInfo info = AdView.getOTASplash(ctx, "com.example.ota");
        assertEquals("com.example.ota", info.mPackageName);
        assertEquals("http://127.0.0.1/img/1x1/ota.png", info.mBackImageUrl);
        assertEquals(2, info.mLimitPV);
        assertTrue(info.mIsSilence);
        assertEquals(OtaSplashInfo.APP_FREQUENCY_HIGH, info.mFrequencyLevel);
        assertNull(AdView.getOTASplash(ctx, "com.example.none"));
        // A package with an entry gets its time of 3, and a package without one gets -1.
        assertEquals(3, AdView.getOTAsplashTime(ctx, "com.example.ota"));
        assertEquals(-1, AdView.getOTAsplashTime(ctx, "com.example.none"));

        // the daily cap behind it: FenvezoPrefsUtilTest
        assertTrue(AdView.canShowOTAsplash(ctx, "com.example.ota"));

        // The quota starts at appReqNum 2. Each decrease returns the count left, going 2 to 1 to
        // 0, and a further decrease stays at 0.
        assertEquals(2, AdView.getNativeBannerMaxReqTimes(ctx, "com.example.ota"));
        assertEquals(1, AdView.decreaseNativeBannerMaxReqTimes(ctx, "com.example.ota"));
        assertEquals(0, AdView.decreaseNativeBannerMaxReqTimes(ctx, "com.example.ota"));
        assertEquals(0, AdView.decreaseNativeBannerMaxReqTimes(ctx, "com.example.ota"));
        assertEquals(0, AdView.getNativeBannerMaxReqTimes(ctx, "com.example.ota"));
        assertEquals(-1, AdView.getNativeBannerMaxReqTimes(ctx, "com.example.other"));
    }
}
