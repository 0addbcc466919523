package com.fenvezo.polyunion.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvezo.JobTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collection;

/**
 * P2: a banner through the aggregator, once per source that BannerAdController handles. Baidu,
 * Huawei and JD have no manual refresh, so refreshBannerNow shows no second ad for them. The
 * controller is built only once the AdView is in a window.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BannerJobTest extends JobTestSupport {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> sources() {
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
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdView.initSDK(activity, new InitSDKConfig.Builder().AppId("app1").build());
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // What the window manager does on a device: the window is visible (the own banner waits for it).
        ((ViewRootImpl) root.getViewRootImpl()).dispatchAppVisibility(true);
        ViewJobs.Events events = new ViewJobs.Events();
        AdView adView = new AdView(activity, new AdRequestConfig.Builder().slotId("banner_" + source)
                .AdSize(AdConfig.AD_TYPE_BANNER).widthDp(320).heightDp(50).addSougouAdTemplate(1).build());
        adView.setListener(events);
        waitFor(() -> adView.pendingAttach);
        assertNull(adView.bannerAd);

        root.addView(adView);
        waitFor(() -> {
            advance(500);
            return events.got.contains("show") || events.got.contains("failed");
        });
        assertEquals(0, events.count("failed"));
        assertTrue(ViewJobs.tree(adView), ViewJobs.tree(adView).contains(shown));

        adView.refreshBannerNow();
        waitFor(() -> {
            advance(500);
            return events.count("show") >= showsAfterRefresh;
        });
        advance(1000);
        assertEquals(showsAfterRefresh, events.count("show"));

        View close = ViewJobs.find(adView, v -> v.hasOnClickListeners()
                && (v instanceof ImageView || ViewJobs.text(v).matches("[x×]")));
        if (close != null) {
            close.performClick();
        } else {
            // The Sogou and JD stand-ins close on a long click.
            ViewJobs.find(adView, View::hasOnLongClickListeners).performLongClick();
        }
        waitFor(() -> events.got.contains("dismissed"));
        assertEquals(0, events.count("failed"));
    }
}
