/*
 * Runs one native-ad request per case and checks which source served it and whether the ad is
 * express. An express ad is rendered until onExpressRenderSuccess arrives, and its view is added.
 * A self-render ad must supply a title and images, and the title goes into a container. Either
 * way, the container is attached to the activity's content and registered, and the test waits for
 * onAdShow.
 */
package com.fenvezo.polyunion.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvezo.JobTestSupport;
import com.fenvezo.polyunion.bean.AdSource;
import com.fenvezo.polyunion.listener.NativeAdsListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Native ads through the aggregator reach each source (self-render, or express where the DSP
 * entry's style asks for it); express ones render, self-render ones give a title and images; both
 * report a show once registered in a window. A failing first entry hands over to the next, and an
 * empty list or a failing config server ends in one onAdFailed.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class NativeAdJobTest extends JobTestSupport {
    @Parameters(name = "{0}")
    public static Collection<Object[]> cases() {
        // Each row holds: the slot, the expected source, and whether that source's ad is express.
        // The three null-source rows are an empty list, a list whose entries all fail, and a slot
        // the config server answers with failure.
        return Arrays.asList(new Object[][]{
                {"feed_gdt", AdSource.GDT, false}, {"feed_gdtexpress", AdSource.GDT, true},
                {"feed_toutiao", AdSource.TOUTIAO, false}, {"feed_toutiaoexpress", AdSource.TOUTIAO, true},
                {"feed_baidu", AdSource.BAIDU, false}, {"feed_baiduexpress", AdSource.BAIDU, true},
                {"feed_jd", AdSource.JD, false}, {"feed_jdexpress", AdSource.JD, true},
                {"feed_kuaishou", AdSource.KUAISHOU, false}, {"feed_kuaishouexpress", AdSource.KUAISHOU, true},
                {"feed_huawei", AdSource.HUAWEI, true}, {"feed_sougou", AdSource.SOUGOU, true},
                {"feed_fenvezo", AdSource.FENVEZO, false}, {"feed_failgdt_failfenvezo_sougouexpress", AdSource.SOUGOU, true},
                {"fail_feed", null, false}, {"feed_failjd_failhuawei", null, false}, {"down_feed_gdt", null, false}});
    }

    private final String slot;
    private final AdSource source;
    private final boolean express;

    public NativeAdJobTest(String slot, AdSource source, boolean express) {
        this.slot = slot;
        this.source = source;
        this.express = express;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void nativeAdsRenderAndShow() throws Exception {
        Activity activity = aggregatorHost("app1");
        Recorder got = new Recorder();
        // Both dp and pixel sizes are given, and two ads are requested.
        NativeAd nativeAd = new NativeAd(activity, new AdRequestConfig.Builder().slotId(slot).widthDp(360).heightDp(240)
                .widthPX(720).heightPX(480).requestCount(2).addSougouAdTemplate(1).build());
        if (!aggregatorLoad(slot, source != null, got, () -> nativeAd.setListener(got.as(NativeAdsListener.class)))) {
            return;
        }
        // onAdReady delivers a list of responses, and only the first one is exercised.
        List<NativeAdsResponse> ads = (List<NativeAdsResponse>) got.arg("onAdReady");
        assertFalse(ads.isEmpty());
        NativeAdsResponse ad = ads.get(0);
        assertEquals(source, ad.getAdSource());
        assertEquals(express, ad.isExpressAd());
        // Routing the action listener into the same recorder lets render success and show be
        // awaited through one call list.
        ad.setNativeActionListener(got.as(NativeAdsResponse.NativeActionListener.class));
        NativeSelfRenderAdContainer container = new NativeSelfRenderAdContainer(activity);
        if (express) {
            ad.render();
            // Advancing 300 ms moves the clock past the delay before the express render is
            // reported.
            advance(300);
            waitFor(() -> got.calls.contains("onExpressRenderSuccess"));
            assertNotNull(ad.getExpressAdView());
            container.addView(ad.getExpressAdView());
        } else {
            assertFalse(ad.getTitle().isEmpty());
            assertFalse(ad.getImageUrls().isEmpty());
            TextView title = new TextView(activity);
            title.setText(ad.getTitle());
            container.addView(title);
        }
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        // Registration happens after the container is in the window, since the show is only
        // reported for a registered view in a window.
        ad.registerNativeClickableView(container);
        waitFor(() -> got.calls.contains("onAdShow"));
    }
}
