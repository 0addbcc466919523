package com.fenvezo.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvezo.JobTestSupport;
import com.fenvezo.union.core.NativeAdResponse;
import com.fenvezo.union.core.VideoPlayerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** U5-U9 and C4: the own platform's ad kinds, started as a host app starts them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OwnAdJobsTest extends JobTestSupport {

    /** Windows of set-up Activities count as shown, so views get onWindowVisibilityChanged(VISIBLE). */
    @BeforeClass
    public static void windowsVisible() {
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
    }

    @AfterClass
    public static void windowsDefault() {
        System.clearProperty("robolectric.areWindowsMarkedVisible");
    }

    /** A listener of the given interface that records each call as "method [args]". */
    public static <T> T recorder(Class<T> type, final List<String> got) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == args[0]
                        : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            got.add(m.getName() + (args == null ? "" : " " + Arrays.toString(args)));
            return null;
        }));
    }

    /** The events of the tracking pixels (/t/EVENT?ad=AD) the server got for an ad. */
    static List<String> pixels(String ad) {
        List<String> events = new ArrayList<>();
        for (String r : server.received("/t/")) {
            if (r.endsWith("?ad=" + ad)) {
                events.add(r.substring(3, r.indexOf('?')));
            }
        }
        return events;
    }

    static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static VideoPlayerView player(View v) {
        if (v instanceof VideoPlayerView) {
            return (VideoPlayerView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            VideoPlayerView p = player(((ViewGroup) v).getChildAt(i));
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A container in the host's content view, as a host lays out an ad. */
    static FrameLayout container(Activity host) {
        FrameLayout box = new FrameLayout(host);
        host.setContentView(box);
        return box;
    }

    @Test
    public void nativeInterstitialShowsEachStyle() throws Exception {
        Activity activity = host();
        List<String> got = new CopyOnWriteArrayList<>();
        AdView ad = new AdView(activity, AdSize.NativeInterstial, "app1", "inter1", null);
        ad.setListener(recorder(AdViewListener.class, got));
        ad.loadNativeInterstialAd();
        waitFor(() -> got.contains("onAdReady"));
        for (int style = AdView.NATIVEINTERSTIALAD_TYPE_ONLYPICTURE1; style <= AdView.NATIVEINTERSTIALAD_TYPE_BANNER; style++) {
            got.clear();
            // After a close the ad is dropped, so each style loads a fresh one and shows it once loaded.
            ad.showNativeInterstialAd(style);
            waitFor(() -> got.contains("onAdShow"));
            PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
            assertTrue("style " + style, popup.isShowing());
            ad.closePopAds();
            assertFalse(popup.isShowing());
            assertTrue("style " + style + " " + got, got.contains("onAdDismissed"));
        }
        waitFor(() -> pixels("inter1-0").size() == 10);
    }

    @Test
    public void nativeBannerShowsAndSendsImpression() throws Exception {
        Activity activity = host();
        List<String> got = new CopyOnWriteArrayList<>();
        AdView ad = new AdView(activity, AdSize.NativeBanner, "app1", "nbanner1", null);
        ad.setListener(recorder(AdViewListener.class, got));
        ViewGroup banner = ad.getBannerTotalView();
        container(activity).addView(banner);
        waitFor(() -> got.contains("onAdReady"));
        // The banner renders 200 ms after its window shows.
        advance(300);
        waitFor(() -> got.contains("onAdShow"));
        assertTrue(hasText(banner, "native ad nbanner1-0"));
        waitFor(() -> pixels("nbanner1-0").contains("imp"));
    }

    @Test
    public void rewardVideoPlaysInEitherActivity() throws Exception {
        for (int orientation = 0; orientation < 2; orientation++) {
            String slot = "reward" + orientation;
            Activity activity = host();
            List<String> got = new CopyOnWriteArrayList<>();
            AdView ad = new AdView(activity, AdSize.VideoAd, "app1", slot, null);
            ad.setRewardVideoListener(recorder(RewardVideoListener.class, got));
            ad.setRewardVideoOrientation(orientation);
            waitFor(() -> got.contains("onAdReady"));
            assertTrue(ad.isVideoAdOk());
            assertEquals(1, server.received("/video/" + slot + "-0.mp4").size());

            ad.showVideoAd();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            Class<? extends Activity> screen = orientation == 0 ? RewardVideoActivity.class : LandscapeRewardVideoActivity.class;
            assertEquals(screen.getName(), intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            View decor = controller.get().getWindow().getDecorView();
            assertTrue(got.contains("onAdShow"));

            // The media framework's part: the player prepares, renders its first frame, plays 5 s and completes.
            ShadowVideoView video = shadowOf(player(decor));
            video.setDuration(5000);
            MediaPlayer mp = new MediaPlayer();
            video.getOnPreparedListener().onPrepared(mp);
            shadowOf(mp).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            advance(200);
            assertTrue(hasText(decor, "5秒"));
            advance(5100);
            assertTrue(hasText(decor, "0秒"));
            video.getOnCompletionListener().onCompletion(mp);
            advance(1000);
            assertTrue(got.contains("onPlayCompleted"));
            assertNull(player(decor));
            assertTrue(hasText(decor, "End card"));

            controller.pause().stop().destroy();
            assertTrue(got.contains("onAdDismiss"));
            waitFor(() -> pixels(slot + "-0").containsAll(Arrays.asList("imp", "vstart", "q50", "vend", "reward")));
        }
    }

    @Test
    public void nativeAdsReportImpressionAndClick() throws Exception {
        Activity activity = host();
        List<NativeAdResponse> ads = new CopyOnWriteArrayList<>();
        new NativeAds(activity, "app1", "native1", 1).setListener(new NativeAdsListener() {
            @Override
            public void onAdReady(ArrayList<NativeAdResponse> responses) {
                ads.addAll(responses);
            }

            @Override
            public void onAdFailed(String reason) {
                throw new AssertionError(reason);
            }
        });
        waitFor(() -> !ads.isEmpty());
        NativeAdResponse ad = ads.get(0);
        View view = new View(activity);
        container(activity).addView(view);
        ad.setAdImpression(view);
        ad.setAdClick(view);
        waitFor(() -> pixels("native1-0").containsAll(Arrays.asList("imp", "clk")));
        Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), landing.getComponent().getClassName());
        assertTrue(landing.getStringExtra("url").endsWith("/lp/native1-0"));
    }

    @Test
    public void nativeVideoPlaysAndReportsStartAndComplete() throws Exception {
        Activity activity = host();
        List<NativeVideoResponse> ads = new CopyOnWriteArrayList<>();
        NativeVideoAd videoAd = new NativeVideoAd(activity, VideoLayoutType.Normal, "app1", "video1", null);
        videoAd.setAutoPlay(true);
        videoAd.setListener(new NativeVideoAdListener() {
            @Override
            public void onAdReady(ArrayList<NativeVideoResponse> responses) {
                ads.addAll(responses);
            }

            @Override
            public void onAdFailed(String reason) {
                throw new AssertionError(reason);
            }
        });
        waitFor(() -> !ads.isEmpty());
        NativeVideoResponse ad = ads.get(0);
        List<String> actions = new CopyOnWriteArrayList<>();
        ad.setNativeVideoActionListener(recorder(NativeVideoActionListener.class, actions));
        ad.prepareVideoSource();
        waitFor(() -> actions.contains("onVideoSourceSuccess"));

        // The media framework's part: the file plays 5 s; the texture gets its surface.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        NativeVideoView view = new NativeVideoView(activity);
        container(activity).addView(view, new FrameLayout.LayoutParams(640, 360));
        List<String> played = new CopyOnWriteArrayList<>();
        view.setVideoSource(ad, recorder(VideoPlayListener.class, played));
        TextureView texture = (TextureView) view.getChildAt(0);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        advance(200);
        assertTrue(actions.contains("onVideoReadyPlay"));
        players.get(0).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        advance(5000);
        assertEquals(Arrays.asList("onVideoPlayStart", "onVideoPlayEnd"), played);
        assertTrue(actions.contains("onVideoPlayComplete"));
        waitFor(() -> pixels("video1-0").containsAll(Arrays.asList("vstart", "vend", "vview")));
    }

    /** Each kind once with a slot that the server answers with success and no ads (error_code 20001). */
    @Test
    public void noFillReportsTheErrorCode() throws Exception {
        Activity activity = host();
        List<String> got = new CopyOnWriteArrayList<>();
        AdViewListener listener = recorder(AdViewListener.class, got);
        new AdView(activity, AdSize.NativeBanner, "app1", "failnofill-nbanner", null).setListener(listener);
        AdView inter = new AdView(activity, AdSize.NativeInterstial, "app1", "failnofill-inter", null);
        inter.setListener(listener);
        inter.loadNativeInterstialAd();
        new AdView(activity, AdSize.VideoAd, "app1", "failnofill-reward", null)
                .setRewardVideoListener(recorder(RewardVideoListener.class, got));
        new NativeAds(activity, "app1", "failnofill-native", 1).setListener(recorder(NativeAdsListener.class, got));
        new NativeVideoAd(activity, VideoLayoutType.Normal, "app1", "failnofill-video", null)
                .setListener(recorder(NativeVideoAdListener.class, got));
        waitFor(() -> got.size() == 5);
        for (String call : got) {
            assertTrue(call, call.startsWith("onAdFailed [") && call.contains("error_code") && call.contains("20001"));
        }
        assertEquals(5, server.received("/searchone.shtml").stream().filter(r -> r.contains("failnofill-")).count());
    }
}
