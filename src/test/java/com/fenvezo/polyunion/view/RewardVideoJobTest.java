package com.fenvezo.polyunion.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.fenvezo.JobTestSupport;
import com.fenvezo.polyunion.bean.AdSource;
import com.fenvezo.polyunion.listener.RewardVideoListener;
import com.fenvezo.union.RewardVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * P4: a reward video through the aggregator reaches each source that the reward controller
 * handles, becomes ready, plays, rewards and closes; a failing first entry hands over to the
 * next, and an empty list or a failing config server ends in one onAdFailed.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RewardVideoJobTest extends JobTestSupport {
    @Parameters(name = "{0}")
    public static Collection<Object[]> cases() {
        return Arrays.asList(new Object[][]{
                {"reward_gdt", AdSource.GDT}, {"reward_toutiao", AdSource.TOUTIAO}, {"reward_baidu", AdSource.BAIDU},
                {"reward_huawei", AdSource.HUAWEI}, {"reward_kuaishou", AdSource.KUAISHOU},
                {"reward_sougou", AdSource.SOUGOU}, {"reward_fenvezo", AdSource.FENVEZO},
                {"reward_failtoutiao_fenvezo", AdSource.FENVEZO},
                {"fail_reward", null}, {"reward_failkuaishou_failgdt", null}, {"down_reward_gdt", null}});
    }

    private final String slot;
    private final AdSource source;

    public RewardVideoJobTest(String slot, AdSource source) {
        this.slot = slot;
        this.source = source;
    }

    @Test
    public void rewardVideoPlaysRewardsAndCloses() throws Exception {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = host.get();
        AdView.initSDK(activity, new InitSDKConfig.Builder().AppId("app1").build());
        final List<String> got = new ArrayList<>();
        AdView ad = new AdView(activity, new AdRequestConfig.Builder().slotId(slot).AdSize(20151021)
                .widthPX(1080).heightPX(1920).addSougouAdTemplate(1).build());
        String server = System.getProperty("fenvezo.server");
        if (slot.startsWith("down")) {
            System.setProperty("fenvezo.server", InterstitialJobTest.deadServer());
        }
        try {
            ad.setRewardVideoListener(new RewardVideoListener() {
                public void onAdReady() { got.add("ready"); }
                public void onVideoCached() { }
                public void onAdShow() { got.add("show"); }
                public void onAdClick(String s) { got.add("click"); }
                public void onAdFailed(String s) { got.add("failed"); }
                public void onVideoComplete() { }
                public void onAdReward() { got.add("reward"); }
                public void onAdClose() { got.add("close"); }
            });
            waitFor(() -> !got.isEmpty());
        } finally {
            System.setProperty("fenvezo.server", server);
        }
        if (source == null) {
            advance(6000);
            assertEquals(Arrays.asList("failed"), got);
            return;
        }
        assertEquals(Arrays.asList("ready"), got);
        assertEquals(source, ad.getAdSource());
        assertTrue(InterstitialJobTest.requested("/strategy/frequency", slot));
        waitFor(ad::isRewardVideoOk);
        ad.showRewardVideoAd();
        Intent player = shadowOf(activity).getNextStartedActivity();
        if (player != null) {
            // The own platform plays in its RewardVideoActivity: the video ends, the user leaves.
            ActivityController<RewardVideoActivity> c = Robolectric.buildActivity(RewardVideoActivity.class, player).setup();
            shadowOf(videoView(c.get().getWindow().getDecorView())).getOnCompletionListener().onCompletion(null);
            waitFor(() -> got.contains("reward"));
            c.pause().stop().destroy();
        } else {
            advance(5500);
            waitFor(() -> got.contains("reward"));
            // The user closes what the vendor shows: its dialog, or its view over the activity.
            Dialog dialog = ShadowDialog.getLatestDialog();
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            } else if (!got.contains("close")) {
                content.getChildAt(content.getChildCount() - 1).performLongClick();
            }
        }
        waitFor(() -> got.contains("close"));
        assertEquals(Arrays.asList("ready", "show", "reward", "close"), got);
    }

    private static VideoView videoView(View v) {
        if (v instanceof VideoView) {
            return (VideoView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            VideoView found = videoView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
