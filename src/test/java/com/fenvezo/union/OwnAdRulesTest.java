/*
 * Tests own-platform rules against the shared test server. The banner test sets a capacity and
 * shows a banner. It steps the clock 30 seconds per snippet and checks that the WebView loads them
 * in order from one search request, with a second request after the last. The macro test fills an
 * AdDataHandler from hand-built material, reports impressions and handles a click with fixed
 * coordinates, then checks the filled urls. The failure test runs two failure prefixes across
 * every ad kind and checks the code each reports.
 */
package com.fenvezo.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

import com.fenvezo.JobTestSupport;
import com.fenvezo.union.core.AdDataHandler;
import com.fenvezo.union.core.ClickInfo;
import com.fenvezo.union.util.AdUtil;
import com.fenvezo.union.util.DateConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The rules the own platform's jobs rest on: the banner's snippet queue, the url macros, the server's failures. */
@RunWith(RobolectricTestRunner.class)
public class OwnAdRulesTest extends JobTestSupport {

    /** One answer fills the queue with DateConfig.limit snippets; they show in order, then the next request goes out. */
    @Test
    public void bannerQueueHoldsTheLimitAndRotatesInOrder() throws Exception {
        // The capacity is set before the AdView exists, ahead of its first request.
        AdView.setAdCapacity("banner-queue", DateConfig.limit);
        Recorder listener = new Recorder();
        AdView ad = ownAdView(host(), AdSize.Banner, "banner-queue", listener);
        waitFor(200, () -> listener.calls.contains("onAdShow"));
        // The banner's WebView is its first child, and every snippet is loaded into this one view.
        WebView web = (WebView) ad.getChildAt(0);
        // Snippet i is expected 30 s after snippet i-1, and snippet 0 is checked without
        // advancing. The trailing quote in the match keeps banner-queue-1 from matching
        // banner-queue-10.
        for (int i = 0; i < DateConfig.limit; i++) {
            if (i > 0) {
                advance(30000);
            }
            assertTrue(i + ": " + shadowOf(web).getLastLoadedUrl(),
                    shadowOf(web).getLastLoadedUrl().contains("/lp/banner-queue-" + i + "'"));
        }
        assertEquals(DateConfig.limit, listener.count("onAdShow"));
        assertEquals(DateConfig.limit, listener.count("onAdSwitch"));
        // All snippets came from a single /searchone.shtml request naming the slot.
        assertEquals(1, requests("/searchone.shtml", "\"id\":\"banner-queue\"").size());
        assertFalse(listener.toString(), listener.calls.contains("onAdFailed"));

        // One more 30 s step after the last snippet must send the second request.
        advance(30000);
        waitFor(() -> requests("/searchone.shtml", "\"id\":\"banner-queue\"").size() == 2);
    }

