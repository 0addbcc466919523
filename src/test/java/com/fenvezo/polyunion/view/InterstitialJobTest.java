/*
 * Runs one interstitial per case through the aggregator and checks that it becomes ready and then
 * shows. A proxy listener samples isInterstialAdOk() at the moment onAdReady fires and forwards
 * every call to the recorder. Depending on the ad size, the case shows full screen or as a popup,
 * and afterwards the ad must no longer report itself ready.
 */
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

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An interstitial through the aggregator reaches each source of the slot's DSP list, becomes
 * ready and shows (full screen or as a popup); a failing first entry hands over to the next, and
 * a failing last entry ends in one onAdFailed.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class InterstitialJobTest extends JobTestSupport {
    @Parameters(name = "{0}")
    public static Collection<Object[]> cases() {
        // Each row holds: the slot naming the DSP list, the ad size, and the source expected to
        // serve. A null source marks a case expected to fail, as in a list whose only entry fails.
        return Arrays.asList(new Object[][]{
                {"inter_gdt", 20151020, AdSource.GDT}, {"inter_toutiao", 20151022, AdSource.TOUTIAO},
                {"inter_baidu", 20151020, AdSource.BAIDU}, {"inter_huawei", 20151022, AdSource.HUAWEI},
                {"inter_jd", 20151020, AdSource.JD}, {"inter_kuaishou", 20151022, AdSource.KUAISHOU},
                {"inter_sougou", 20151020, AdSource.SOUGOU}, {"inter_fenvezo", 20151022, AdSource.FENVEZO},
                {"inter_failfenvezo_failgdt_baidu", 20151020, AdSource.BAIDU},
                {"inter_failgdt", 20151022, null}});
    }

    private final String slot;
    private final int adSize;
    private final AdSource source;

    public InterstitialJobTest(String slot, int adSize, AdSource source) {
        this.slot = slot;
        this.adSize = adSize;
        this.source = source;
    }

    @Test
    public void interstitialLoadsAndShows() throws Exception {
        Activity activity = aggregatorHost("app1");
        Recorder got = new Recorder();
        AdView ad = new AdView(activity, new AdRequestConfig.Builder().slotId(slot).AdSize(adSize)
                .widthDp(300).heightDp(250).addSougouAdTemplate(1).build());
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(ad);
        // A host asks isInterstialAdOk() inside onAdReady before it shows.
        AdViewListener recorded = got.as(AdViewListener.class);
        List<Boolean> okWhenReady = new CopyOnWriteArrayList<>();
        // The proxy records readiness inside onAdReady before forwarding, which mirrors how a host
        // would query the ad there.
        AdViewListener host = (AdViewListener) Proxy.newProxyInstance(AdViewListener.class.getClassLoader(),
                new Class<?>[]{AdViewListener.class}, (proxy, m, a) -> {
                    if (m.getName().equals("onAdReady")) {
                        okWhenReady.add(ad.isInterstialAdOk());
                    }
                    return m.invoke(recorded, a);
                });
        // source != null tells aggregatorLoad whether to expect a ready ad, and the test stops
        // wherever it returns false.
        if (!aggregatorLoad(slot, source != null, got, () -> ad.setListener(host))) {
            return;
        }
        assertEquals(source, ad.getAdSource());
        // Exactly one onAdReady must have been seen, and the ad must already have been ready when
        // it fired.
        assertEquals(Arrays.asList(true), okWhenReady);
        assertTrue(ad.isInterstialAdOk());
        // 20151020 takes the full-screen path; the other size used in the cases takes the popup
        // path.
        if (adSize == 20151020) {
            ad.showInterstialAd();
        } else {
            ad.showInterstialAdByPopup();
        }
        waitFor(() -> got.calls.contains("onAdShow"));
        // Once shown, the ad is no longer ready, so it cannot be shown a second time.
        assertFalse(ad.isInterstialAdOk());
    }
}
