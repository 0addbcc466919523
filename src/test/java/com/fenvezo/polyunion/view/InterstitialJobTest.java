package com.fenvezo.polyunion.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.fenvezo.JobTestSupport;
import com.fenvezo.polyunion.bean.AdSource;
import com.fenvezo.polyunion.listener.AdViewListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * P3: an interstitial through the aggregator reaches each source of the slot's DSP list, becomes
 * ready and shows (full screen or as a popup); a failing first entry hands over to the next, and
 * an empty list or a failing config server ends in one onAdFailed.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class InterstitialJobTest extends JobTestSupport {
    @Parameters(name = "{0}")
    public static Collection<Object[]> cases() {
        return Arrays.asList(new Object[][]{
                {"inter_gdt", 20151020, AdSource.GDT}, {"inter_toutiao", 20151022, AdSource.TOUTIAO},
                {"inter_baidu", 20151020, AdSource.BAIDU}, {"inter_huawei", 20151022, AdSource.HUAWEI},
                {"inter_jd", 20151020, AdSource.JD}, {"inter_kuaishou", 20151022, AdSource.KUAISHOU},
                {"inter_sougou", 20151020, AdSource.SOUGOU}, {"inter_fenvezo", 20151022, AdSource.FENVEZO},
                {"inter_failfenvezo_failgdt_baidu", 20151020, AdSource.BAIDU},
                {"fail_inter", 20151020, null}, {"inter_failgdt", 20151022, null}, {"down_inter_gdt", 20151020, null}});
    }

    private final String slot;
    private final int adSize;
    private final AdSource source;

    public InterstitialJobTest(String slot, int adSize, AdSource source) {
        this.slot = slot;
        this.adSize = adSize;
        this.source = source;
    }

    /** A base URL where nothing listens: the config server fails. */
    static String deadServer() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** Whether the stand-in server got a request on the path that names the slot id. */
    static boolean requested(String path, String slotId) {
        for (String request : server.received(path)) {
            if (request.contains("\"" + slotId + "\"")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void interstitialLoadsAndShows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdView.initSDK(activity, new InitSDKConfig.Builder().AppId("app1").build());
        final List<String> got = new ArrayList<>();
        AdView ad = new AdView(activity, new AdRequestConfig.Builder().slotId(slot).AdSize(adSize)
                .widthDp(300).heightDp(250).addSougouAdTemplate(1).build());
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(ad);
        String server = System.getProperty("fenvezo.server");
        if (slot.startsWith("down")) {
            System.setProperty("fenvezo.server", deadServer());
        }
        try {
            ad.setListener(new AdViewListener() {
                public void onAdReady() { got.add("ready"); }
                public void onAdShow() { got.add("show"); }
                public void onAdClick(String s) { got.add("click"); }
                public void onAdFailed(String s) { got.add("failed"); }
                public void onAdSwitch() { got.add("switch"); }
                public void onAdDismissed(String s) { got.add("dismissed"); }
            });
            waitFor(() -> !got.isEmpty());
        } finally {
            System.setProperty("fenvezo.server", server);
        }
        if (source == null) {
            advance(6000);
            assertEquals(Arrays.asList("failed"), got);
            return;
        }
        assertEquals(Arrays.asList("ready"), got);
        assertEquals(source, ad.getAdSource());
        assertTrue(requested("/strategy/frequency", slot));
        assertTrue(ad.isInterstialAdOk());
        if (adSize == 20151020) {
            ad.showInterstialAd();
        } else {
            ad.showInterstialAdByPopup();
        }
        waitFor(() -> got.contains("show"));
        assertFalse(ad.isInterstialAdOk());
    }
}
