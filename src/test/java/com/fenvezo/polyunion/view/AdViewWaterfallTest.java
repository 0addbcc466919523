/*
 * Drives AdView splash and interstitial requests against slots whose names list their DSP entries
 * in order. It then checks the listener calls, the view tree and the route recorded by the slot's
 * last RES report. Each test waits for a final callback before it parses that route to see which
 * entries were tried and how each ended. The timeout test first fills every core thread of the own
 * platform's pool with tasks parked on a latch, and releases them in a finally block.
 */
package com.fenvezo.polyunion.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;

import com.fenvezo.JobTestSupport;
import com.fenvezo.polyunion.bean.AdSource;
import com.fenvezo.polyunion.listener.AdViewListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The DSP waterfall of AdView (on splashes, and an interstitial on the application context) and its request timeout. */
@RunWith(RobolectricTestRunner.class)
public class AdViewWaterfallTest extends JobTestSupport {
    private RelativeLayout container;

    /**
     * Replaces the shared container field on each call, so later tree() checks look at the most
     * recent splash only.
     */
    private AdView splash(String slotId, long timeoutMs, Recorder events) {
        container = container(aggregatorHost("app1"));
        AdView adView = new AdView(container.getContext(), new AdRequestConfig.Builder().slotId(slotId)
                .AdSize(AdConfig.AD_TYPE_SPLASH).splashContainer(container).requestTimeOutMillis(timeoutMs).build());
        adView.setListener(events.as(AdViewListener.class));
        return adView;
    }

    /** The route of the last RES report for the slot: each attempt as "SLOTID_RESULT(CHANNEL)". */
    private static List<String> route(String slotId) throws Exception {
        // The RES report arrives asynchronously, so the method polls until one carrying this slot
        // exists. The trailing "&" keeps a slot from also matching longer slot names that start
        // with it.
        waitFor(() -> !requests("/t/RES", "slot=" + slotId + "&").isEmpty());
        List<String> reports = requests("/t/RES", "slot=" + slotId + "&");
        String res = reports.get(reports.size() - 1);
        Matcher m = Pattern.compile("&route=(.*?)&sdksearchid").matcher(res);
        assertTrue(res, m.find());
        // Strips every "[app1_" and "]" and joins entries on "__". For example,
        // "[app1_gdt-0-s_x(34)]__[app1_toutiao-1-s_success(57)]" yields "gdt-0-s_x(34)" and
        // "toutiao-1-s_success(57)".
        return Arrays.asList(m.group(1).replaceAll("\\[app1_|]", "").replace("%20", " ").split("__"));
    }

    @Test
    public void aFailingEntryHandsTheSlotToTheNextInOrder() throws Exception {
        // Each row holds: the slot, the text expected in the view tree, the prefix of the first
        // (failing) attempt, the prefix of the serving attempt, and the parenthesised code that
        // follows its result.
        String[][] cases = {{"splash_failgdt_toutiao_baidu", "TT ad toutiao-1-", "failgdt-0-", "toutiao-1-", "(57)"},
                {"splash_failfenvezo_gdt", "GDT ad gdt-1-", "failfenvezo-0-", "gdt-1-", "(34)"}};
        for (String[] c : cases) {
            Recorder events = new Recorder();
            splash(c[0], 5000, events);
            waitFor(() -> events.calls.contains("onAdShow") || events.calls.contains("onAdFailed"));
            assertEquals("[onAdReady, onAdShow]", events.calls.toString());
            assertTrue(tree(container).contains(c[1]));
            List<String> route = route(c[0]);
            // Exactly two entries means the waterfall stopped at the first success. For instance,
            // baidu in the first slot is never tried.
            assertEquals(route.toString(), 2, route.size());
            assertTrue(route.get(0), route.get(0).startsWith(c[2]) && !route.get(0).contains("success"));
            // For the first row this expects "toutiao-1-splash_failgdt_toutiao_baidu_success(57)".
            assertEquals(c[3] + c[0] + "_success" + c[4], route.get(1));
        }
    }

