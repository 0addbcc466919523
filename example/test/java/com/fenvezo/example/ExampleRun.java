package com.fenvezo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.fenvezo.stub.StandInAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the example screen under Robolectric (the host here) with the stand-in ad server from
 * stubs/, which the fenvezo.server setting points the SDK at, and lets its ads play: splash,
 * banner, then the three buttons. The example prints each callback it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        StandInAdServer server = new StandInAdServer();
        System.setProperty("fenvezo.server", server.start());
        try {
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            play(8000);
            activity.interstitialButton.performClick();
            play(3000);
            closeLatestDialog();
            activity.rewardButton.performClick();
            play(8000);
            closeLatestDialog();
            activity.nativeButton.performClick();
            play(3000);
        } finally {
            // Cleared in finally, so that later tests in the same JVM do not reach the stopped
            // server.
            System.clearProperty("fenvezo.server");
            server.stop();
        }
    }

    /** The user closes the ad on screen. */
    private static void closeLatestDialog() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // There may be no dialog, or one already closed. Then only the looper runs on.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        play(500);
    }

    /** Runs the main looper for a while of real time, moving its clock on as it goes. */
    private static void play(long millis) throws InterruptedException {
        // Each step moves the looper clock 100 ms but sleeps only 20 ms of real time. That gives
        // background threads time to answer. For example, 8000 ms is 80 steps, about 1.6 s of real
        // waiting.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
