package com.fenvezo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvezo.stub.StandInAdServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Base of the job tests: the stand-in ad server runs in-process and the fenvezo.server setting
 * points the SDK at it; waitFor runs the main looper while real background threads work.
 */
public abstract class JobTestSupport {
    protected static StandInAdServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInAdServer();
        System.setProperty("fenvezo.server", server.start());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("fenvezo.server");
        server.stop();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            Thread.sleep(10);
        }
    }

    /** Moves the main looper's clock on, running what falls due (countdowns, delayed callbacks). */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
