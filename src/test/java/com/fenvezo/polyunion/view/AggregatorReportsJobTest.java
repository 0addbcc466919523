/*
 * Runs one splash through the aggregator and clicks it. It then checks that every REQ, RES, VIEW
 * and CLICK pixel carries the request's app id, slot id and search id. It also checks that the
 * /send events for response, show and click name the same search id, slot and DSP slot. The search
 * id read from the REQ pixel is the reference that all other reports are compared against.
 */
package com.fenvezo.polyunion.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.RelativeLayout;

import com.fenvezo.JobTestSupport;
import com.fenvezo.polyunion.listener.AdViewListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * One aggregator splash (the splash config names a GDT slot) sends its REQ, RES, VIEW and CLICK
 * pixels and its /send events to the server, all with the request's app, slot and search ids. The
 * own platform's splash leg sends no VIEW/CLICK of the aggregator (it reports through its own pixels).
 */
@RunWith(RobolectricTestRunner.class)
public class AggregatorReportsJobTest extends JobTestSupport {
    @Test
    public void reportsCarryTheRequestIds() throws Exception {
        RelativeLayout container = container(aggregatorHost("app-x3"));
        Recorder events = new Recorder("onAdSwitch", "onAdDismissed");
        new AdView(container.getContext(), new AdRequestConfig.Builder().slotId("splash_gdt_conf").AdSize(AdConfig.AD_TYPE_SPLASH)
                .splashContainer(container).build()).setListener(events.as(AdViewListener.class));
        waitFor(() -> events.calls.contains("onAdShow"));
        // The DSP slot id is built as source, entry index and aggregator slot. The rendered ad
        // shows it as text, which lets the click target be found.
        String gdtSlot = "gdt-0-splash_gdt_conf";
        // performClick returns true only if a click listener ran, so this proves the ad view is
        // clickable.
        assertTrue(find(container, v -> text(v).contains(gdtSlot)).performClick());
        assertEquals("[onAdReady, onAdShow, onAdClick]", events.calls.toString());

        for (String pixel : new String[]{"REQ", "RES", "VIEW", "CLICK"}) {
            // Polls until exactly one of each pixel has arrived; a duplicate would keep the count
            // from matching.
            waitFor(() -> server.received("/t/" + pixel + "?").size() == 1);
        }
        Uri req = Uri.parse(server.received("/t/REQ?").get(0));
        String searchId = req.getQueryParameter("sdksearchid");
        assertEquals("app-x3", req.getQueryParameter("appid"));
        assertEquals("splash_gdt_conf", req.getQueryParameter("slotid"));
        // dspslots is a JSON array, and its first object must name the GDT slot.
        assertEquals(gdtSlot, new org.json.JSONArray(req.getQueryParameter("dspslots")).getJSONObject(0).getString("slotId"));
        Uri res = Uri.parse(server.received("/t/RES?").get(0));
        // The route has a single successful entry, prefixed with the app id.
        assertEquals("[app-x3_" + gdtSlot + "_success(34)]", res.getQueryParameter("route"));
        for (String pixel : new String[]{"RES", "VIEW", "CLICK"}) {
            Uri url = Uri.parse(server.received("/t/" + pixel + "?").get(0));
            assertEquals(pixel, searchId, url.getQueryParameter("sdksearchid"));
            assertEquals(pixel, "app-x3", url.getQueryParameter("appid"));
            assertEquals(pixel, "splash_gdt_conf", url.getQueryParameter("slotid"));
        }
        assertEquals(gdtSlot, Uri.parse(server.received("/t/VIEW?").get(0)).getQueryParameter("slot"));

        List<String> sent = new ArrayList<>();
        // /send events arrive asynchronously, so the matching list is rebuilt from scratch on
        // every poll. This avoids counting the same event twice.
        waitFor(() -> {
            sent.clear();
            for (String request : server.received("/send ")) {
                JSONObject event = new JSONObject(request.substring("/send ".length()));
                JSONObject ids = event.getJSONObject("adparam");
                // Filtering by all three ids ignores events left over from other tests on the same
                // server.
                if (searchId.equals(ids.optString("searchid")) && "splash_gdt_conf".equals(ids.optString("slotid"))
                        && gdtSlot.equals(ids.optString("third_slotid"))) {
                    sent.add(event.getString("eid"));
                }
            }
            return sent.contains("AD_RESPONSE") && sent.contains("AD_SHOW") && sent.contains("AD_CLICK");
        });
    }
}
