package com.fenvezo.polyunion.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.fenvezo.JobTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The DSP waterfall of AdView (on splashes) and its request timeout. */
@RunWith(RobolectricTestRunner.class)
public class AdViewWaterfallTest extends JobTestSupport {
    private Activity activity;
    private RelativeLayout container;

    private AdView splash(String slotId, long timeoutMs, ViewJobs.Events events) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdView.initSDK(activity, new InitSDKConfig.Builder().AppId("app1").build());
        container = new RelativeLayout(activity);
        activity.setContentView(container);
        AdView adView = new AdView(activity, new AdRequestConfig.Builder().slotId(slotId)
                .AdSize(AdConfig.AD_TYPE_SPLASH).splashContainer(container).requestTimeOutMillis(timeoutMs).build());
        adView.setListener(events);
        return adView;
    }

    /** The route of the last RES report for the slot: each attempt as "SLOTID_RESULT(CHANNEL)". */
    private static List<String> route(String slotId) throws Exception {
        waitFor(() -> server.received("/t/RES").stream().anyMatch(r -> r.contains("slot=" + slotId + "&")));
        String res = "";
        for (String r : server.received("/t/RES")) {
            res = r.contains("slot=" + slotId + "&") ? r : res;
        }
        Matcher m = Pattern.compile("&route=(.*?)&sdksearchid").matcher(res);
        assertTrue(res, m.find());
        return Arrays.asList(m.group(1).replaceAll("\\[app1_|]", "").replace("%20", " ").split("__"));
    }

    @Test
    public void aFailingEntryHandsTheSlotToTheNextInOrder() throws Exception {
        String[][] cases = {{"splash_failgdt_toutiao_baidu", "TT ad toutiao-1-", "failgdt-0-", "toutiao-1-", "(57)"},
                {"splash_failfenvezo_gdt", "GDT ad gdt-1-", "failfenvezo-0-", "gdt-1-", "(34)"}};
        for (String[] c : cases) {
            ViewJobs.Events events = new ViewJobs.Events();
            splash(c[0], 5000, events);
            waitFor(() -> events.got.contains("show") || events.got.contains("failed"));
            assertEquals(Arrays.asList("ready", "show"), events.got);
            assertTrue(ViewJobs.tree(container).contains(c[1]));
            List<String> route = route(c[0]);
            assertEquals(route.toString(), 2, route.size());
            assertTrue(route.get(0), route.get(0).startsWith(c[2]) && !route.get(0).contains("success"));
            assertEquals(c[3] + c[0] + "_success" + c[4], route.get(1));
        }
    }

    @Test
    public void anEmptyListAnExhaustedListOrAFailingServerFailOnce() throws Exception {
        int deadPort;
        try (ServerSocket s = new ServerSocket(0)) {
            deadPort = s.getLocalPort();
        }
        for (String slot : new String[]{"failsplash", "splash_failgdt_failbaidu", "splash_deadserver"}) {
            String base = System.getProperty("fenvezo.server");
            if (slot.endsWith("deadserver")) {
                System.setProperty("fenvezo.server", "http://127.0.0.1:" + deadPort);
            }
            try {
                ViewJobs.Events events = new ViewJobs.Events();
                splash(slot, 5000, events);
                waitFor(() -> events.got.contains("failed"));
                advance(6000);
                waitFor(() -> true);
                assertEquals(slot, Arrays.asList("failed"), events.got);
            } finally {
                System.setProperty("fenvezo.server", base);
            }
        }
    }

    @Test
    public void theRequestTimeoutStopsTheWaterfallWithOneFailure() throws Exception {
        ViewJobs.Events events = new ViewJobs.Events();
        // The own platform's request for the first entry is on the network when the timeout falls due;
        // its failure then ends the request instead of handing the slot to GDT.
        AdView adView = splash("splash_failfenvezo_gdt_timeout", 1000, events);
        waitFor(() -> adView.splashAd != null);
        advance(1000);
        waitFor(() -> events.got.contains("failed"));
        advance(6000);
        waitFor(() -> true);
        assertEquals(Arrays.asList("failed"), events.got);
        assertEquals("请求超时", events.failures.get(0));
        assertFalse(ViewJobs.tree(container).contains("GDT"));
        List<String> route = route("splash_failfenvezo_gdt_timeout");
        assertEquals(route.toString(), 2, route.size());
        assertTrue(route.get(1), route.get(1).contains("SDK_TIMEOUT"));
    }
}