    /** Impression urls get the time and device macros, click monitors and the click url the click's as well. */
    @Test
    public void macrosAreFilledInTrackingAndClickUrls() throws Exception {
        Activity activity = host();
        // Fixing ANDROID_ID means __ANDROIDID__ must become a1b2c3.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        String base = server.getBaseUrl();
        JSONObject material = new JSONObject().put("id", "m1").put("interaction_type", 1)
                .put("click_url", base + "/lp/m1?dx=__DOWN_X__&ts=__TS__")
                .put("impression_log_url", new JSONArray().put(base + "/t/imp?ad=m1&ts=__TS__&s=__TS_S__&aid=__ANDROIDID__"))
                .put("click_monitor_url", new JSONArray().put(base + "/t/clk?ad=m1&dx=__DOWN_X__&dy=__DOWN_Y__"
                        + "&ux=__UP_X__&uy=__UP_Y__&rdx=__RE_DOWN_X__&rdy=__RE_DOWN_Y__&rux=__RE_UP_X__&ruy=__RE_UP_Y__"
                        + "&w=__WIDTH__&h=__HEIGHT__&cd=__CLICK_DURATION__&sd=__SHOW_DELAY__"));
        AdDataHandler ad = new AdDataHandler();
        ad.fillAdInfo(material);
        ad.reportImpressions(activity);
        // The arguments are down x/y, up x/y, width, height, click duration and show delay, in
        // that order. The expected RE values equal each coordinate times 1000 over the width or
        // height: 10*1000/200 = 50 and 40*1000/100 = 400.
        String url = AdUtil.handleAdAction(activity, ad.getClickInfo(), new ClickInfo(10, 20, 30, 40, 200, 100, 150, 1200), "slot");

        waitFor(() -> server.received("/t/imp?ad=m1").size() == 1 && server.received("/t/clk?ad=m1").size() == 1);
        // __TS__ must be 13 digits of milliseconds, and __TS_S__ must equal it in seconds, checked
        // by dividing by 1000.
        Matcher imp = Pattern.compile("/t/imp\\?ad=m1&ts=(\\d{13})&s=(\\d+)&aid=a1b2c3").matcher(server.received("/t/imp").get(0));
        assertTrue(server.received("/t/imp").get(0), imp.matches());
        assertEquals(Long.parseLong(imp.group(1)) / 1000, Long.parseLong(imp.group(2)));
        assertEquals("/t/clk?ad=m1&dx=10&dy=20&ux=30&uy=40&rdx=50&rdy=200&rux=150&ruy=400&w=200&h=100&cd=150&sd=1200",
                server.received("/t/clk").get(0));
        // The click url gets __DOWN_X__ as 10 and a 13-digit __TS__. The returned url must then
        // become the url extra of the started page.
        assertTrue(url, url.matches(Pattern.quote(base + "/lp/m1?dx=10&ts=") + "\\d{13}"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(url, page.getStringExtra("url"));
    }

    /** A slot the server answers with no ad (20001), or with a failure (40001): each kind reports the code once. */
    @Test
    public void eachKindReportsTheServersFailure() throws Exception {
        Activity activity = host();
        for (String failure : new String[]{"failnofill-", "fail-"}) {
            // fail- rows expect 40001 and "request ad failed", while failnofill- rows expect 20001
            // and "no ad returned".
            String code = failure.equals("fail-") ? "40001" : "20001";
            for (AdSize size : new AdSize[]{AdSize.Banner, AdSize.SplashAd, AdSize.NativeSplashAd, AdSize.InterstitialAd}) {
                Recorder listener = new Recorder();
                AdView ad = ownAdView(activity, size, failure + size, listener);
                // The interstitial is the one size here that is given a show call before its
                // failure is awaited.
                if (size == AdSize.InterstitialAd) {
                    ad.showInterstialAd(1);
                }
                waitFor(() -> !listener.calls.isEmpty());
                // The expected text puts two spaces after "error_code:" and wraps the message in
                // the callback's brackets.
                assertEquals(size + " " + failure, "[onAdFailed [" + (failure.equals("fail-") ? "request ad failed"
                        : "no ad returned") + ",error_code:  " + code + "]]", listener.toString());
            }
            // One recorder serves five more ad kinds, so their failures are counted and checked
            // for the code, not ordered.
            Recorder got = new Recorder();
            AdViewListener listener = got.as(AdViewListener.class);
            new AdView(activity, AdSize.NativeBanner, "app1", failure + "nbanner", null).setListener(listener);
            AdView inter = new AdView(activity, AdSize.NativeInterstial, "app1", failure + "ninter", null);
            inter.setListener(listener);
            inter.loadNativeInterstialAd();
            new AdView(activity, AdSize.VideoAd, "app1", failure + "reward", null).setRewardVideoListener(got.as(RewardVideoListener.class));
            new NativeAds(activity, "app1", failure + "native", 1).setListener(got.as(NativeAdsListener.class));
            new NativeVideoAd(activity, VideoLayoutType.Normal, "app1", failure + "video", null)
                    .setListener(got.as(NativeVideoAdListener.class));
            // Five calls are expected, one per object built above.
            waitFor(() -> got.calls.size() == 5);
            assertEquals("[onAdFailed, onAdFailed, onAdFailed, onAdFailed, onAdFailed]", got.calls.toString());
            // Splitting on "], " gives one piece per call, and each piece must name error_code and
            // this pass's code.
            for (String call : got.toString().split("], ")) {
                assertTrue(call, call.contains("error_code") && call.contains(code));
            }
            // Nine search requests are expected per prefix: four from the sizes in the loop and
            // five from the other kinds.
            assertEquals(9, requests("/searchone.shtml", "\"" + failure).size());
        }
    }
}
