/*
 * Runs one splash request per source through the aggregator into a RelativeLayout container and
 * follows the ad to its end. Each row pairs a source with text that the shown view tree must
 * contain. After onAdShow, the test checks that the frequency request named the slot. It then
 * clicks the ad view and advances the clock until onAdDismissed arrives. The recorder must end
 * holding exactly ready, show, click and dismissed.
 */
package com.fenvezo.polyunion.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import com.fenvezo.JobTestSupport;
import com.fenvezo.polyunion.listener.AdViewListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;

/**
 * A splash through the aggregator. The stand-in server's DSP list for "splash_SOURCE" holds that
 * one source, so each run reaches one source's leg of SplashAdController.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SplashJobTest extends JobTestSupport {
    /**
     * Runs are named by source. The kuaishou row expects "KS ad 1000", while the other rows expect
     * text built from their source and slot.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> sources() {
        return Arrays.asList(new Object[][]{{"gdt", "GDT ad gdt-0-splash_gdt"},
                {"toutiao", "TT ad toutiao-0-splash_toutiao"}, {"baidu", "baidu ad baidu-0-splash_baidu"},
                {"huawei", "huawei ad huawei-0-splash_huawei"}, {"jd", "JD ad jd-0-splash_jd"},
                {"kuaishou", "KS ad 1000"}, {"sougou", "SG ad sougou-0-splash_sougou"},
                {"fenvezo", "SplashAdView2"}});
    }

    private final String source;
    private final String shown;

    public SplashJobTest(String source, String shown) {
        this.source = source;
        this.shown = shown;
    }

    @Test
    public void splashShowsInContainerThenEnds() throws Exception {
        RelativeLayout container = container(aggregatorHost("app1"));
        Recorder events = new Recorder();
        new AdView(container.getContext(), new AdRequestConfig.Builder().slotId("splash_" + source)
                .AdSize(AdConfig.AD_TYPE_SPLASH).splashContainer(container).widthPX(320).heightPX(470)
                .addSougouAdTemplate(1).build()).setListener(events.as(AdViewListener.class));

        // Waiting on either callback lets a failed load end the wait early, so the failure shows
        // up in the assertion that follows.
        waitFor(() -> events.calls.contains("onAdShow") || events.calls.contains("onAdFailed"));
        assertEquals("[onAdReady, onAdShow]", events.calls.toString());
        // Only the first /strategy/frequency request is read, and it must carry this run's slot,
        // for example "slotId":"splash_gdt".
        assertTrue(server.received("/strategy/frequency").get(0).contains("\"slotId\":\"splash_" + source + "\""));
        // The tree text serves both as the searched string and as the failure message, so a miss
        // prints the whole view tree.
        assertTrue(tree(container), tree(container).contains(shown));

        // The first clickable view whose text does not begin with 跳过 (skip) is chosen, which keeps
        // the click off the skip control.
        View ad = find(container, v -> v.hasOnClickListeners() && !text(v).trim().startsWith("跳过"));
        assertNotNull(ad);
        ad.performClick();
        waitFor(() -> events.calls.contains("onAdClick"));

        // The 6000 ms are advanced only after the click, so dismissal must follow the click in the
        // recorded order.
        advance(6000);
        waitFor(() -> events.calls.contains("onAdDismissed"));
        assertEquals("[onAdReady, onAdShow, onAdClick, onAdDismissed]", events.calls.toString());
        assertFalse(events.calls.contains("onAdFailed"));
    }
}
