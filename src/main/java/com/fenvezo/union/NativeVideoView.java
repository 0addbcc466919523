/*
 * Plays an ad video inside a FrameLayout that stacks a TextureView, a cover image, a play button,
 * a mute toggle and a replay/action overlay. setVideoSource loads the cover, path and
 * sound/autoplay flags from a NativeVideoResponse, releases any old player and posts updateTask.
 * updateTask polls every 200 ms until the TextureView surface exists and a cached path is set,
 * then preparePlayer builds a MediaPlayer and calls prepareAsync. A playVideo call made before
 * preparation sets pendingPlay, which onPrepared consumes to start playback. Pause, preemption
 * through MediaPlayerManager, surface destruction and completion report the watched seconds via
 * sendVideoPlayEndMonitors, and releasePlayer resets state for the next play.
 */
package com.fenvezo.union;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvezo.union.util.AdUtil;
import com.fenvezo.union.util.DeviceUtil;
import com.fenvezo.union.util.Logger;
import com.fenvezo.union.util.MediaPlayerManager;

import java.util.concurrent.atomic.AtomicBoolean;

@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class NativeVideoView extends FrameLayout {

    private TextureView textureView;

    private ImageView coverImage;

    private ImageView playButton;

    private ImageView voiceButton;

    /**
     * Loaded once in initViews and swapped into voiceButton whenever the sound state changes.
     */
    private Bitmap voiceOnBitmap;

    private Bitmap voiceOffBitmap;

    /**
     * Its width and height serve as the video aspect ratio in updateVideoLayout. setVideoSource
     * ignores a response that has no bitmap.
     */
    private Bitmap coverBitmap;

    private RelativeLayout overlayLayout;

    private TextView actionText;

    private NativeVideoResponse adResponse;

    /**
     * Used as the data source only when cachedPath is empty.
     */
    String videoUrl;

    /**
     * Local video path. updateTask prepares a player only while this is non-empty, and
     * refreshState re-reads it from the response.
     */
    String cachedPath;

    /**
     * Shared by textureView and coverImage, so the video and its cover are always fitted to the
     * same box.
     */
    private FrameLayout.LayoutParams videoLayoutParams;

    private String imageUrl;

    /**
     * Applied to both channels while sound is on; muting sets the volume to 0 instead of changing
     * this value.
     */
    private float volume = 1.0f;

    /**
     * Set only by the two-argument constructor. When true, updateVideoLayout leaves both layers at
     * match_parent.
     */
    private boolean skipAspectFit;

    /**
     * The last measured size; onLayout refits only when it changes.
     */
    private int viewWidth;

    private int viewHeight;

    /**
     * Set in initViews when the surface listener is registered, and cleared once a SurfaceTexture
     * is available. updateTask does not prepare while it is set.
     */
    private AtomicBoolean surfaceBusy = new AtomicBoolean(false);

    private boolean autoPlay = false;

    /**
     * The play type sent to end monitors: FIRSTPLAY initially, RESUMEPLAY after a pause, and the
     * response's sequence after every release.
     */
    private int playState = NativeVideoResponse.NATIVEVIDEO_PLAY_TYPE_FIRSTPLAY;

    /**
     * Second at which the current play segment began; it is reported as the segment start and is
     * updated on each pause.
     */
    private int playPosition = 0;

    public NativeVideoView(Context context) {
        super(context);
        initViews(context);
    }

    public NativeVideoView(Context context, boolean skipAspectFit) {
        super(context);
        initViews(context);
        this.skipAspectFit = skipAspectFit;
    }

    public NativeVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NativeVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Current sound state, off by default. setVideoSource and playVideo overwrite it.
     */
    boolean voiceOn = false;

    /**
     * Adds children in z-order from bottom to top: texture, cover, play button, voice button, then
     * the overlay added by showOverlay.
     */
    private void initViews(Context context) {

        DisplayMetrics displayMetrics = DeviceUtil.getMetrics(context);
        float density = displayMetrics.density;

        textureView = new TextureView(context);

        coverImage = new ImageView(context);

        playButton = new ImageView(context);

        Bitmap bitmap = AdUtil.loadResourceBitmap("play_video.png");
        playButton.setImageBitmap(bitmap);
        // Sizes are in dp converted by density, e.g. 35 at density 3 gives a 105 px square.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (35 * density), (int) (35 * density));
        layoutParams.gravity = Gravity.CENTER;
        playButton.setLayoutParams(layoutParams);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo(voiceOn);
            }
        });

        addView(textureView);
        addView(coverImage);
        addView(playButton);

        // 41 x 28.5 dp; at density 2 this is 82 x 57 px.
        layoutParams = new FrameLayout.LayoutParams((int) (41 * density), (int) (28.5 * density));
        voiceButton = new ImageView(context);
        voiceOnBitmap = AdUtil.loadResourceBitmap("list_voice_on.png");
        voiceOffBitmap = AdUtil.loadResourceBitmap("list_voice_off.png");

        voiceButton.setImageBitmap(voiceOn ? voiceOnBitmap : voiceOffBitmap);
        int padding = (int) (density * 8f);
        // Right padding is doubled so the icon sits further in from the corner.
        voiceButton.setPadding(padding, padding, padding * 2, padding);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        voiceButton.setLayoutParams(layoutParams);
        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voiceOn) {
                    voiceButton.setImageBitmap(voiceOffBitmap);
                } else {
                    voiceButton.setImageBitmap(voiceOnBitmap);
                }
                setVoiceOn(!voiceOn);
            }
        });
        addView(voiceButton);
        voiceButton.setVisibility(View.INVISIBLE);

        // showOverlay builds the overlay and also makes it visible, so it is hidden again right
        // away until a replay needs it.
        showOverlay();
        overlayLayout.setVisibility(View.INVISIBLE);

        videoLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoLayoutParams.gravity = Gravity.CENTER;
        textureView.setLayoutParams(videoLayoutParams);
        coverImage.setLayoutParams(videoLayoutParams);
        coverImage.setAdjustViewBounds(true);

        setClickable(true);//拦截点击

        // getAndSet moves the flag from false to true, so preparePlayer stays blocked until
        // onSurfaceTextureAvailable clears it.
        if (!surfaceBusy.getAndSet(true)) {
            textureView.setSurfaceTextureListener(surfaceListener);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Only a size change triggers a refit, which avoids reposting layout updates on every
        // layout pass.
        if (viewWidth != width || viewHeight != height) {
            viewWidth = width;
            viewHeight = height;
            updateVideoLayout();
        } else {
            return;
        }
    }

    /**
     * Letterboxes the video into the view using the cover's ratio. Example: a 1080x600 view (ratio
     * 1.8) with a 1280x720 cover (1.777) fills the height, giving 1066x600 centered horizontally.
     * A 600x600 view fills the width, giving 600x337 centered vertically.
     */
    private void updateVideoLayout() {
        try {
            if (coverBitmap != null && viewWidth > 0 && viewHeight > 0 && !skipAspectFit) {
                int videoWidth = coverBitmap.getWidth();
                int videoHeight = coverBitmap.getHeight();
                float viewRatio = (float) viewWidth / viewHeight;
                float videoRatio = (float) videoWidth / videoHeight;
                int width;
                int height;
                if (viewRatio >= videoRatio) {//高度铺满
                    height = viewHeight;
                    width = (int) (height * videoRatio);
                    videoLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                } else {//宽度铺满
                    width = viewWidth;
                    height = (int) (width / videoRatio);
                    videoLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                }

                videoLayoutParams.width = width;
                videoLayoutParams.height = height;
                Logger.log("requestUpdate---------updateViewLayout---------w: " + width + "-----h: " + height);
                // The new params are applied in a later message rather than inside the current
                // layout pass that called this method.
                post(new Runnable() {
                    @Override
                    public void run() {
                        updateViewLayout(textureView, videoLayoutParams);
                        updateViewLayout(coverImage, videoLayoutParams);
                    }
                });
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Starts true and follows attach/detach. While detached, refreshState does not schedule
     * updateTask.
     */
    boolean windowDetached = true;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        windowDetached = true;
    }

    VideoPlayListener playListener;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        windowDetached = false;
    }

    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts to the main thread, so it can be called from any thread. It picks up a video path the
     * response may have gained since setVideoSource, shows the play button unless a play is
     * pending, and restarts updateTask.
     */
    void refreshState() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adResponse != null) {
                    cachedPath = adResponse.getVideoPath();
                }
                if (playButton != null) {
                    if (!pendingPlay) {
                        playButton.setVisibility(VISIBLE);
                    }
                }
                if (!windowDetached && mainHandler != null) {
                    mainHandler.removeCallbacks(updateTask);
                    mainHandler.post(updateTask);
                }
            }
        });
    }

    /**
     * True only between onPrepared and releasePlayer; it decides whether playVideo starts playback
     * immediately or defers it.
     */
    boolean prepared = false;

    /**
     * Returns silently when the response or its bitmap is null, leaving the previous source in
     * place. adResponse is assigned before releasePlayer because releasePlayer derives playState
     * from the response's sequence. Autoplay is skipped for a REPLAY sequence, so a finished video
     * shows the overlay instead of restarting.
     */
    public void setVideoSource(NativeVideoResponse nativeVideoResponse, VideoPlayListener listener) {
        if (nativeVideoResponse == null) {
            return;
        }
        Bitmap bitmap = nativeVideoResponse.getBitmap();
        if (bitmap == null) {
            return;
        }
        this.coverBitmap = bitmap;
        this.adResponse = nativeVideoResponse;
        this.playListener = listener;
        // Gives the response a back-reference to this view.
        nativeVideoResponse.setVideoView(this);
        cachedPath = nativeVideoResponse.getVideoPath();
        videoUrl = nativeVideoResponse.getVideoUrl();
        imageUrl = nativeVideoResponse.getImg_url();
        if (coverImage != null) {
            coverImage.setImageBitmap(coverBitmap);
        }

        voiceOn = nativeVideoResponse.isVideoVoiceOn();
        autoPlay = nativeVideoResponse.isAutoPlay();
        releasePlayer();
        updateVideoLayout();
        if (mainHandler != null) {
            mainHandler.removeCallbacks(updateTask);
            mainHandler.post(updateTask);
        }
        if (autoPlay && adResponse.getSequence() != NativeVideoResponse.NATIVEVIDEO_PLAY_TYPE_REPLAY) {
            playVideo(voiceOn);
        }
    }

    /**
     * Records a play request made before preparation. onPrepared consumes it, and pauseVideo and
     * releasePlayer clear it.
     */
    boolean pendingPlay = false;

    /**
     * Removing itself before postDelayed keeps at most one pending copy queued. If the surface
     * exists but surfaceBusy is still set, it returns without rescheduling; later triggers such as
     * window visibility, refreshState, setVideoSource or completion post it again.
     */
    Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            if (!prepared && AdUtil.isNonEmpty(cachedPath)) {
                if (surface == null && mainHandler != null) {
                    mainHandler.removeCallbacks(this);
                    mainHandler.postDelayed(this, 200);
                } else if (surface != null && !surfaceBusy.get()) {
                    preparePlayer();
                }
            }
        }
    };

    private MediaPlayer mediaPlayer;

    /**
     * The player is only prepared here; playback starts in onPrepared or playVideo. Any exception
     * is reported through onVideoError and logged.
     */
    private void preparePlayer() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(AdUtil.isNonEmpty(cachedPath) ? cachedPath : videoUrl);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
            // A muted player gets 0 on both channels; otherwise both channels get volume.
            mediaPlayer.setVolume(voiceOn ? volume : 0f, voiceOn ? volume : 0);
        } catch (Exception ex) {
            if (adResponse != null) {
                adResponse.getActionListener().onVideoError("Mediaplayer初始化错误");
            }
            Logger.logException(ex);
        }
    }

    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Logger.print("MediaPlayer.OnInfoListener----onInfo: i: " + what);

            // On the first rendered frame it hides the cover and overlay, then fires the start
            // callbacks and start monitors. Returning false leaves the info unhandled.
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                if (coverImage != null) {
                    coverImage.setVisibility(INVISIBLE);
                }
                if (voiceButton != null) {
                }
                if (overlayLayout != null) {
                    overlayLayout.setVisibility(INVISIBLE);
                }
                if (adResponse != null) {
                    adResponse.getActionListener().onVideoStartPlay();
                    playListener.onVideoPlayStart();
                    adResponse.sendStartPlayMonitors();
                }
            }
            return false;
        }
    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Logger.log("MediaPlayer.OnPreparedListener onPreparedListener---onPrepared");
            prepared = true;

            // Fills in a missing duration from the player in whole seconds, e.g. 15500 ms becomes
            // 15.
            if (adResponse != null && adResponse.getVideoDuration() <= 0 && mediaPlayer != null) {
                adResponse.setVideoDuration(mediaPlayer.getDuration() / 1000);
            }

            if (adResponse != null) {
                adResponse.getActionListener().onVideoReadyPlay();
            }
            playPosition = 0;
            // Starts playback only if a play was requested earlier. Otherwise the player stays
            // prepared and idle until playVideo is called.
            if (mediaPlayer != null && pendingPlay) {
                pendingPlay = false;
                mediaPlayer.start();
                // Registration happens after start so that MediaPlayerManager can preempt this
                // player when another one takes over.
                setupFocusListener();
            }
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            if (adResponse != null) {
                adResponse.getActionListener().onVideoError("MediaPlayer--onError: " + what + "-" + extra);
            }
            // Returning false makes MediaPlayer call the completion listener next, so an error
            // also releases the player and marks the video for replay.
            return false;
        }
    };

    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Wraps the texture in a Surface and clears surfaceBusy, which lets the next
            // updateTask run prepare the player.
            NativeVideoView.this.surface = new Surface(surface);
            surfaceBusy.set(false);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            try {
                NativeVideoView.this.surface = null;
                if (NativeVideoView.this.mediaPlayer != null) {
                    // Reports the watched range only if playback moved past the segment start. For
                    // example, resumed at 5 s and destroyed at 12400 ms, it reports 5 to 12.
                    int curPosition = NativeVideoView.this.mediaPlayer.getCurrentPosition() / 1000;
                    if (curPosition > playPosition) {
                        adResponse.sendVideoPlayEndMonitors(playState, autoPlay, playPosition, curPosition);
                    }
                }
                releasePlayer();
            } catch (Exception ex) {
                Logger.logException(ex);
            }
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };


    /**
     * Null until the texture becomes available and again after it is destroyed; updateTask polls
     * this field.
     */
    private Surface surface;

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (NativeVideoView.this.adResponse != null) {
                Logger.print("Mediaplayer----------------onCompletion");
                adResponse.sendVideoPlayEndMonitors(playState, autoPlay, playPosition, adResponse.getVideoDuration());
                adResponse.sendPlayCompleteMonitors();
                playListener.onVideoPlayEnd();
                adResponse.getActionListener().onVideoPlayComplete();
                // The sequence is set to REPLAY before releasePlayer, so releasePlayer reads
                // REPLAY as playState and shows the replay overlay instead of the play button.
                adResponse.setSequence(NativeVideoResponse.NATIVEVIDEO_PLAY_TYPE_REPLAY);
            }
            releasePlayer();

            // With prepared reset and the path still cached, this prepares a fresh player so that
            // a replay tap can start it.
            if (mainHandler != null) {
                mainHandler.removeCallbacks(updateTask);
                mainHandler.post(updateTask);
            }
        }
    };

    /**
     * Starts INVISIBLE so the first change to VISIBLE also posts updateTask.
     */
    int windowVisibility = View.INVISIBLE;

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (windowVisibility != View.VISIBLE && visibility == View.VISIBLE) {
            mainHandler.removeCallbacks(updateTask);
            mainHandler.post(updateTask);
        }
        windowVisibility = visibility;
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Unlike pauseVideo, the preemption callback leaves the player registered and does not notify
     * playListener. It acts only if the preempted player is this view's current one and it is
     * playing, and it stores the paused second as the next segment start.
     */
    private void setupFocusListener() {
        MediaPlayerManager.getInstance().register(mediaPlayer, new MediaPlayerManager.PlaybackCallback() {

            @Override
            public void onPreempted(MediaPlayer preemptedPlayer) {
                if (preemptedPlayer == mediaPlayer && mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    if(playButton != null) {
                        playButton.setVisibility(VISIBLE);
                    }
                    if (adResponse != null) {
                        Logger.print("Mediaplayer----------------NativeVideoManager--onPause");
                        adResponse.sendVideoPlayEndMonitors(playState, autoPlay, playPosition, mediaPlayer.getCurrentPosition() / 1000);
                        adResponse.getActionListener().onVideoPlayPause();
                    }
                    playPosition = mediaPlayer.getCurrentPosition() / 1000;
                    playState = NativeVideoResponse.NATIVEVIDEO_PLAY_TYPE_RESUMEPLAY;
                }
            }
        });
    }

    public boolean isPlaying() {
        return mediaPlayer == null ? false : mediaPlayer.isPlaying();
    }

    /**
     * Returns milliseconds from the player, or -1 when there is no player.
     */
    public int getCurrentPosition() {
        return mediaPlayer == null ? -1 : mediaPlayer.getCurrentPosition();
    }

    /**
     * Prefers the response's duration, which onPrepared fills in seconds. Otherwise it falls back
     * to MediaPlayer.getDuration in milliseconds, and returns -1 when neither is positive.
     */
    public int getVideoDuration() {
        int videoDuration = -1;
        if (adResponse != null) {
            videoDuration = adResponse.getVideoDuration();
        }
        if (videoDuration <= 0) {
            videoDuration = -1;
            if (mediaPlayer != null) {
                videoDuration = mediaPlayer.getDuration();
                if (videoDuration <= 0) {
                    videoDuration = -1;
                }
            }
        }
        return videoDuration;
    }

    /**
     * Stores the state for the next preparePlayer and applies it at once to a live player. The
     * voice icon is swapped by its click listener, not here.
     */
    public void setVoiceOn(boolean voiceOn) {
        this.voiceOn = voiceOn;
        if (mediaPlayer != null) {
            if (voiceOn) {
                mediaPlayer.setVolume(volume, volume);
            } else {
                mediaPlayer.setVolume(0f, 0f);
            }
        }
    }

    /**
     * Hides the play button and overlay and syncs the voice icon first. When the player is
     * unprepared, the start is deferred to onPrepared through pendingPlay. When it is prepared and
     * idle, playback starts and the player is registered for preemption.
     */
    public void playVideo(boolean voiceOn) {
        if (playButton != null) {
            playButton.setVisibility(INVISIBLE);
        }
        if (overlayLayout != null) {
            overlayLayout.setVisibility(INVISIBLE);
        }
        this.voiceOn = voiceOn;
        if (voiceButton != null) {
            voiceButton.setImageBitmap(voiceOn ? voiceOnBitmap : voiceOffBitmap);
        }

        if (!prepared) {
            pendingPlay = true;
            Logger.log("playVideo------is not Prepared");
        } else {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                setupFocusListener();
            }
        }
    }

    /**
     * Builds the overlay only once. Every call refreshes the action label, because adResponse is
     * still null when initViews first builds it, and then makes the overlay visible.
     */
    private void showOverlay() {
        if (overlayLayout == null) {
            DisplayMetrics displayMetrics = DeviceUtil.getMetrics(getContext());
            float density = displayMetrics.density;


            overlayLayout = new RelativeLayout(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            overlayLayout.setLayoutParams(params);
            // Semi-transparent black scrim in ARGB, drawn over the paused cover.
            overlayLayout.setBackgroundColor(Color.parseColor("#70000000"));

            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (81.5 * density), (int) (27 * density));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout.setLayoutParams(layoutParams);
            Bitmap bitmap = AdUtil.loadResourceBitmap("list_video_btnback.png");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                relativeLayout.setBackground(new BitmapDrawable(getContext().getResources(), bitmap));
            } else {
                relativeLayout.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
            }

            actionText = new TextView(getContext());
            actionText.setSingleLine();
            // Equivalent to TextUtils.TruncateAt.END.
            actionText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            String text = "查看详情";
            if (adResponse != null) {
                text = adResponse.isAppAd() ? "立即下载" : "查看详情";
            }
            actionText.setText(text);
            // Sets a pixel size scaled by density, e.g. 15 at density 2.75 gives 41 px after
            // truncation.
            actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (15 * density));
            actionText.setTextColor(Color.parseColor("#F4F5F5"));

            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout.addView(actionText, layoutParams);
            overlayLayout.addView(relativeLayout);

            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            linearLayout.setLayoutParams(layoutParams);
            int padding = (int) (8 * density);
            linearLayout.setPadding(padding, padding, padding, padding);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);

            ImageView replayImg = new ImageView(getContext());
            Bitmap refreshBitmap = AdUtil.loadResourceBitmap("list_replay.png");
            replayImg.setImageBitmap(refreshBitmap);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((int) (12 * density), (int) (12.5 * density));
            replayImg.setLayoutParams(layoutParams2);
            // The margins are set on the params object already attached to replayImg, so they
            // still take effect at layout.
            layoutParams2.setMargins(0, 0, (int) (8 * density), 0);
            linearLayout.addView(replayImg);

            TextView replay = new TextView(getContext());
            replay.setSingleLine();
            replay.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            replay.setText("重播");
            replay.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (14 * density));
            replay.setTextColor(Color.parseColor("#CACACA"));
            linearLayout.addView(replay);
            overlayLayout.addView(linearLayout);


            // The replay row restarts playback through playVideo, while the centered button
            // forwards the click to the response's setAdClick.
            linearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo(voiceOn);
                }
            });
            relativeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NativeVideoView.this.adResponse != null) {
                        NativeVideoView.this.adResponse.setAdClick(getContext(), v);
                    }
                }
            });
        }

        // Guards the addView call, which would throw if the overlay already had a parent.
        if (overlayLayout.getParent() == null) {
            addView(overlayLayout);


        }
        if (actionText != null) {
            String text = "查看详情";
            if (adResponse != null) {
                text = adResponse.isAppAd() ? "立即下载" : "查看详情";
            }
            actionText.setText(text);
        }
        overlayLayout.setVisibility(VISIBLE);
    }

    /**
     * Clears pendingPlay even when nothing is playing, which cancels a deferred start. For a
     * playing video it reports the segment from playPosition to now, e.g. 0 to 8 after a pause at
     * 8.6 s, and the next segment then starts at 8.
     */
    public void pauseVideo() {
        Logger.print("NativeVideoView----------------pauseVideo");
        pendingPlay = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if(playButton != null) {
                playButton.setVisibility(VISIBLE);
            }
            if (adResponse != null) {
                adResponse.sendVideoPlayEndMonitors(playState, autoPlay, playPosition, mediaPlayer.getCurrentPosition() / 1000);
                adResponse.getActionListener().onVideoPlayPause();
                playListener.onVideoPlayPause();
            }
            playPosition = mediaPlayer.getCurrentPosition() / 1000;
            playState = NativeVideoResponse.NATIVEVIDEO_PLAY_TYPE_RESUMEPLAY;
            MediaPlayerManager.getInstance().unregister(mediaPlayer);
        }
    }

    /**
     * Unregisters from MediaPlayerManager before releasing. An IllegalStateException from stop is
     * only logged, so that release still runs. Afterwards the cover is shown again. The play
     * button appears only when a cached path exists and the sequence is not REPLAY; REPLAY shows
     * the overlay instead.
     */
    private void releasePlayer() {
        try {
            MediaPlayerManager.getInstance().unregister(mediaPlayer); // 清理焦点和回调
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException ex) {
                    Logger.logException(ex);
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }

            playPosition = 0;
            pendingPlay = false;
            prepared = false;
            playState = adResponse != null ? adResponse.getSequence() : NativeVideoResponse.NATIVEVIDEO_PLAY_TYPE_FIRSTPLAY;
            if (coverImage != null) {
                coverImage.setVisibility(View.VISIBLE);
            }
            if (playButton != null) {
                if (AdUtil.isNonEmpty(cachedPath)) {
                    if (playState == NativeVideoResponse.NATIVEVIDEO_PLAY_TYPE_REPLAY) {
                        playButton.setVisibility(INVISIBLE);
                        showOverlay();
                    } else {
                        playButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    playButton.setVisibility(INVISIBLE);
                }
            }
            if (voiceButton != null) {
                voiceButton.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }
}
