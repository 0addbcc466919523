package com.fenvezo.polyunion.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvezo.JobTestSupport;
import com.fenvezo.polyunion.listener.NativeInterstialAdListener;
import com.fenvezo.polyunion.util.NativeInterstialAdType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashSet;
import java.util.Set;

/**
 * A native interstitial loads through the aggregator; showAd opens the popup of the chosen
 * NativeInterstialAdType for a self-render ad (own platform or GDT, their images downloaded from
 * the stand-in server), the simple popup around the express view for an express ad (Huawei);
 * closeAd dismisses it.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeInterstialAdJobTest extends JobTestSupport {
    @Test
    public void showAdOpensThePopupOfTheChosenType() throws Exception {
        Activity activity = aggregatorHost("app1");
        // The shadow window manager lists the windows added, so each popup can be counted and
        // read.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        Set<String> layouts = new HashSet<>();
        // Every type is shown with the own platform's ad. TYPE1 is also shown with a GDT
        // self-render ad and a Huawei express ad.
        for (NativeInterstialAdType type : NativeInterstialAdType.values()) {
            // Besides the own platform, once: a vendor's self-render ad and an express ad.
            for (String slot : type != NativeInterstialAdType.TYPE1 ? new String[]{"ni_fenvezo"}
                    : new String[]{"ni_fenvezo", "ni_gdt", "ni_huawei"}) {
                Recorder got = new Recorder();
                NativeInterstialAd ad = new NativeInterstialAd(activity, new AdRequestConfig.Builder().slotId(slot)
                        .widthDp(300).heightDp(200).widthPX(600).heightPX(400).setNativeInterstialAdShowType(type)
                        .otaRealPkg("com.host.real").build());
                ad.setListener(got.as(NativeInterstialAdListener.class));
                // The express render is reported 200 ms after render(): the clock moves on meanwhile.
                waitFor(50, () -> !got.calls.isEmpty());
                assertEquals("[onAdReady]", got.calls.toString());
                // The DSP request carries the host's real package, as NativeAd's and AdView's do.
                assertTrue(requests("/strategy/frequency", "\"" + slot + "\"").get(0).contains("\"os_realPkg\":\"com.host.real\""));
                // The popup adds one window, found at the index of the previous count.
                int before = windows.getViews().size();
                ad.showAd();
                waitFor(() -> got.calls.contains("onAdShow"));
                assertEquals(before + 1, windows.getViews().size());
                String layout = layout(windows.getViews().get(before));
                // Only own-platform layouts are collected, one per type, so the count at the end
                // compares like with like.
                if (slot.equals("ni_fenvezo")) {
                    layouts.add(layout);
                } else if (slot.equals("ni_huawei")) {
                    // The Huawei ad's express view sits inside the simple popup.
                    assertTrue(layout, layout.contains("[huawei ad huawei-0-ni_huawei]"));
                }
                ad.closeAd();
                // closeAd removes the popup's window again.
                assertEquals(before, windows.getViews().size());
                assertEquals("[onAdReady, onAdShow, onAdDismissed]", got.calls.toString());
            }
        }
        // Each type has a layout of its own.
        assertEquals(NativeInterstialAdType.values().length, layouts.size());
    }

    /** The popup's texts and images in tree order, e.g. "I[title]II". */
    private static String layout(View popup) {
        // Views that are neither text nor image add nothing, so layout containers do not change
        // the result.
        StringBuilder s = new StringBuilder();
        for (View v : views(popup)) {
            s.append(v instanceof TextView ? "[" + text(v) + "]" : v instanceof ImageView ? "I" : "");
        }
        return s.toString();
    }
}
