package com.fenvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvezo.polyunion.view.InitSDKConfig;
import com.fenvezo.stub.StandInAdServer;
import com.fenvezo.union.AdSize;
import com.fenvezo.union.AdViewListener;
import com.fenvezo.union.FenveZoService;
import com.fenvezo.union.NativeAds;
import com.fenvezo.union.NativeAdsListener;
import com.fenvezo.union.core.NativeAdResponse;
import com.fenvezo.union.util.LogWriter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

/**
 * Base of the job tests: the stand-in ad server runs in-process and the fenvezo.server setting
 * points the SDK at it; windows are added visible, as on a device; waitFor runs the main looper
 * while real background threads work. Also what the tests share: a host Activity, a listener
 * recorder, looks into view trees and into what the server received.
 */
public abstract class JobTestSupport {
    protected static StandInAdServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInAdServer();
        // start returns the server's base address. It is set before any test builds SDK objects,
        // so they talk to this server.
        System.setProperty("fenvezo.server", server.start());
        // The window manager adds the window of a visible Activity (and its popups) as visible
        // (ADD_FLAG_APP_VISIBLE); Robolectric does so only when told, else views never see VISIBLE.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
    }

    @AfterClass
    public static void stopServer() {
        // Cleared before the server stops, so a following class starts from the defaults.
        System.clearProperty("robolectric.areWindowsMarkedVisible");
        System.clearProperty("fenvezo.server");
        server.stop();
    }

    /**
     * The own platform's global switches back to their defaults, and its loops that would hold
     * threads of its pool into later tests ended: the log writer and the activation monitor.
     */
    @After
    public void resetSdk() throws Exception {
        // Static switches outlive a test within the sandbox, so each test starts from the
        // defaults.
        com.fenvezo.union.AdView.setLogSwitch(false);
        com.fenvezo.union.AdView.setAllowedNetworkType(1);
        // This ends the activation monitor's loop so that it frees its pool thread.
        ReflectionHelpers.setStaticField(FenveZoService.class, "monitorStopped", true);
        if (LogWriter.isActive()) {
            LogWriter.getInstance(null).interrupt();
        }
        // A stopped writer may still sleep, or wait on the log queue for one more line: wake it
        // until it has left (its pool threads have this sandbox's class loader).
        within10s("the SDK's log writer did not stop", () -> {
            boolean running = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // The class loader check picks out this sandbox's threads only. The stack check
                // finds the ones still inside LogWriter code, and these are interrupted again
                // every round until none is left.
                if (t.getContextClassLoader() == LogWriter.class.getClassLoader() && Arrays.stream(t.getStackTrace())
                        .anyMatch(e -> e.getClassName().equals(LogWriter.class.getName()))) {
                    running = true;
                    t.interrupt();
                }
            }
            return !running;
        });
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        within10s("condition not met", () -> {
            // Idling every round lets tasks that background threads posted to the main thread run
            // before the check.
            shadowOf(Looper.getMainLooper()).idle();
            return condition.call();
        });
    }

    /**
     * Runs the main looper until the condition holds, moving its clock on by the step in each round
     * in which the own platform's pool has no work: its answers are handled before delayed tasks
     * fall due (the banner's rotation asks again if it finds its queue empty while an answer fills it).
     */
    public static void waitFor(long stepMillis, Callable<Boolean> condition) throws Exception {
        ThreadPoolExecutor pool = com.fenvezo.union.AdView.MTHREADPOOL;
        waitFor(() -> {
            // Equal counts mean every task submitted so far has finished. Both counts are
            // approximate while tasks run, so a round may advance early or late, and the loop just
            // runs again.
            if (pool.getTaskCount() == pool.getCompletedTaskCount()) {
                advance(stepMillis);
            }
            return condition.call();
        });
    }

    private static void within10s(String failure, Callable<Boolean> done) throws Exception {
        // This polls every 10 ms on the wall clock, not the looper clock, so time moved on by
        // advance does not count towards the 10 s.
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(failure + " within 10 s");
            }
        }
    }

    /** Rotates the host while its latest popup shows an ad: the same ad view is laid out again in a new popup. */
    public static void assertRotationShowsTheAdInANewPopup(Activity host) {
        PopupWindow before = shadowOf(host.getApplication()).getLatestPopupWindow();
        View view = ((ViewGroup) before.getContentView()).getChildAt(0);
        Configuration landscape = new Configuration(host.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The change is dispatched to the ad view itself, which reacts by laying itself out again.
        view.dispatchConfigurationChanged(landscape);
        // Idling lets the new popup be shown before the checks.
        shadowOf(host.getMainLooper()).idle();
        PopupWindow after = shadowOf(host.getApplication()).getLatestPopupWindow();
        // This compares by identity: a new popup is required, not the old one shown again.
        assertTrue(after != before && after.isShowing());
        assertEquals(view, ((ViewGroup) after.getContentView()).getChildAt(0));
    }

    /** Moves the main looper's clock on, running what falls due (countdowns, delayed callbacks). */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A host's Activity, created, started, resumed and shown. */
    public static Activity host() {
        // setup runs create, start, resume and makes the Activity visible.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A host's Activity that has initialised the aggregator with the app id, as a host app starts. */
    public static Activity aggregatorHost(String appId) {
        Activity host = host();
        com.fenvezo.polyunion.view.AdView.initSDK(host, new InitSDKConfig.Builder().AppId(appId).build());
        return host;
    }

    /** A container as the host's content view, as a host lays out an ad. */
    public static RelativeLayout container(Activity host) {
        RelativeLayout box = new RelativeLayout(host);
        host.setContentView(box);
        return box;
    }

    /** The own platform's AdView of the kind for the slot, in a container of the host, its calls recorded. */
    public static com.fenvezo.union.AdView ownAdView(Activity host, AdSize size, String slotId, Recorder calls) {
        com.fenvezo.union.AdView ad = new com.fenvezo.union.AdView(host, size, "app1", slotId, null);
        ad.setListener(calls.as(AdViewListener.class));
        container(host).addView(ad);
        return ad;
    }

    /** Loads the first of the own platform's native ads for the slot, shows its view in the host and clicks it. */
    @SuppressWarnings("unchecked")
    public static void clickNativeAd(Activity host, String slotId) throws Exception {
        Recorder loaded = new Recorder();
        new NativeAds(host, "app1", slotId, 1).setListener(loaded.as(NativeAdsListener.class));
        waitFor(() -> !loaded.calls.isEmpty());
        // The whole recording is the failure message, so an unexpected call shows its arguments.
        assertEquals(loaded.toString(), "[onAdReady]", loaded.calls.toString());
        NativeAdResponse ad = ((List<NativeAdResponse>) loaded.arg("onAdReady")).get(0);
        View view = new View(host);
        container(host).addView(view);
        ad.setAdImpression(view);
        ad.setAdClick(view);
    }

    /**
     * Runs an aggregator load of the slot (a "down" slot while the servers are down) until the first
     * call: one onAdFailed when the slot gets no ad (then nothing more), else onAdReady after the DSP
     * list was asked for the slot. Returns whether it got an ad.
     */
    public static boolean aggregatorLoad(String slot, boolean fills, Recorder got, Runnable load) throws Exception {
        // A null resource is allowed and simply not closed, so other slots keep the servers up.
        // The servers are restored before the assertions run.
        try (AutoCloseable down = slot.startsWith("down") ? serverDown() : null) {
            load.run();
            waitFor(() -> !got.calls.isEmpty());
        }
        if (!fills) {
            // Moving the clock 6 s on lets a retry or timeout that would add a second call fall
            // due before the assertion.
            advance(6000);
            assertEquals("[onAdFailed]", got.calls.toString());
            return false;
        }
        assertEquals("[onAdReady]", got.calls.toString());
        // The body names the slot in quotes, so a slot whose id merely contains this one does not
        // match.
        assertFalse(requests("/strategy/frequency", "\"" + slot + "\"").isEmpty());
        return true;
    }

    /** Records the calls of listeners, in order: the method names, and their arguments. */
    public static class Recorder {
        public final List<String> calls = new CopyOnWriteArrayList<>();
        private final List<Object[]> args = new CopyOnWriteArrayList<>();
        private final List<String> ignored;

        /** A recorder of all calls but those of the ignored methods. */
        public Recorder(String... ignored) {
            this.ignored = Arrays.asList(ignored);
        }

        /** A listener of the interface whose calls are recorded here. */
        public <T> T as(Class<T> type) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, a) -> {
                // Object methods are answered without being recorded, so printing a listener or
                // putting it in a set records nothing.
                if (m.getDeclaringClass() == Object.class) {
                    return m.getName().equals("equals") ? proxy == a[0]
                            : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
                }
                // Both lists are appended under one lock, so calls and args stay index-aligned for
                // arg and toString.
                synchronized (this) {
                    if (ignored.contains(m.getName())) {
                        return null;
                    }
                    // Methods without parameters get a null array, which is stored as empty so
                    // that lookups can index it.
                    args.add(a == null ? new Object[0] : a);
                    calls.add(m.getName());
                }
                return null;
            }));
        }

        public synchronized void clear() {
            calls.clear();
            args.clear();
        }

        public int count(String method) {
            return Collections.frequency(calls, method);
        }

        /** The first argument of the first call of the method, or null. */
        public synchronized Object arg(String method) {
            int i = calls.indexOf(method);
            // A recorded call without arguments also gives null.
            return i < 0 || args.get(i).length == 0 ? null : args.get(i)[0];
        }

        /** The calls with their arguments, e.g. "[onAdReady, onAdFailed [no ad]]". */
        @Override
        public synchronized String toString() {
            List<String> all = new ArrayList<>();
            for (int i = 0; i < calls.size(); i++) {
                all.add(calls.get(i) + (args.get(i).length == 0 ? "" : " " + Arrays.toString(args.get(i))));
            }
            return all.toString();
        }
    }

    /** A view and its descendants, in tree order. */
    public static List<View> views(View root) {
        List<View> all = new ArrayList<>(Collections.singletonList(root));
        // This recurses before moving to the next sibling, so the list is in pre-order.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            all.addAll(views(((ViewGroup) root).getChildAt(i)));
        }
        return all;
    }

    /** The first view in tree order that matches, or null. */
    @SuppressWarnings("unchecked")
    public static <V extends View> V find(View root, Predicate<View> p) {
        return (V) views(root).stream().filter(p).findFirst().orElse(null);
    }

    /** The text of a TextView, else "". */
    public static String text(View v) {
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    /** The classes and texts of a view tree, a view a line. */
    public static String tree(View root) {
        StringBuilder b = new StringBuilder();
        for (View v : views(root)) {
            b.append(v.getClass().getSimpleName()).append(v instanceof TextView ? " '" + text(v) + "'\n" : "\n");
        }
        return b.toString();
    }

    /** The requests the server got on the path (each "PATH[?QUERY][ BODY]") that contain the text. */
    public static List<String> requests(String path, String text) {
        List<String> found = new ArrayList<>();
        for (String r : server.received(path)) {
            if (r.contains(text)) {
                found.add(r);
            }
        }
        return found;
    }

    /** The events of the tracking pixels (/t/EVENT?ad=AD) the server got for an ad, in order. */
    public static List<String> pixels(String ad) {
        List<String> events = new ArrayList<>();
        for (String r : server.received("/t/")) {
            if (r.endsWith("?ad=" + ad)) {
                // substring(3) drops "/t/", e.g. "/t/click?ad=7" gives "click". The "?" in the
                // suffix keeps ad 7 from matching "?ad=17".
                events.add(r.substring(3, r.indexOf('?')));
            }
        }
        return events;
    }

    /** Until closed, the SDK's servers are down: the setting points where nothing listens. */
    public static AutoCloseable serverDown() throws IOException {
        String base = System.getProperty("fenvezo.server");
        // Port 0 picks a free port, and the socket closes at once, so connections there are
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("fenvezo.server", "http://127.0.0.1:" + socket.getLocalPort());
        }
        return () -> System.setProperty("fenvezo.server", base);
    }

    /**
     * Until closed, the default time zone sets the wall clock at half past an hour, so that code
     * that reads the clock meets no hour or day boundary for 30 minutes.
     */
    public static AutoCloseable halfPastTheHour() {
        TimeZone before = TimeZone.getDefault();
        // For example, at minute 10 the offset becomes (90 - 10) % 60 = 20, so the wall clock
        // reads 30 minutes past the hour. At minute 30 the offset is 0.
        long minute = System.currentTimeMillis() / 60000 % 60;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+00:%02d", (90 - minute) % 60)));
        return () -> TimeZone.setDefault(before);
    }
}
