package com.fenvezo.polyunion.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvezo.JobTestSupport;
import com.fenvezo.polyunion.bean.AdSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The quota of the host's default splash source: 10 uses an hour and 30 a day. */
@RunWith(RobolectricTestRunner.class)
public class DspConfigManagerTest {
    @Test
    public void defaultSplashConfigAllowsTenAnHourAndThirtyADay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The manager is one per process; a fresh one uses this test's application.
        ReflectionHelpers.setStaticField(DspConfigManager.class, "instance", null);
        DspConfigManager manager = DspConfigManager.getInstance(context);
        AdRequestConfig config = new AdRequestConfig.Builder().slotId("splash1")
                .setDefAdSourceParam("third-app", "third-slot", AdSource.GDT).build();
        SharedPreferences saved = context.getSharedPreferences("fenvezo.sdk.defconfig", 0);
        SharedPreferences control = context.getSharedPreferences("fenvezo.sdk.defconfig.control", 0);
        // Each call leaves "{}" saved, a config without DSPs: the next call asks for the default.
        // The manager reads the wall clock: no hour may begin while the test runs.
        int[] allowed = new int[5];
        try (AutoCloseable clock = JobTestSupport.halfPastTheHour()) {
            String hour = new SimpleDateFormat("yyyyMMddHH").format(new Date());
            // Same day, hour "00", or "01" when the current hour is "00", so it always differs
            // from the current hour.
            String otherHourToday = hour.substring(0, 8) + (hour.endsWith("00") ? "01" : "00");

            // Five rounds of 12 calls: round 0 in the current hour, rounds 1 to 3 after an hour
            // change, and round 4 after a day change.
            for (int h = 0; h < allowed.length; h++) {
                if (h == 4) {
                    control.edit().putString("last_hour", "20000101" + hour.substring(8)).commit(); // a new day
                } else if (h > 0) {
                    control.edit().putString("last_hour", otherHourToday).commit(); // a new hour
                }
                // Twelve calls exceed the hourly 10, so every round runs into its cap.
                for (int i = 0; i < 12; i++) {
                    DspConfigHolder holder = manager.getConfigHolder("app1", "splash1", config);
                    if (holder != null) {
                        allowed[h]++;
                        assertEquals("third-slot", holder.requestInfo.getItems().get(0).getSlotId());
                    } else {
                        // A refused call leaves splash_status at -1.
                        assertEquals(-1, saved.getInt("splash_status", 0));
                    }
                }
            }
        }
        // 10 + 10 + 10 reaches the daily 30, so round 3 gets none. The new day in round 4 allows
        // 10 again.
        assertEquals("[10, 10, 10, 0, 10]", java.util.Arrays.toString(allowed));
    }
}
