/*
 * Plays a video at the screen's width with a height that keeps the video's proportions, and
 * reports playback events to a PlayerListener. When the player is prepared it computes the aspect
 * ratio, resizes through adjustToScreenWidth and installs listeners. Rendering start hides the
 * cover image and calls onRenderStart, errors call onPlaybackError, and a finished seek restarts
 * playback and calls onSeekCompleted. adjustToScreenWidth stores the target size that onMeasure
 * then applies.
 */
package com.fenvezo.union.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.fenvezo.union.util.Logger;

public class VideoPlayerView extends VideoView {

    private Context context;
    private RewardVideoView controller;
    private boolean started = false;
    PlayerListener callback;

    public VideoPlayerView(Context context, RewardVideoView controller, final int screenWidth, final ImageView bgImg, PlayerListener callback) {
        super(context);
        this.context = context;
        this.controller = controller;
        this.callback = callback;

        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(final MediaPlayer mp) {
                Logger.verbose("MediaPlayer.OnPrepared");
                int height = mp.getVideoHeight();
                int width = mp.getVideoWidth();
                // Width over height as a float; a 1280x720 video gives about 1.778. A height of 0
                // gives Infinity, which later yields a video height of 0.
                aspectRatio = (float) width / height;
                Logger.verbose("video w: " + width + "   h: " + height);
                adjustToScreenWidth(screenWidth);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Playback speed is reset to 1.0 only on API 23 and above; a failure is
                        // logged and playback goes on.
                        mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(1.0f));
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                            Logger.verbose("MEDIA_INFO_VIDEO_RENDERING_START");
                            // 视频开始正常播放
                            // hide the cover image.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bgImg.setVisibility(INVISIBLE);
                                    VideoPlayerView.this.callback.onRenderStart();
                                }
                            }, 100);
                            return true;
                        }
                        return false;
                    }
                });
                //设置MediaPlayer播放错误监听
                mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        VideoPlayerView.this.callback.onPlaybackError();
                        // Returning false lets MediaPlayer go on to call its completion listener
                        // after the error.
                        return false;
                    }
                });

                //设置MediaPlayer跳转完成监听
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        // Playback is restarted after each seek, before the listener is told.
                        start();
                        VideoPlayerView.this.callback.onSeekCompleted();
                    }
                });

                //设置视频大小监听
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    }
                });
                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        Log.d("videoAdPercent", "percent: " + percent);
                    }
                });
            }
        });
    }

    private int fixedHeight;
    private int fixedWidth;

    public void setTargetSize(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
    }

    float aspectRatio;


    public void adjustToScreenWidth(int screenWidth) {
        Logger.verbose("screen width:  " + screenWidth);
        // Height is the screen width divided by the ratio: 1080 / (1280 / 720) = 607.5, which
        // truncates to 607.
        int videoHeight = (int) (screenWidth / aspectRatio);

        // The surface size and the stored target size are set to the same values, so the surface
        // matches what onMeasure reports.
        getHolder().setFixedSize(screenWidth, videoHeight);

        setTargetSize(screenWidth, videoHeight);

        requestLayout();

        callback.onSizeChanged(screenWidth, videoHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a stored target size the view measures as a square of the given width, for
        // example 1080 by 1080.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = width;
        if (fixedWidth > 0 && fixedHeight > 0) {
            width = fixedWidth;
            height = fixedHeight;
        }
        setMeasuredDimension(width, height);
    }

    public interface PlayerListener {
        void onSizeChanged(int width, int height);

        void onRenderStart();

        void onSeekCompleted();

        void onPlaybackError();
    }

}
