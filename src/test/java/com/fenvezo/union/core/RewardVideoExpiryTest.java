/*
 * Builds one reward video AdView per ad source and checks isVideoAdOk just before and exactly at
 * the source's expiry, moving the main looper's clock with advance. A source with limit 0 is
 * probed at 24 hours and must still be valid there.
 */
package com.fenvezo.union.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvezo.JobTestSupport;
import com.fenvezo.union.AdSize;
import com.fenvezo.union.AdView;
import com.fenvezo.union.RewardVideoListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The reward video material expires by its ad source: source 1 after 6 min, 54 after 30 min, any
 * other never. RewardVideoView is instrumented so that its clock is the main looper's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fenvezo.union.core")
public class RewardVideoExpiryTest extends JobTestSupport {
    @Test
    public void materialExpiresBySource() throws Exception {
        Activity activity = host();
        // Each row is {ad source, expiry in ms}; 0 marks a source that never expires.
        long[][] sources = {{1, 6 * 60000}, {54, 30 * 60000}, {0, 0}};
        for (long[] source : sources) {
            Recorder got = new Recorder();
            // The slot name carries the source, e.g. reward-src54, so each ad is served with that
            // source.
            AdView ad = new AdView(activity, AdSize.VideoAd, "app1", "reward-src" + source[0], null);
            ad.setRewardVideoListener(got.as(RewardVideoListener.class));
            // The clock moves on across the loop, so each check relies on expiry being counted
            // from that ad's own load.
            waitFor(() -> !got.calls.isEmpty());
            assertEquals("onAdReady", got.calls.get(0));
            // A source that never expires is probed at 24 × 3,600,000 = 86,400,000 ms.
            long limit = source[1] > 0 ? source[1] : 24 * 3600000L;
            // For source 1 this is 359,999 ms, one millisecond short of 6 minutes.
            advance(limit - 1);
            assertTrue("source " + source[0] + " just before its limit", ad.isVideoAdOk());
            advance(1);
            // At the limit sources 1 and 54 report false, while source 0 still reports true.
            assertEquals("source " + source[0] + " at its limit", source[1] == 0, ad.isVideoAdOk());
        }
    }
}
