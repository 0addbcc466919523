/*
 * Drives the platform's own AdView through splash, native splash, banner and interstitial sizes in
 * a Robolectric host activity. It checks both the callbacks a Recorder collects and what the
 * server receives. Each test builds an ad and waits on recorded callback names, server requests or
 * pixels. It then moves the main looper's clock with advance to reach timed steps such as the
 * splash countdown or dismissal. The first test sets the static preLoad values and switches before
 * it builds its ad, so that the ad's search request carries them.
 */
package com.fenvezo.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.fenvezo.JobTestSupport;
import com.fenvezo.union.core.InterstitialView;
import com.fenvezo.union.core.JsInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The own platform's AdView as a host app starts it, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class OwnAdViewJobTest extends JobTestSupport {
    @Test
    public void preLoadAndSwitchesReachTheNextRequest() throws Exception {
        Activity activity = host();
        // The oaid supplier, client id and channel given here are looked for in the request's
        // device ids below.
        AdView.preLoad(activity, "client7", "channel9", () -> "oaid-42");
        AdView.setAdSize("splashapk-preload", 300, 500);
        AdView.setAdCapacity("splashapk-preload", 3);
        AdView.setLogSwitch(true);
        AdView.setAllowedNetworkType(0, 1, 2, 3, 4, 5);
        // the user agent is read from the WebView settings 200 ms after preLoad
        waitFor(100, () -> activity.getSharedPreferences("fenvezo.sdk.ua", 0).contains("User-Agent"));
        Recorder listener = new Recorder();
        // A splash slot named to match the size and capacity set above, so those settings reach
        // this ad's slot.
        AdView ad = ownAdView(activity, AdSize.SplashAd, "splashapk-preload", listener);
        waitFor(() -> listener.calls.contains("onAdShow"));

        // The first recorded search request that names this slot; its JSON body is everything
        // after the first space of the recorded text.
        String request = requests("/searchone.shtml", "\"id\":\"splashapk-preload\"").get(0);
        JSONObject body = new JSONObject(request.substring(request.indexOf(' ') + 1));
        String ids = body.getJSONObject("device").getJSONArray("ids").toString();
        // The oaid arrives as type 10, the client id as 17 and the channel as 18; contains is used
        // so the order inside the array does not matter.
        assertTrue(ids, ids.contains("{\"type\":10,\"id\":\"oaid-42\"}") && ids.contains("{\"type\":17,\"id\":\"client7\"}")
                && ids.contains("{\"type\":18,\"id\":\"channel9\"}"));
        // Filled only because the wait above let the user agent be stored before the ad was built.
        assertFalse(body.getJSONObject("media").getJSONObject("browser").getString("user_agent").isEmpty());
        JSONObject slot = body.getJSONArray("adslots").getJSONObject(0);
        // Comparing the string also fixes the key order, width before height, as set by
        // setAdSize(…, 300, 500).
        assertEquals("{\"width\":300,\"height\":500}", slot.getJSONObject("size").toString());
        assertEquals(3, slot.getInt("capacity"));

        // the log switch writes the request and its answer to the SDK's log file
        File logDir = new File(activity.getFilesDir(), "fenvezo.sdk/fenvezo.ad.log/" + activity.getPackageName());
        // Polled because the log file appears some time after the request; only the first file in
        // the package's log folder is read.
        waitFor(() -> logDir.list() != null && logDir.list().length > 0
                && new String(Files.readAllBytes(new File(logDir, logDir.list()[0]).toPath()), StandardCharsets.UTF_8)
                .contains("splashapk-preload"));

        // an app ad on an allowed network type downloads at once (on another one it asks first: ApkDownloadJobTest)
        ad.getChildAt(0).performClick();
        Intent download = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("com.fenvezo.union.FenveZoService", download.getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
        // the log writer stops once all is written
        waitFor(() -> {
            // Each poll moves the clock 5 s so the writer's timed steps can run before isActive is
            // checked again.
            advance(5000);
            return !com.fenvezo.union.util.LogWriter.isActive();
        });
    }

    @Test
    public void bannerShowsTheSnippetAndClicks() throws Exception {
        Activity activity = host();
        Recorder listener = new Recorder();
        AdView ad = ownAdView(activity, AdSize.Banner, "banner-snippet", listener);
        waitFor(200, () -> listener.calls.contains("onAdShow"));
        // the rotation through the queued snippets: OwnAdRulesTest
        WebView web = (WebView) ad.getChildAt(0);
        String url = server.getBaseUrl() + "/lp/banner-snippet-0";
        // The first queued snippet, suffix -0, is handed to the page's refreshIframe as an anchor
        // to its landing page.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:refreshIframe(\"<a href='" + url + "'"));

        // the page's script reports a click on the snippet's link through the FENVEZO bridge
        ((JsInterface) shadowOf(web).getJavascriptInterface("FENVEZO"))
                .doAction(new JSONObject().put("url", url).put("extra", "{\"act\":1}").toString());
        // Recorder's text lists each call with its arguments, so this waits for a click carrying
        // the snippet's URL.
        waitFor(() -> listener.toString().contains("onAdClick [" + url + "]"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.fenvezo.union.AppActivity", page.getComponent().getClassName());
        // The landing page opens in AppActivity with the clicked URL passed as the url extra.
        assertEquals(url, page.getStringExtra("url"));
    }

    @Test
    public void splashShowsImageAndVideoWithCountdownAndSkip() throws Exception {
        Activity activity = host();
        Recorder image = new Recorder();
        AdView ad = ownAdView(activity, AdSize.SplashAd, "splash-countdown", image);
        // Waits for the impression pixel too, so the 5 s advance below starts from a counted show.
        waitFor(() -> image.calls.contains("onAdShow") && pixels("splash-countdown-0").contains("imp"));
        // Material type 1 for the image splash; the video splash below reports 3.
        assertEquals(1, ad.getSplashAdMaterialType());
        ImageView picture = (ImageView) ((ViewGroup) ad.getChildAt(0)).getChildAt(0);
        assertTrue(picture.isShown() && picture.getDrawable() != null);
        advance(5000);
        // After 5 s the image splash dismisses on its own, giving exactly three calls.
        assertEquals("[onAdReady, onAdShow, onAdDismissed]", image.calls.toString());

        Recorder video = new Recorder();
        ad = ownAdView(activity, AdSize.SplashAd, "vsplash-countdown", video);
        // the cover shows first, then the video once it is downloaded
        waitFor(() -> video.count("onAdShow") == 2);
        assertEquals(3, ad.getSplashAdMaterialType());
        // The countdown starts at 5s; after 4000 ms it reads 1s, so it drops one per second.
        assertNotNull(find(ad, v -> text(v).equals("5s")));
        View skip = (View) find(ad, v -> text(v).equals("跳过")).getParent();
        // Skip stays hidden at first and becomes visible by the time the countdown reads 1s.
        assertFalse(skip.isShown());
        advance(4000);
        assertNotNull(find(ad, v -> text(v).equals("1s")));
        assertTrue(skip.isShown());
        skip.performClick();
        // Runs the tasks posted by the skip click so onAdDismissed is recorded before the check.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("[onAdReady, onAdShow, onAdShow, onAdDismissed]", video.calls.toString());
        // Although onAdShow fired twice, for the cover and then the video, the impression reaches
        // the server once.
        waitFor(() -> server.received("/t/imp?ad=vsplash-countdown-0").size() == 1);
    }

    @Test
    public void nativeSplashShowsAndDismisses() throws Exception {
        Activity activity = host();
        Recorder listener = new Recorder();
        AdView ad = ownAdView(activity, AdSize.NativeSplashAd, "nsplash-dismiss", listener);
        ViewGroup box = (ViewGroup) ad.getParent();
        waitFor(() -> listener.calls.contains("onAdReady"));
        // onAdShow comes only after the clock has moved, here by 1500 ms.
        advance(1500);
        assertEquals("[onAdReady, onAdShow]", listener.calls.toString());
        ImageView picture = (ImageView) ((ViewGroup) ad.getChildAt(0)).getChildAt(0);
        assertTrue(picture.isShown() && picture.getDrawable() != null);
        waitFor(() -> pixels("nsplash-dismiss-0").contains("imp"));
        advance(5000);
        assertEquals("[onAdReady, onAdShow, onAdDismissed]", listener.calls.toString());
        // Dismissal removes the ad from the box it was placed in, leaving it empty.
        assertEquals(0, box.getChildCount());
    }

    @Test
    public void interstitialShowsInTheWindowAndAsPopupAndCloses() throws Exception {
        Activity activity = host();
        Recorder listener = new Recorder();
        AdView ad = new AdView(activity, AdSize.InterstitialAd, "app1", "inter-popup", null);
        ad.setListener(listener.as(AdViewListener.class));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Six rounds: show types 1 to 3, first in the activity's window and then in a popup; each
        // loads a fresh ad, as the request and onAdReady counts of 6 show.
        for (int popup = 0; popup <= 1; popup++) {
            for (int type = 1; type <= 3; type++) {
                // Counted before the show so the wait expects exactly one more onAdShow.
                int shows = listener.count("onAdShow");
                if (popup == 0) {
                    ad.showInterstialAd(type);
                } else {
                    ad.showInterstialAdByPopup(type);
                }
                waitFor(() -> listener.count("onAdShow") == shows + 1);
                PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                InterstitialView view = (InterstitialView) (popup == 0 ? decor.getChildAt(decor.getChildCount() - 1)
                        : ((ViewGroup) window.getContentView()).getChildAt(0));
                assertTrue("popup type " + type, popup == 0 || window.isShowing());
                // the show type chooses which one of the three close buttons is there
                View[] closes = {((ViewGroup) view.getChildAt(0)).getChildAt(1),
                        ((ViewGroup) view.getChildAt(1)).getChildAt(1), view.getChildAt(2)};
                for (int i = 0; i < 3; i++) {
                    // Only the close for this type is visible: type 2 shows index 1, the second
                    // child of the view's second child.
                    assertEquals("type " + type + " close " + i, i == type - 1, closes[i].getVisibility() == View.VISIBLE);
                }
                closes[type - 1].performClick();
                shadowOf(activity.getMainLooper()).idle();
                assertEquals(shows + 1, listener.count("onAdDismissed"));
                // Closing detaches the in-window view or dismisses the popup.
                assertTrue(popup == 0 ? view.getParent() == null : !window.isShowing());
            }
        }
        assertEquals(6, requests("/searchone.shtml", "\"id\":\"inter-popup\"").size());
        assertEquals(6, listener.count("onAdReady"));

        // a rotation while the popup shows lays the same ad out again in a new popup
        ad.showInterstialAdByPopup(1);
        waitFor(() -> listener.count("onAdShow") == 7);
        assertRotationShowsTheAdInANewPopup(activity);
        // The rotation relays the same ad out without reporting a dismissal, so the count stays at
        // 6.
        assertEquals(6, listener.count("onAdDismissed"));
    }
}
