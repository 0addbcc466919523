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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvezo.JobTestSupport;
import com.fenvezo.union.core.InterstitialView;
import com.fenvezo.union.core.JsInterface;
import com.fenvezo.union.util.LogWriter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** U0-U4: the own platform's AdView as a host app starts it, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class OwnAdViewJobTest extends JobTestSupport {

    /** Records the listener calls by name ("show", "click URL", "failed REASON", ...). */
    static class Recorder implements AdViewListener {
        final List<String> got = new ArrayList<>();

        public void onAdReady() { got.add("ready"); }
        public void onAdSwitch() { got.add("switch"); }
        public void onAdShow() { got.add("show"); }
        public void onAdClick(String url) { got.add("click " + url); }
        public void onAdFailed(String reason) { got.add("failed " + reason); }
        public void onAdDismissed() { got.add("dismissed"); }
        public void onAdSkip() { got.add("skip"); }
        public void onPlayCompleted() { got.add("completed"); }

        int count(String event) {
            int n = 0;
            for (String s : got) {
                n += s.equals(event) ? 1 : 0;
            }
            return n;
        }
    }

    /** An Activity whose window the system has shown (Robolectric does not tell the window itself). */
    static Activity shownActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        return activity;
    }

    /** The AdView in a container of the Activity, as a host lays it out. */
    static AdView adView(Activity activity, AdSize size, String slotId, Recorder listener) {
        FrameLayout box = new FrameLayout(activity);
        activity.setContentView(box);
        AdView ad = new AdView(activity, size, "app1", slotId, null);
        ad.setListener(listener);
        box.addView(ad);
        return ad;
    }

    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The bodies of the ad requests the server received for a slot. */
    static List<JSONObject> requests(String slotId) throws Exception {
        List<JSONObject> bodies = new ArrayList<>();
        for (String request : server.received("/searchone.shtml")) {
            if (request.contains("\"id\":\"" + slotId + "\"")) {
                bodies.add(new JSONObject(request.split(" ", 2)[1]));
            }
        }
        return bodies;
    }

    @After
    public void resetSwitches() {
        AdView.setLogSwitch(false);
        AdView.setAllowedNetworkType(1);
        AdView.setAutoInstall(false);
    }

    @Test
    public void u0PreLoadAndSwitchesReachTheNextRequest() throws Exception {
        Activity activity = shownActivity();
        AdView.preLoad(activity, "client7", "channel9", () -> "oaid-42");
        AdView.setAdSize("splashapk-u0", 300, 500);
        AdView.setAdCapacity("splashapk-u0", 3);
        AdView.setLogSwitch(true);
        if (LogWriter.isActive()) {
            // a writer left running by an earlier test would write into that test's files
            LogWriter.getInstance(activity).interrupt();
        }
        AdView.setAllowedNetworkType(0, 1, 2, 3, 4, 5);
        // the user agent is read from the WebView settings 200 ms after preLoad
        waitFor(() -> {
            advance(100);
            return activity.getSharedPreferences("fenvezo.sdk.ua", 0).contains("User-Agent");
        });
        Recorder listener = new Recorder();
        AdView ad = adView(activity, AdSize.SplashAd, "splashapk-u0", listener);
        waitFor(() -> listener.got.contains("show"));

        JSONObject body = requests("splashapk-u0").get(0);
        String ids = body.getJSONObject("device").getJSONArray("ids").toString();
        assertTrue(ids, ids.contains("{\"type\":10,\"id\":\"oaid-42\"}") && ids.contains("{\"type\":17,\"id\":\"client7\"}")
                && ids.contains("{\"type\":18,\"id\":\"channel9\"}"));
        assertFalse(body.getJSONObject("media").getJSONObject("browser").getString("user_agent").isEmpty());
        JSONObject slot = body.getJSONArray("adslots").getJSONObject(0);
        assertEquals("{\"width\":300,\"height\":500}", slot.getJSONObject("size").toString());
        assertEquals(3, slot.getInt("capacity"));

        // the log switch writes the request and its answer to the SDK's log file
        File logDir = new File(activity.getFilesDir(), "fenvezo.sdk/fenvezo.ad.log/" + activity.getPackageName());
        waitFor(() -> logDir.list() != null && logDir.list().length > 0
                && new String(Files.readAllBytes(new File(logDir, logDir.list()[0]).toPath()), StandardCharsets.UTF_8)
                .contains("splashapk-u0"));

        // an app ad on an allowed network type downloads at once, on another one it asks first
        ad.getChildAt(0).performClick();
        Intent download = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("com.fenvezo.union.FenveZoService", download.getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
        AdView.setAllowedNetworkType();
        ad.getChildAt(0).performClick();
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the log writer stops once all is written
        waitFor(() -> {
            advance(5000);
            return !LogWriter.isActive();
        });
    }

    @Test
    public void u1BannerShowsTheSnippetRotatesAndClicks() throws Exception {
        Activity activity = shownActivity();
        AdView.setAdCapacity("banner-u1", 2);
        Recorder listener = new Recorder();
        AdView ad = adView(activity, AdSize.Banner, "banner-u1", listener);
        waitFor(() -> {
            advance(200);
            return listener.got.contains("show");
        });
        WebView web = (WebView) ad.getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:refreshIframe(\"<a href='"
                + server.getBaseUrl() + "/lp/banner-u1-0'"));

        advance(30000);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/lp/banner-u1-1'"));
        assertEquals(2, listener.count("show"));
        assertEquals(2, listener.count("switch"));
        assertEquals(1, requests("banner-u1").size());

        // the page's script reports a click on the snippet's link through the FENVEZO bridge
        String url = server.getBaseUrl() + "/lp/banner-u1-1";
        ((JsInterface) shadowOf(web).getJavascriptInterface("FENVEZO"))
                .doAction(new JSONObject().put("url", url).put("extra", "{\"act\":1}").toString());
        waitFor(() -> listener.got.contains("click " + url));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.fenvezo.union.AppActivity", page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("url"));
    }

    @Test
    public void u2SplashShowsImageAndVideoWithCountdownAndSkip() throws Exception {
        Activity activity = shownActivity();
        Recorder image = new Recorder();
        AdView ad = adView(activity, AdSize.SplashAd, "splash-u2", image);
        waitFor(() -> image.got.contains("show") && !server.received("/t/imp?ad=splash-u2-0").isEmpty());
        assertEquals(1, ad.getSplashAdMaterialType());
        ImageView picture = (ImageView) ((ViewGroup) ad.getChildAt(0)).getChildAt(0);
        assertTrue(picture.isShown() && picture.getDrawable() != null);
        advance(5000);
        assertEquals("[ready, show, dismissed]", image.got.toString());

        Recorder video = new Recorder();
        ad = adView(activity, AdSize.SplashAd, "vsplash-u2", video);
        // the cover shows first, then the video once it is downloaded
        waitFor(() -> video.count("show") == 2);
        assertEquals(3, ad.getSplashAdMaterialType());
        assertNotNull(findText(ad, "5s"));
        View skip = (View) findText(ad, "跳过").getParent();
        assertFalse(skip.isShown());
        advance(4000);
        assertNotNull(findText(ad, "1s"));
        assertTrue(skip.isShown());
        skip.performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("[ready, show, show, dismissed]", video.got.toString());
        waitFor(() -> server.received("/t/imp?ad=vsplash-u2-0").size() == 1);
    }

    @Test
    public void u3NativeSplashShowsAndDismisses() throws Exception {
        Activity activity = shownActivity();
        Recorder listener = new Recorder();
        AdView ad = adView(activity, AdSize.NativeSplashAd, "nsplash-u3", listener);
        ViewGroup box = (ViewGroup) ad.getParent();
        waitFor(() -> listener.got.contains("ready"));
        advance(1500);
        assertEquals("[ready, show]", listener.got.toString());
        ImageView picture = (ImageView) ((ViewGroup) ad.getChildAt(0)).getChildAt(0);
        assertTrue(picture.isShown() && picture.getDrawable() != null);
        waitFor(() -> !server.received("/t/imp?ad=nsplash-u3-0").isEmpty());
        advance(5000);
        assertEquals("[ready, show, dismissed]", listener.got.toString());
        assertEquals(0, box.getChildCount());
    }

    @Test
    public void u4InterstitialShowsInTheWindowAndAsPopupAndCloses() throws Exception {
        Activity activity = shownActivity();
        Recorder listener = new Recorder();
        AdView ad = new AdView(activity, AdSize.InterstitialAd, "app1", "inter-u4", null);
        ad.setListener(listener);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int popup = 0; popup <= 1; popup++) {
            for (int type = 1; type <= 3; type++) {
                int shows = listener.count("show");
                if (popup == 0) {
                    ad.showInterstialAd(type);
                } else {
                    ad.showInterstialAdByPopup(type);
                }
                waitFor(() -> listener.count("show") == shows + 1);
                PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                InterstitialView view = (InterstitialView) (popup == 0 ? decor.getChildAt(decor.getChildCount() - 1)
                        : ((ViewGroup) window.getContentView()).getChildAt(0));
                assertTrue("popup type " + type, popup == 0 || window.isShowing());
                // the show type chooses which one of the three close buttons is there
                View[] closes = {((ViewGroup) view.getChildAt(0)).getChildAt(1),
                        ((ViewGroup) view.getChildAt(1)).getChildAt(1), view.getChildAt(2)};
                for (int i = 0; i < 3; i++) {
                    assertEquals("type " + type + " close " + i, i == type - 1, closes[i].getVisibility() == View.VISIBLE);
                }
                closes[type - 1].performClick();
                shadowOf(activity.getMainLooper()).idle();
                assertEquals(shows + 1, listener.count("dismissed"));
                assertTrue(popup == 0 ? view.getParent() == null : !window.isShowing());
            }
        }
        assertEquals(6, requests("inter-u4").size());
        assertEquals(6, listener.count("ready"));
    }

    /** A slot the server answers with no ad, or with a failure: each kind reports the code's message. */
    @Test
    public void u1ToU4ReportTheServersFailure() throws Exception {
        Activity activity = shownActivity();
        AdSize[] sizes = {AdSize.Banner, AdSize.SplashAd, AdSize.NativeSplashAd, AdSize.InterstitialAd};
        for (AdSize size : sizes) {
            for (String slot : new String[]{"failnofill-" + size, "fail-" + size}) {
                Recorder listener = new Recorder();
                AdView ad = adView(activity, size, slot, listener);
                if (size == AdSize.InterstitialAd) {
                    ad.showInterstialAd(1);
                }
                waitFor(() -> !listener.got.isEmpty());
                assertEquals(size + " " + slot, slot.startsWith("failnofill")
                        ? "[failed no ad returned,error_code:  20001]"
                        : "[failed request ad failed,error_code:  40001]", listener.got.toString());
            }
        }
    }
}
