/*
 * Drives each ad kind of the platform end to end under Robolectric. A test creates the ad object
 * in a host activity, records listener callbacks through a Recorder proxy, and polls with waitFor
 * until an expected callback name appears. Timed UI steps are pushed forward with advance, and the
 * media framework's callbacks (prepared, first frame, completion, surface available) are fired by
 * hand through Robolectric shadows. Most tests end by polling the tracking pixels the server
 * received for the ad id, which is the slot name followed by "-0".
 */
package com.fenvezo.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.fenvezo.JobTestSupport;
import com.fenvezo.union.core.VideoPlayerView;
import com.fenvezo.union.util.RewardVideoManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The own platform's ad kinds, started as a host app starts them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OwnAdJobsTest extends JobTestSupport {
    @Test
    public void nativeInterstitialShowsEachStyle() throws Exception {
        Activity activity = host();
        Recorder got = new Recorder();
        AdView ad = new AdView(activity, AdSize.NativeInterstial, "app1", "inter1", null);
        ad.setListener(got.as(AdViewListener.class));
        ad.loadNativeInterstialAd();
        waitFor(() -> got.calls.contains("onAdReady"));
        // The loop relies on the style constants being consecutive ints from ONLYPICTURE1 up to
        // BANNER inclusive, and clearing the recorder first makes each style's onAdShow and
        // onAdDismissed its own.
        for (int style = AdView.NATIVEINTERSTIALAD_TYPE_ONLYPICTURE1; style <= AdView.NATIVEINTERSTIALAD_TYPE_BANNER; style++) {
            got.clear();
            // After a close the ad is dropped, so each style loads a fresh one and shows it once loaded.
            ad.showNativeInterstialAd(style);
            waitFor(() -> got.calls.contains("onAdShow"));
            PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
            assertTrue("style " + style, popup.isShowing());
            ad.closePopAds();
            assertFalse(popup.isShowing());
            assertTrue("style " + style + " " + got, got.calls.contains("onAdDismissed"));
        }
        // Tracking requests go out asynchronously, so the pixel count is polled rather than
        // checked right after the loop.
        waitFor(() -> pixels("inter1-0").size() == 10);
        // a rotation while the popup shows lays the same ad out again in a new popup
        got.clear();
        // The ad is shown again here because the loop's last pass closed it, and the rotation
        // check needs a popup already showing.
        ad.showNativeInterstialAd(AdView.NATIVEINTERSTIALAD_TYPE_ONLYPICTURE1);
        waitFor(() -> got.calls.contains("onAdShow"));
        assertRotationShowsTheAdInANewPopup(activity);
    }

    @Test
    public void nativeBannerShowsAndSendsImpression() throws Exception {
        Activity activity = host();
        Recorder got = new Recorder();
        AdView ad = new AdView(activity, AdSize.NativeBanner, "app1", "nbanner1", null);
        ad.setListener(got.as(AdViewListener.class));
        // Adding the banner view to the container attaches it to a window, and that is what starts
        // the render delay awaited below.
        ViewGroup banner = ad.getBannerTotalView();
        container(activity).addView(banner);
        waitFor(() -> got.calls.contains("onAdReady"));
        // The banner renders 200 ms after its window shows.
        advance(300);
        waitFor(() -> got.calls.contains("onAdShow"));
        assertTrue(tree(banner), tree(banner).contains("native ad nbanner1-0"));
        // The impression pixel is sent after the banner renders, so it is awaited rather than
        // asserted.
        waitFor(() -> pixels("nbanner1-0").contains("imp"));
    }

    @Test
    public void rewardVideoPlaysInEitherActivity() throws Exception {
        // Orientation 0 must open the portrait screen and 1 the landscape screen. Each pass uses
        // its own slot, so pixels and video downloads from the two passes do not mix.
        for (int orientation = 0; orientation < 2; orientation++) {
            String slot = "reward" + orientation;
            Activity activity = host();
            Recorder got = new Recorder();
            AdView ad = new AdView(activity, AdSize.VideoAd, "app1", slot, null);
            ad.setRewardVideoListener(got.as(RewardVideoListener.class));
            ad.setRewardVideoOrientation(orientation);
            waitFor(() -> got.calls.contains("onAdReady"));
            assertTrue(ad.isVideoAdOk());
            // Exactly one download of the video file before showVideoAd shows that the file is
            // fetched during loading, not when the ad is shown.
            assertEquals(1, server.received("/video/" + slot + "-0.mp4").size());

            ad.showVideoAd();
            // a start URL with the double-underscore macros
            JSONArray start = RewardVideoManager.getInstance().getAdData().getImageUrls().getJSONObject(0).getJSONArray("tracking_url");
            start.put(start.getString(0).replace("vstart?", "macros?s=__SCENE__&t=__TYPE__&b=__BEHAVIOR__&st=__STATUS__&"));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            Class<? extends Activity> screen = orientation == 0 ? RewardVideoActivity.class : LandscapeRewardVideoActivity.class;
            assertEquals(screen.getName(), intent.getComponent().getClassName());
            // setup runs the screen through create, start and resume, so its views exist before
            // the player view is looked up.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            View decor = controller.get().getWindow().getDecorView();
            assertTrue(got.calls.contains("onAdShow"));

            // The media framework's part: the player prepares, renders its first frame, plays 5 s and completes.
            ShadowVideoView video = shadowOf((VideoPlayerView) find(decor, VideoPlayerView.class::isInstance));
            video.setDuration(5000);
            MediaPlayer mp = new MediaPlayer();
            // The shadow VideoView never prepares by itself, so onPrepared is called here with a
            // fresh MediaPlayer and then the first-frame info is sent through that player's
            // shadow.
            video.getOnPreparedListener().onPrepared(mp);
            shadowOf(mp).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            advance(200);
            // After 200 ms the countdown shows the full 5 seconds. After a further 5100 ms, a
            // little past the 5000 ms duration, it reads 0.
            assertTrue(tree(decor).contains("5秒"));
            advance(5100);
            assertTrue(tree(decor).contains("0秒"));
            video.getOnCompletionListener().onCompletion(mp);
            advance(1000);
            assertTrue(got.calls.contains("onPlayCompleted"));
            // Completion removes the player view from the screen and replaces it with the end
            // card.
            assertNull(find(decor, VideoPlayerView.class::isInstance));
            assertTrue(tree(decor).contains("End card"));

            // Destroying the screen is what fires onAdDismiss; the full set of pixels, reward
            // included, is awaited after that.
            controller.pause().stop().destroy();
            assertTrue(got.calls.contains("onAdDismiss"));
            waitFor(() -> pixels(slot + "-0").containsAll(Arrays.asList("imp", "vstart", "q50", "vend", "reward")));
            // The pattern accepts a scene value of 1 or 4, requires type 1, behavior 1 and status
            // 0, and needs the ad id appended. The question mark is escaped so it matches
            // literally.
            String macros = "/t/macros\\?s=[14]&t=1&b=1&st=0&ad=" + slot + "-0";
            waitFor(() -> server.received("/t/macros").stream().anyMatch(r -> r.matches(macros)));
        }
        // with no ad ready the screen closes at once and leaves the music on
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The volume is set to a nonzero value first, so a nonzero reading after destroy shows the
        // screen left it alone.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // The screen is built with no intent, so no ad is attached to it.
        Robolectric.buildActivity(RewardVideoActivity.class).setup().destroy();
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
    }

    @Test
    public void nativeAdsReportImpressionAndClick() throws Exception {
        clickNativeAd(host(), "native1");
        // the landing page it opens: LandingPageJobTest
        waitFor(() -> pixels("native1-0").containsAll(Arrays.asList("imp", "clk")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void nativeVideoPlaysAndReportsStartAndComplete() throws Exception {
        Activity activity = host();
        Recorder loaded = new Recorder();
        NativeVideoAd videoAd = new NativeVideoAd(activity, VideoLayoutType.Normal, "app1", "video1", null);
        videoAd.setAutoPlay(true);
        videoAd.setListener(loaded.as(NativeVideoAdListener.class));
        // The test waits for any callback and then requires it to be only onAdReady, so an error
        // callback fails with the recorder's contents in the message.
        waitFor(() -> !loaded.calls.isEmpty());
        assertEquals(loaded.toString(), "[onAdReady]", loaded.calls.toString());
        // The onAdReady argument is a list of responses, and only the first one is used.
        NativeVideoResponse ad = ((List<NativeVideoResponse>) loaded.arg("onAdReady")).get(0);
        Recorder actions = new Recorder();
        ad.setNativeVideoActionListener(actions.as(NativeVideoActionListener.class));
        // The video source must report success before a view is given the response.
        ad.prepareVideoSource();
        waitFor(() -> actions.calls.contains("onVideoSourceSuccess"));

        // The media framework's part: the file plays 5 s; the texture gets its surface.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Both hooks are set before NativeVideoView creates its player, so that player reports a
        // 5000 ms duration and its shadow is captured in players.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        NativeVideoView view = new NativeVideoView(activity);
        container(activity).addView(view, new ViewGroup.LayoutParams(640, 360));
        Recorder played = new Recorder();
        view.setVideoSource(ad, played.as(VideoPlayListener.class));
        TextureView texture = (TextureView) view.getChildAt(0);
        // The view's player starts only once the texture's surface is available. That is why
        // onVideoReadyPlay is expected only after this call and 200 ms.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        advance(200);
        assertTrue(actions.calls.contains("onVideoReadyPlay"));
        // The first-frame info fires onVideoPlayStart, and advancing the full 5000 ms plays the
        // file to its end for onVideoPlayEnd.
        players.get(0).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        advance(5000);
        assertEquals("[onVideoPlayStart, onVideoPlayEnd]", played.calls.toString());
        assertTrue(actions.calls.contains("onVideoPlayComplete"));
        // Start, end and view pixels are sent after playback ends and are polled until all three
        // arrive.
        waitFor(() -> pixels("video1-0").containsAll(Arrays.asList("vstart", "vend", "vview")));
    }
}
