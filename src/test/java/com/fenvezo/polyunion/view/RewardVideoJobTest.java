/*
 * Runs one reward-video request through the aggregator for each parameter row. Each row pairs a
 * slot id with the AdSource the load must settle on, or with null when every entry fails. The test
 * builds an AdView on a host activity and lets aggregatorLoad drive the load, returning early when
 * it reports false. It waits for isRewardVideoOk before showing, then drives the player to its end
 * on one of two paths. Both paths must finish with the same four callbacks in the same order.
 */
package com.fenvezo.polyunion.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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

import java.util.Arrays;
import java.util.Collection;

/**
 * A reward video through the aggregator reaches each source that the reward controller
 * handles, becomes ready, plays, rewards and closes; a failing first entry hands over to the
 * next, and an empty list or failing entries alone end in one onAdFailed.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RewardVideoJobTest extends JobTestSupport {
    /**
     * The {0} pattern names each run by its slot id. For example, reward_failtoutiao_fenvezo
     * expects FENVEZO because its failing first entry hands over.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> cases() {
        return Arrays.asList(new Object[][]{
                {"reward_gdt", AdSource.GDT}, {"reward_toutiao", AdSource.TOUTIAO}, {"reward_baidu", AdSource.BAIDU},
                {"reward_huawei", AdSource.HUAWEI}, {"reward_kuaishou", AdSource.KUAISHOU},
                {"reward_sougou", AdSource.SOUGOU}, {"reward_fenvezo", AdSource.FENVEZO},
                {"reward_failtoutiao_fenvezo", AdSource.FENVEZO},
                {"fail_reward", null}, {"reward_failkuaishou_failgdt", null}});
    }

    private final String slot;
    private final AdSource source;

    public RewardVideoJobTest(String slot, AdSource source) {
        this.slot = slot;
        this.source = source;
    }

    @Test
    public void rewardVideoPlaysRewardsAndCloses() throws Exception {
        Activity activity = aggregatorHost("app1");
        // Neither name given here appears in the four-call list that is asserted at the end.
        Recorder got = new Recorder("onVideoCached", "onVideoComplete");
        AdView ad = new AdView(activity, new AdRequestConfig.Builder().slotId(slot).AdSize(20151021)
                .widthPX(1080).heightPX(1920).addSougouAdTemplate(1).build());
        // The value source != null tells aggregatorLoad whether this row expects success. When the
        // call returns false, the test stops before any show step.
        if (!aggregatorLoad(slot, source != null, got, () -> ad.setRewardVideoListener(got.as(RewardVideoListener.class)))) {
            return;
        }
        assertEquals(source, ad.getAdSource());
        // Showing waits until the ad reports ready, so the show call never runs against an unready
        // ad.
        waitFor(ad::isRewardVideoOk);
        ad.showRewardVideoAd();
        // A null intent means the show started no activity, and the vendor branch below runs
        // instead.
        Intent player = shadowOf(activity).getNextStartedActivity();
        if (player != null) {
            // The own platform plays in its RewardVideoActivity: the video ends, the user leaves.
            ActivityController<RewardVideoActivity> c = Robolectric.buildActivity(RewardVideoActivity.class, player).setup();
            VideoView video = find(c.get().getWindow().getDecorView(), VideoView.class::isInstance);
            // Calling the completion listener directly ends playback without real media; it passes
            // null as the MediaPlayer.
            shadowOf(video).getOnCompletionListener().onCompletion(null);
            waitFor(() -> got.calls.contains("onAdReward"));
            // Running the player's lifecycle through to destroy is the exit that the awaited
            // onAdClose follows.
            c.pause().stop().destroy();
        } else {
            // Advancing the clock 5500 ms lets timed vendor playback reach its reward before the
            // wait on onAdReward.
            advance(5500);
            waitFor(() -> got.calls.contains("onAdReward"));
            // The user closes what the vendor shows: its dialog, or its view over the activity.
            Dialog dialog = ShadowDialog.getLatestDialog();
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            } else if (!got.calls.contains("onAdClose")) {
                // The last child of android.R.id.content is the view added most recently, so the
                // long click reaches the vendor's overlay. The onAdClose check skips this step
                // when the vendor has already closed.
                content.getChildAt(content.getChildCount() - 1).performLongClick();
            }
        }
        waitFor(() -> got.calls.contains("onAdClose"));
        // The list must match exactly: ready before show, reward before close, and no failure or
        // extra call.
        assertEquals("[onAdReady, onAdShow, onAdReward, onAdClose]", got.calls.toString());
    }
}
