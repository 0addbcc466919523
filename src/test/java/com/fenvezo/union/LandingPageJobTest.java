/*
 * Checks AppActivity as a landing page. clickOpensLandingPage clicks a native ad and builds the
 * started AppActivity once the click pixel arrives. It then loads a second page through the
 * WebViewClient and presses back twice: the first back goes back in the WebView, and the second
 * finishes the activity. deeplinkReportsAndFallsBack opens a deeplink with no app to answer it,
 * and then again with a ResolveInfo registered. The helpers find the WebView or close button and
 * send one back key press and release.
 */
package com.fenvezo.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenvezo.JobTestSupport;
import com.fenvezo.union.core.LandingPageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** A landing-page click opens AppActivity, which shows the page, goes back, reports deeplinks and closes. */
@RunWith(RobolectricTestRunner.class)
public class LandingPageJobTest extends JobTestSupport {
    @Test
    public void clickOpensLandingPage() throws Exception {
        Activity host = host();
        clickNativeAd(host, "native-lp");

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
        String url = server.getBaseUrl() + "/lp/native-lp-0";
        // The click pixel must have arrived once before the page activity is even built.
        waitFor(() -> server.received("/t/clk?ad=native-lp-0").size() == 1);

        AppActivity activity = Robolectric.buildActivity(AppActivity.class, started).setup().get();
        WebView web = webView(activity);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals(url, shadowWeb.getLastLoadedUrl());
        // a link on the page: the shadow WebView keeps no history of its own, so the test adds it
        String second = server.getBaseUrl() + "/lp/second";
        // History gets the first page, the link then goes through shouldOverrideUrlLoading, and
        // the second page is pushed. That leaves two entries, so exactly one goBack is possible.
        shadowWeb.performSuccessfulPageLoadClientCallbacks();
        shadowWeb.pushEntryToHistory(url);
        shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, second);
        shadowWeb.pushEntryToHistory(second);
        advance(0);
        // Running what was posted must leave second as the last loaded url.
        assertEquals(second, shadowWeb.getLastLoadedUrl());

        // With two history entries, the first back is consumed by goBack and the activity stays
        // open.
        assertTrue(back(activity));
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // The second back does not call goBack again and finishes the activity instead.
        back(activity);
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    /** A deeplink opens the app when one answers it (103002), else the fallback page (103001). */
    @Test
    public void deeplinkReportsAndFallsBack() throws Exception {
        String deeplink = "standin-app://open/ad-dl";
        String fallback = server.getBaseUrl() + "/lp/ad-dl";
        // extra is a JSON string of trackingObjs, each pairing an event code with a list of
        // tracking urls whose hits the server counts.
        JSONObject extra = new JSONObject().put("trackingObjs", new JSONArray()
                .put(new JSONObject().put("tracking_event", 103001).put("tracking_url",
                        new JSONArray().put(server.getBaseUrl() + "/t/dlfail?ad=ad-dl")))
                .put(new JSONObject().put("tracking_event", 103002).put("tracking_url",
                        new JSONArray().put(server.getBaseUrl() + "/t/dlok?ad=ad-dl"))));
        Intent intent = new Intent().putExtra("url", deeplink).putExtra("error_url", fallback)
                .putExtra("extra", extra.toString());

        // With no activity resolving the deeplink, the page loads error_url instead.
        AppActivity noApp = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        assertEquals(fallback, shadowOf(webView(noApp)).getLastLoadedUrl());
        waitFor(() -> server.received("/t/dlfail?ad=ad-dl").size() == 1);
        closeButton(noApp).performClick();
        assertTrue(noApp.isFinishing());

        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.deeplinked";
        app.activityInfo.name = "com.example.deeplinked.Main";
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.nonLocalizedLabel = "Deeplinked";
        // The resolve entry is keyed on the intent parsed with URI_INTENT_SCHEME, so the lookup
        // finds it only if AppActivity builds an equal intent.
        Intent view = Intent.parseUri(deeplink, Intent.URI_INTENT_SCHEME);
        shadowOf(noApp.getPackageManager()).addResolveInfoForIntent(view, app);
        AppActivity withApp = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        assertEquals(deeplink, shadowOf(withApp).getNextStartedActivity().getDataString());
        assertTrue(withApp.isFinishing());
        waitFor(() -> server.received("/t/dlok?ad=ad-dl").size() == 1);
        // Only the first activity hit dlfail; the one with an app adds no failure hit.
        assertEquals(1, server.received("/t/dlfail").size());
    }

    private static WebView webView(Activity activity) {
        return find(activity.getWindow().getDecorView(), WebView.class::isInstance);
    }

    /** The page is title bar, progress bar, web view; the close button leads the title bar. */
    private static View closeButton(Activity activity) {
        LandingPageView page = find(activity.getWindow().getDecorView(), LandingPageView.class::isInstance);
        // Both getChildAt(0) calls depend on this child order, so reordering the page's children
        // breaks this helper.
        return ((ViewGroup) page.getChildAt(0)).getChildAt(0);
    }

    private static boolean back(Activity activity) {
        // Returns whether the press was handled. The release is sent too, because Activity's
        // default back handling acts on key up, and that is what finishes the activity on the
        // second call.
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return handled;
    }
}