    @Test
    public void aSourceThatNeedsAnActivityIsSkippedOnTheApplicationContext() throws Exception {
        for (int adSize : new int[]{AdConfig.AD_TYPE_SPLASH, AdConfig.AD_TYPE_INTERSTITIAL}) {
            container = container(aggregatorHost("app1"));
            String slot = "appcontext" + adSize + "_gdt_toutiao";
            Recorder events = new Recorder();
            // The application context is passed instead of the activity, so a source that needs an
            // activity cannot serve.
            AdView adView = new AdView(container.getContext().getApplicationContext(), new AdRequestConfig.Builder()
                    .slotId(slot).AdSize(adSize).splashContainer(container).requestTimeOutMillis(5000).build());
            adView.setListener(events.as(AdViewListener.class));
            waitFor(() -> events.calls.contains("onAdReady") || events.calls.contains("onAdFailed"));
            // Only the first callback is checked, because later calls such as onAdShow may or may
            // not follow.
            assertEquals(slot, "[onAdReady]", events.calls.subList(0, 1).toString());
            assertEquals(AdSource.TOUTIAO, adView.getAdSource());
            String first = route(slot).get(0);
            // GDT still appears as the first attempt in the route, with TOUTIAO serving after it.
            assertTrue(first, first.startsWith("gdt-0-"));
        }
    }

    @Test
    public void anEmptyListAnExhaustedListOrAFailingServerFailOnce() throws Exception {
        for (String slot : new String[]{"failsplash", "splash_failgdt_failbaidu", "splash_deadserver"}) {
            // serverDown() is opened only for the dead-server slot. A null resource in
            // try-with-resources is legal and is simply not closed.
            try (AutoCloseable down = slot.endsWith("deadserver") ? serverDown() : null) {
                Recorder events = new Recorder();
                splash(slot, 5000, events);
                waitFor(() -> events.calls.contains("onAdFailed"));
                // Advancing past the 5000 ms timeout and yielding once more gives any late second
                // failure a chance to arrive. The exact-list assertion would then catch it.
                advance(6000);
                waitFor(() -> true);
                assertEquals(slot, "[onAdFailed]", events.calls.toString());
            }
        }
    }

    @Test
    public void theRequestTimeoutStopsTheWaterfallWithOneFailure() throws Exception {
        Recorder events = new Recorder();
        // The own platform's request for the first entry waits on the own platform's pool until the
        // timeout has fallen due; its failure then ends the request instead of handing the slot to GDT.
        CountDownLatch timedOut = new CountDownLatch(1);
        // With every core thread blocked, the own platform's request for its first entry can only
        // run after the latch opens.
        for (int i = 0; i < com.fenvezo.union.AdView.MTHREADPOOL.getCorePoolSize(); i++) {
            com.fenvezo.union.AdView.MTHREADPOOL.execute(() -> {
                try {
                    timedOut.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        try {
            AdView adView = splash("splash_failfenvezo_gdt_timeout", 1000, events);
            // The 1000 ms is advanced only once the splash ad exists, so the timeout falls due
            // while its request is still queued.
            waitFor(() -> adView.splashAd != null);
            advance(1000);
        } finally {
            // Releasing the latch in finally keeps the pool's threads from staying parked if setup
            // throws.
            timedOut.countDown();
        }
        waitFor(() -> events.calls.contains("onAdFailed"));
        advance(6000);
        waitFor(() -> true);
        assertEquals("[onAdFailed]", events.calls.toString());
        assertEquals("请求超时", events.arg("onAdFailed"));
        // No GDT ad reaches the tree: the timeout ended the request rather than passing the slot
        // on.
        assertFalse(tree(container).contains("GDT"));
        List<String> route = route("splash_failfenvezo_gdt_timeout");
        assertEquals(route.toString(), 2, route.size());
        // The second route entry records the timeout outcome for the attempt that was cut off.
        assertTrue(route.get(1), route.get(1).contains("SDK_TIMEOUT"));
    }
}
