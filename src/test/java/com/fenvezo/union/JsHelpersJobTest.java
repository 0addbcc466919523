/*
 * Exercises the static AdView helpers that an H5 page calls, in one test against the application
 * context. It stores JS slot ids per ad size and reads them back from the fenvezo_poly_config
 * preferences. It checks the request and check JSON built for another DSP and reads device info.
 * Finally it writes a request and response to the log file and parses the record back.
 */
package com.fenvezo.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvezo.JobTestSupport;
import com.fenvezo.union.util.ApkCache;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** What an H5 ad page asks of the SDK: its slot ids, request parameters, device info, and its log. */
@RunWith(RobolectricTestRunner.class)
public class JsHelpersJobTest extends JobTestSupport {
    @Test
    public void jsHelpers() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AdView.preLoad(ctx);
        Map<Integer, String> banners = new HashMap<>();
        banners.put(1, "js-banner-1");
        banners.put(2, "js-banner-2");
        // Two calls with different app ids are made. The stored fenvezo_jsappid keeps the later
        // one, js-app2, while the banner and splash maps sit side by side under separate keys.
        AdView.setJsAdId(AdSize.Banner, "js-app", banners);
        Map<Integer, String> splashes = new HashMap<>();
        splashes.put(1, "js-splash-1");
        AdView.setJsAdId(AdSize.SplashAd, "js-app2", splashes);
        SharedPreferences prefs = ctx.getSharedPreferences("fenvezo_poly_config", 0);
        assertEquals("js-app2", prefs.getString("fenvezo_jsappid", ""));
        // The stored value is a JSON object whose values are themselves JSON strings, so each map
        // is parsed twice. Its keys are the Integer keys as strings, for example "2".
        JSONObject slots = new JSONObject(prefs.getString("fenvezo_jsslotid", ""));
        assertEquals("js-banner-2", new JSONObject(slots.getString("fenvezo_jsslotid_banner")).getString("2"));
        assertEquals("js-splash-1", new JSONObject(slots.getString("fenvezo_jsslotid_splash")).getString("1"));

        // argument order as the aggregator passes them: app id, slot id, real package
        JSONObject params = new JSONObject(AdView.getOtherDspReqparams(ctx, "js-app", "js-native", "com.example.real"));
        assertEquals("js-native", params.getJSONArray("adslots").getJSONObject(0).getString("id"));
        // The package name reported is the context's own package, not the com.example.real
        // argument.
        assertEquals(ctx.getPackageName(), params.getJSONObject("media").getJSONObject("app").getString("package_name"));
        // Of the media object, only appId, slotId and sdkSourceId are checked; 34 must come back
        // unchanged.
        JSONObject check = new JSONObject(AdView.getOtherSDKCheckJson(ctx, "js-app", "js-native", 34, "bd-app")).getJSONObject("media");
        assertEquals("js-app", check.getString("appId"));
        assertEquals("js-native", check.getString("slotId"));
        assertEquals(34, check.getInt("sdkSourceId"));
        JSONObject device = AdView.getDeviceInfo(ctx);
        assertEquals(1, device.getInt("os_type"));
        assertTrue(device.has("screen_width") && device.has("network"));

        // Logging is switched on before the write that the test then waits for.
        AdView.setLogSwitch(true);
        // The response holds a newline and is URL-encoded before the call. The record's response
        // json later parses back to the same ads.
        String response = "{\"ads\":[{\"id\":\"js-1\",\n\"title\":\"H5 ad\"}]}";
        AdView.writeJsLog(ctx, "{\"slot\":\"js-native\"}", URLEncoder.encode(response, "UTF-8"));
        File log = ApkCache.createReqResFile(ctx);
        // The file is polled until it holds the title, and then its whole trimmed content must
        // parse as one JSON record.
        waitFor(() -> new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("H5 ad"));
        JSONObject record = new JSONObject(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).trim());
        assertEquals("JS广告", record.getString("type"));
        assertEquals("{\"slot\":\"js-native\"}", record.getString("request json"));
        assertEquals("js-1", record.getJSONObject("response json").getJSONArray("ads").getJSONObject(0).getString("id"));
    }
}
