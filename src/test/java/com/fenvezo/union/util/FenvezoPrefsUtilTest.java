package com.fenvezo.union.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvezo.JobTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The OTA splash daily cap: limit_pv shows a day, counted in the stored config, reset on the next day. */
@RunWith(RobolectricTestRunner.class)
public class FenvezoPrefsUtilTest {
    @Test
    public void dailyPvCap() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Days begin at midnight of the wall clock: none may begin while the test runs.
        try (AutoCloseable clock = JobTestSupport.halfPastTheHour()) {
            Calendar midnight = Calendar.getInstance();
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            midnight.set(Calendar.MILLISECOND, 0);
            // A last show at local midnight is today's; a show one minute earlier was yesterday's.
            long today = midnight.getTimeInMillis();
            // {last show time, shows counted then}: the limit reached today, and reached at 23:59 yesterday
            long[][] states = {{today, 2}, {today - 60 * 1000, 2}};
            boolean[] canShow = {false, true};
            for (int i = 0; i < states.length; i++) {
                JSONArray entries = new JSONArray()
                        .put(new JSONObject().put("pkg", "p").put("limit_pv", 2).put("cur_pv", states[i][1]).put("last_pv_time", states[i][0]))
                        .put(new JSONObject().put("pkg", "q").put("limit_pv", 1));
                save(ctx, entries);
                // A true answer also counts the show.
                assertEquals("case " + i, canShow[i], FenvezoPrefsUtil.checkAndCountPv(ctx, "p"));
                JSONObject p = stored(ctx).getJSONObject(0);
                // On a new day the count restarts, so this show makes it 1. A refused show leaves
                // the count at 2.
                assertEquals("case " + i, canShow[i] ? 1 : 2, p.getInt("cur_pv"));
            }
            // a new day's shows: counted until the limit; the other package keeps its own count
            assertTrue(FenvezoPrefsUtil.checkAndCountPv(ctx, "p"));
            assertFalse(FenvezoPrefsUtil.checkAndCountPv(ctx, "p"));
            assertTrue(FenvezoPrefsUtil.checkAndCountPv(ctx, "q"));
            assertFalse(FenvezoPrefsUtil.checkAndCountPv(ctx, "q"));
            assertEquals(2, stored(ctx).getJSONObject(0).getInt("cur_pv"));
            // "q" had no cur_pv, so its count started at 0.
            assertEquals(1, stored(ctx).getJSONObject(1).getInt("cur_pv"));
        }
    }

    private static void save(Context ctx, JSONArray entries) throws Exception {
        String config = new JSONObject().put("result", new JSONObject().put("config",
                new JSONObject().put("default_splash", entries))).toString();
        // checkAndCountPv reads and writes the stored config, so the count lives in this JSON.
        ctx.getSharedPreferences("fenvezo_poly_config", 0).edit().putString("splash_youhua_config", config).commit();
    }

    private static JSONArray stored(Context ctx) throws Exception {
        return new JSONObject(ctx.getSharedPreferences("fenvezo_poly_config", 0).getString("splash_youhua_config", ""))
                .getJSONObject("result").getJSONObject("config").getJSONArray("default_splash");
    }
}
