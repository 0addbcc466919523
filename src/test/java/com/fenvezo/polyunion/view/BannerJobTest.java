package com.fenvezo.polyunion.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvezo.JobTestSupport;
import com.fenvezo.polyunion.listener.AdViewListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;

/**
 * A banner through the aggregator, once per source that BannerAdController handles. Baidu,
 * Huawei and JD have no manual refresh, so refreshBannerNow shows no second ad for them. The
 * controller is built only once the AdView is in a window.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BannerJobTest extends JobTestSupport {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> sources() {
        // For each source: text that the shown ad contains, and the onAdShow count after
        // refreshBannerNow (1 where there is no manual refresh).
        return Arrays.asList(new Object[][]{{"gdt", "GDT ad gdt-0-banner_gdt", 2},
                {"toutiao", "TT ad toutiao-0-banner_toutiao", 2}, {"baidu", "baidu ad baidu-0-banner_baidu", 1},
                {"huawei", "huawei ad huawei-0-banner_huawei", 1}, {"jd", "JD ad jd-0-banner_jd", 1},
                {"sougou", "SG ad sougou-0-banner_sougou", 2}, {"fenvezo", "AdWebView", 2},
                // the own platform fails on its worker thread; GDT, next in the list, serves
                {"failfenvezo_gdt", "GDT ad gdt-1-banner_failfenvezo_gdt", 2}});
    }

    private final String source;
    private final String shown;
    private final int showsAfterRefresh;

    public BannerJobTest(String source, String shown, int showsAfterRefresh) {
        this.source = source;
        this.shown = shown;
        this.showsAfterRefresh = showsAfterRefresh;
    }

    @Test
    public void bannerShowsOnceAttachedRefreshesAndCloses() throws Exception {
        RelativeLayout root = container(aggregatorHost("app1"));
        Recorder events = new Recorder();
        AdView adView = new AdView(root.getContext(), new AdRequestConfig.Builder().slotId("banner_" + source)
                .AdSize(AdConfig.AD_TYPE_BANNER).widthDp(320).heightDp(50).addSougouAdTemplate(1).build());
        adView.setListener(events.as(AdViewListener.class));
        // The AdView waits for a window, and no controller may exist before it is attached.
        waitFor(() -> adView.pendingAttach);
        assertNull(adView.bannerAd);

        // Attaching is what builds the controller and starts the banner.
        root.addView(adView);
        waitFor(500, () -> events.calls.contains("onAdShow") || events.calls.contains("onAdFailed"));
        assertEquals(0, events.count("onAdFailed"));
        assertTrue(events.calls.toString(), events.calls.contains("onAdReady"));
        assertTrue(tree(adView), tree(adView).contains(shown));

        adView.refreshBannerNow();
        waitFor(500, () -> events.count("onAdShow") >= showsAfterRefresh);
        // The clock moves on before the exact count is checked, so a late extra show also fails
        // the test.
        advance(1000);
        assertEquals(showsAfterRefresh, events.count("onAdShow"));

        // A close control is a clickable ImageView or a text reading "x" or "×".
        View close = find(adView, v -> v.hasOnClickListeners() && (v instanceof ImageView || text(v).trim().matches("[x×]")));
        if (close != null) {
            close.performClick();
        } else {
            // The Sogou and JD stand-ins close on a long click.
            find(adView, View::hasOnLongClickListeners).performLongClick();
        }
        waitFor(() -> events.calls.contains("onAdDismissed"));
        // Closing must not report a failure either.
        assertEquals(0, events.count("onAdFailed"));
    }
}
