/*
 * Plays a rewarded video ad from a local file in a full-screen, portrait-locked activity. Over the
 * video it shows a countdown, a sound toggle, a close button and a card with the ad's icon, title
 * and description, and it reports each playback event by firing tracking URLs. onCreate gives up
 * unless RewardVideoManager is ready; otherwise initAd loads the ad data and buildVideoView wires
 * the VideoPlayerView callbacks. The first size report builds the overlay, the first rendered
 * frame starts CountdownTask and ProgressTask on the main-thread handler, and completion swaps in
 * an end page. The player and both timers are paused and resumed together from the close button,
 * the exit dialog and the lifecycle callbacks, and onDestroy reports the close, deletes the video
 * file and restores the music volume.
 */
package com.fenvezo.union;

import android.app.ActionBar;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvezo.union.core.ClickInfo;
import com.fenvezo.union.core.CurvedImageView;
import com.fenvezo.union.core.VideoPlayerView;
import com.fenvezo.union.util.AdUtil;
import com.fenvezo.union.util.DeviceUtil;
import com.fenvezo.union.util.Logger;
import com.fenvezo.union.util.NativeAdInfo;
import com.fenvezo.union.util.RewardVideoManager;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every field below is read and written only on the main thread: by view callbacks, player
 * callbacks and Runnables posted to handler, which runs on the main looper. The shared state
 * between the player, the overlay and the timers therefore needs no locking.
 */
public class RewardVideoActivity extends Activity{
	/**
	 * The VIDEO_MONITOR_* values are the type codes passed to doVideoMonitor. For each code, that
	 * method looks up the matching tracking_event value in the ad's tracking list. A code with no
	 * branch there finds no list, so doVideoMonitor sends nothing for it.
	 */
	public static final int VIDEO_MONITOR_SHOW = 1 ;//上报标识（曝光）
	public static final int VIDEO_MONITOR_STARTLIVE = 2;
	public static final int VIDEO_MONITOR_CLICK = 3;//上报标识（点击及跳转）
	public static final int VIDEO_MONITOR_SKIP = 4;//上报标识（跳过）
	public static final int VIDEO_MONITOR_CLOSE = 5;//上报标识（视频关闭）
	public static final int VIDEO_MONITOR_NORMAL_END = 6 ;//视频播放正常结束
	public static final int VIDEO_MONITOR_LOAD_SUCCESS =  7;//视频完成加载且开始播放
	/**
	 * These two codes match tracking_event values of the same numbers in doVideoMonitor, 888 and
	 * 999. Each sound change sends them alongside VOICE_ON2 or VOICE_OFF2.
	 */
	public static final int VIDEO_MONITOR_VOLUE_ON =  888;//声音打开
	public static final int VIDEO_MONITOR_VOLUE_OFF =  999;//声音关闭
	public static final int VIDEO_MONITOR_CLOSE_VIDEO = 10;//虚拟上报标识 close视频
	public static final int VIDEO_MONITOR_PLAY_ERROR = 11;//播放异常
	public static final int VIDEO_MONITOR_PLAY_HALF = 12;//播放过半
	public static final int VIDEO_MONITOR_FULL_SCREEN = 13;//全屏展示
	public static final int VIDEO_MONITOR_START_CARD_CLICK = 14;//启动卡点击
	public static final int VIDEO_MONITOR_AD_REPLAY = 15;//广告重播
	public static final int VIDEO_MONITOR_AD_PAUSE = 16;//广告暂停
	public static final int VIDEO_MONITOR_AD_EXIT_FULLSCREEN = 17;//退出全屏
	public static final int VIDEO_MONITOR_AD_UPSCROLL = 18;   //上滑
	public static final int VIDEO_MONITOR_AD_DOWNSCROLL = 19; //下滑
	public static final int VIDEO_MONITOR_AD_PLAY_PERCENTAGE = 20; //广告播放百分比
	public static final int VIDEO_MONITOR_AD_RESUME = 21;    //广告恢复
	public static final int VIDEO_MONITOR_REWARD_SUCCESS = 22; //激励成功
	public static final int VIDEO_MONITOR_REWARD_CALLBACK = 23; //激励回调
	public static final int VIDEO_MONITOR_VOICE_OFF2 = 24; //静音
	public static final int VIDEO_MONITOR_VOICE_ON2 =  25;//取消静音
	/**
	 * When true, tapping close before the video ends pauses playback and asks through
	 * showExitDialog. When false, the activity closes at once and reports a skip.
	 */
	public static boolean isShowDialog = true;
	/**
	 * Whole seconds only, taken from the player's millisecond duration by integer division, so a
	 * 15.9 s clip counts as 15.
	 */
	private int videoDuration;//广告时长
	private VideoPlayerView videoView;
	private RelativeLayout videoContainer;
	// 视频是否已播放完成
    private boolean playbackCompleted = false;
    // 是否关闭过
    private boolean playbackClosed = false;
    // 是否被用户暂停
    private boolean pausedByUser = false;
	private TextView countdownView;
	private ImageView soundIcon;
	private LinearLayout endCardLayout;
	private int remainingSeconds;//倒计时剩余秒数
	/**
	 * Milliseconds between ProgressTask ticks, one hundredth of the duration: a 30 s video gives
	 * 30000 / 100 = 300 ms.
	 */
	private long progressInterval;//进度间隔时间
	/**
	 * Percentage counter from 0 to 100. It is compared against each tracking checkpoint in
	 * reportPercentMonitor.
	 */
	private int progressTicks;//进度格子数
	/**
	 * Feeds the behavior macros in replaceMacros. Value 0 becomes 1 and any other value becomes 2,
	 * while play_mode receives the raw value.
	 */
	public static int PLAY_MODE = 0 ;
	/**
	 * Set by CountdownTask to duration minus remaining seconds plus one. The cur_time macro
	 * reports it, capped at videoDuration.
	 */
	private int elapsedSeconds = 0;    //已播放的秒数
	private int playCount = 0;
	private BroadcastReceiver screenReceiver;
    /**
     * Tracks the state chosen by the user through toggleSound. It starts false because building
     * the overlay mutes the stream first.
     */
    boolean soundOn = false;
  	/**
  	 * All delayed work runs on this main-looper handler: the timers, the card show and hide, and
  	 * the completion UI. onDestroyAd clears all of it with one call.
  	 */
  	Handler handler = new Handler(Looper.getMainLooper());
    NativeAdInfo adData;  		
	private ImageView coverView;
	/**
	 * Filled with the logo bitmap when the video is first built, and with the cover bitmap later
	 * if that is still null. It becomes the end page header, or is put back on the cover after
	 * completion.
	 */
	private Bitmap endFrame;//存储底板
	/**
	 * Makes the show report and the card schedule in buildVideoView run at most once per activity
	 * instance.
	 */
	private boolean initialized = false;
	/**
	 * Non-null while the continue-watching popup is open. Both dialog callbacks and
	 * onAdPauseByUser reset it.
	 */
	private PopupWindow exitDialog;
	private RelativeLayout endLayout;
	/**
	 * -1 means no volume has been saved yet. onDestroy then falls back to a third of the maximum
	 * instead of this value.
	 */
	private int savedVolume = -1;//存储视频开始前音量
	/**
	 * Raised when the card's show time comes before onSizeChanged has built the card.
	 * onSizeChanged then attaches the card after 300 ms and lowers the flag.
	 */
	private boolean endCardPending = false;
	/**
	 * 0 for portrait and 1 for landscape. It sets the overlay's top margins (32 dp or 16 dp) and
	 * the scene macro value (1 or 4).
	 */
	private int orientationMode = 0;
	/**
	 * Guards onSizeChanged so the overlay is built only on the first size report, even if the
	 * player reports a size again.
	 */
	private boolean videoShown = false;
	/**
	 * Last touch-down and touch-up points used for ClickInfo and the coordinate getters. The video
	 * overlay stores view-local positions (getX), while the end page button stores screen
	 * positions (getRawX).
	 */
	private int touchDownX;
	private int touchDownY;
	private int touchUpX;
	private int touchUpY;
	private long touchUpTime;
	private long touchDownTime;
	/**
	 * Set to false by setRequestedOrientation. showEndPage builds the end page only while it stays
	 * false.
	 */
	protected boolean isLandscape = false;
	/**
	 * Time of the countdown's last scheduling and of its last pause. resume() uses their
	 * difference so the interrupted second is finished, not restarted.
	 */
	long adTickTime;
	long adPauseTime;
	/**
	 * The same pair of times for ProgressTask, measured against progressInterval instead of one
	 * second.
	 */
	long progressTickTime;
	long progressPauseTime;
	/**
	 * Both tasks stay null until the first rendered frame. Many callers check them for null so
	 * that close or pause taps made before then do nothing to the timers.
	 */
	CountdownTask countdownTask;
	ProgressTask progressTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView. Calling this
		// later throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);  //填充空间
	    RelativeLayout rl = new RelativeLayout(this);  //布局
	    setContentView(rl, lp);
	    // This overridable hook locks the screen orientation and sets isLandscape. Subclasses can
	    // change both.
	    this.setRequestedOrientation();
	    videoContainer = new RelativeLayout(this);
	    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    videoContainer.setLayoutParams(lp2);
	    rl.addView(videoContainer);
	    RewardVideoManager adMgr = RewardVideoManager.getInstance();
	    // When this returns early, onDestroy still runs. doVideoMonitor then sees a null adData
	    // and sends nothing, but the dismiss notice is still given.
	    if(!adMgr.isReady()){
	    	this.finish();
	    	return;
	    }
	    this.updateOrientation();
	    this.initAd();//初始化数据
	}
	protected void setRequestedOrientation() {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.isLandscape = false;
	}
	/**
	 * Converts the current configuration into orientationMode. An undefined orientation leaves the
	 * previous value, which starts at 0 (portrait).
	 */
	private void updateOrientation() {
		int orientation = this.getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			this.orientationMode = 1;
		}else if(orientation == Configuration.ORIENTATION_PORTRAIT){
			this.orientationMode = 0;
		}
	}
	/**
	 * The ad data must be in place before buildVideoView, which reads bitmaps, the file path and
	 * the tracking data from it.
	 */
	private void initAd(){
		 this.adData = RewardVideoManager.getInstance().getAdData();
         this.buildVideoView();
	}

    /**
     * Has two modes. With saveAndMute set, it stores the current music volume in savedVolume,
     * mutes the stream and reports a mute, leaving soundOn unchanged. Without it, it flips
     * soundOn: muting, or raising the volume to a third of the maximum. The volume changes only
     * when soundIcon exists, and any exception is printed and ignored.
     */
    private void toggleSound(Context context, boolean saveAndMute) {
        try {
	        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	        int streamType = AudioManager.STREAM_MUSIC;
	        int cvol = am.getStreamVolume(streamType);
	        if(saveAndMute){
				// The volume is recorded before the stream is silenced, so that onDestroy can put
				// back what the user had.
				savedVolume = am.getStreamVolume(streamType);
			}
	        int MAX_VOLUME = am.getStreamMaxVolume(streamType);
	        if(soundIcon != null){
	        	// Each change sends two reports, one with the VOLUE code and one with the VOICE*2
	        	// code, so both tracking entries are hit.
	        	int targetVol = 0;
	        	if(saveAndMute){
	        		targetVol=0;
		        	soundIcon.setImageBitmap(AdUtil.loadResourceBitmap("video_sound_off.png"));
					doVideoMonitor(VIDEO_MONITOR_VOLUE_OFF, 1);
					doVideoMonitor(VIDEO_MONITOR_VOICE_OFF2, 1);
	        	}else {
	        		if(soundOn){
		        		targetVol=0;
			        	soundIcon.setImageBitmap(AdUtil.loadResourceBitmap("video_sound_off.png"));
			        	soundOn = false;
						doVideoMonitor(VIDEO_MONITOR_VOLUE_OFF, 1);
						doVideoMonitor(VIDEO_MONITOR_VOICE_OFF2, 1);
		        	}else{
		        		// Integer division: a maximum of 15 gives 5, and a maximum of 7 gives 2.
		        		targetVol = MAX_VOLUME/3;
			        	soundIcon.setImageBitmap(AdUtil.loadResourceBitmap("video_sound_on.png"));
			        	soundOn = true;
			        	doVideoMonitor(VIDEO_MONITOR_VOLUE_ON, 1);
			        	doVideoMonitor(VIDEO_MONITOR_VOICE_ON2, 1);
		        	}
	        	}
	        	// This changes the device-wide music stream. Flag 0 means the system shows no
	        	// volume panel.
	        	am.setStreamVolume(streamType, targetVol, 0);
	        }
        }catch(Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Builds the cover image and the player, then registers the size, render, seek and error
     * callbacks. It checks that the video file exists, sets the path and the completion listener,
     * and attaches the player and the cover to the container. The first call also reports the show
     * and schedules the bottom card.
     */
    private void buildVideoView() {
    	coverView = new ImageView(this);
    	coverView.setImageBitmap(adData.getVideoCoverBitmap());
    	// The player gets the screen's current width in pixels, together with the cover view that
    	// it works with during loading.
    	videoView =new VideoPlayerView(this, adData.getCore(), DeviceUtil.getMetricsNow(this).widthPixels, coverView, 
    	new VideoPlayerView.PlayerListener() {
    		@Override
			public void onSizeChanged(int width, int height) {
    			Logger.debug("onVideoShow");
    			if(videoShown) return;
    			videoShown = true;
				RelativeLayout.LayoutParams coverPara = new RelativeLayout.LayoutParams(width, height);
    			coverPara.addRule(RelativeLayout.CENTER_IN_PARENT);
    			coverView.setLayoutParams(coverPara);
    			endLayout = new RelativeLayout(RewardVideoActivity.this);
    			// dp values are converted to pixels by multiplying by density: 50 dp at density 3
    			// is 150 px.
    			float d = DeviceUtil.getMetrics(RewardVideoActivity.this).density;
    			 //倒计时
				RelativeLayout timeLayout = new RelativeLayout(RewardVideoActivity.this);
				AdUtil.applyTransparentBackground(RewardVideoActivity.this, timeLayout);
				RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams((int)(50*d), (int)(23*d));
				tlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				tlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				// Top margin is 32 dp in portrait and 16 dp in landscape (orientationMode 1).
				tlp.setMargins((int)(10*d), orientationMode==0?(int)(32*d):(int)(16*d), 0, 0);
				timeLayout.setLayoutParams(tlp);
				// The countdown view is created once. The duration is read here, so the player
				// must know it when it reports the size.
				if(countdownView == null) {
					countdownView = new TextView(RewardVideoActivity.this);
					videoDuration = videoView.getDuration()/1000;
					countdownView.setText(videoDuration + "秒");
					countdownView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
					countdownView.setTextColor(Color.parseColor("#ffffff"));
				}
				// A view may have only one parent. addView throws if the view is still attached
				// elsewhere, so it is detached first.
				if(countdownView.getParent() != null) {
					((ViewGroup)countdownView.getParent()).removeView(countdownView);
				}
				RelativeLayout.LayoutParams ctlp = new RelativeLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
				ctlp.addRule(RelativeLayout.CENTER_IN_PARENT);
				timeLayout.addView(countdownView, ctlp);
				endLayout.addView(timeLayout);
				 //关闭
				LinearLayout closeLayout = new LinearLayout(RewardVideoActivity.this);
				closeLayout.setOrientation(LinearLayout.HORIZONTAL);
				closeLayout.setGravity(Gravity.CENTER);
				AdUtil.applyTransparentBackground(RewardVideoActivity.this, closeLayout);
				RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams((int)(78*d), (int)(23*d));
				clp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);  //设置位置
				clp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				clp.setMargins(0, orientationMode==0?(int)(32*d):(int)(16*d), (int)(10*d), 0);
				closeLayout.setLayoutParams(clp);
				//声音
				RelativeLayout rl_sound = new RelativeLayout(RewardVideoActivity.this);
				LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams((int)(25*d), (int)(23*d));
				rl_sound.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleSound(RewardVideoActivity.this, false);
					}
				});
				rl_sound.setLayoutParams(rlp);
				//关闭
				RelativeLayout closeBtn = new RelativeLayout(RewardVideoActivity.this);
				// Before completion, this pauses the player and both timers, if they are running,
				// and then either shows the exit dialog or closes at once with skip reports. After
				// completion, it stops the player and finishes without any report.
				closeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//播放结束后点击关闭直接关闭
						if (!playbackCompleted) {
							// This needs both timers, which exist only after the first rendered
							// frame. A tap made before then opens the dialog without pausing
							// anything.
							if (videoView != null&& videoView.isPlaying()&&countdownTask!=null&&progressTask!=null) {
								videoView.pause();
								countdownTask.pause();
								progressTask.pause();
							}
							if(isShowDialog){
								showExitDialog();     //弹框显示是否观看完整视频
								doVideoMonitor(RewardVideoActivity.VIDEO_MONITOR_AD_PAUSE, 1);
							}else{
								// This is the no-dialog path. Setting playbackClosed lets the back
								// key through during the finish, and the skip, close-video and
								// pause events are reported before finish.
								exitDialog = null;
								videoView.stopPlayback();   //停止播放
								videoContainer.removeAllViews();
								playbackClosed = true;
								doVideoMonitor(RewardVideoActivity.VIDEO_MONITOR_SKIP, 1);
								doVideoMonitor(RewardVideoActivity.VIDEO_MONITOR_CLOSE_VIDEO, 1);
								doVideoMonitor(RewardVideoActivity.VIDEO_MONITOR_AD_PAUSE, 1);
								finish();
							}
						} else {
							videoView.stopPlayback();
							videoContainer.removeAllViews();
							playbackClosed = true;
							RewardVideoActivity.this.finish();
						}
					}
				});
				LinearLayout.LayoutParams crlp = new LinearLayout.LayoutParams((int)(52*d), (int)(23*d));
				closeBtn.setLayoutParams(crlp);
				// The first build creates the icon and then mutes the stream, so every ad starts
				// silent with the user's volume saved.
				if(soundIcon == null) {
					soundIcon = new ImageView(RewardVideoActivity.this);
					soundIcon.setImageBitmap(AdUtil.loadResourceBitmap("video_sound_on.png"));
					RelativeLayout.LayoutParams slp = new RelativeLayout.LayoutParams((int)(11*d), (int)(11*d));
					slp.setMargins((int)(8*d), 0, (int)(6*d), 0);
					slp.addRule(RelativeLayout.CENTER_VERTICAL);
					soundIcon.setLayoutParams(slp);
					// This call must come after soundIcon is assigned, because toggleSound changes
					// the volume only when soundIcon is non-null.
					toggleSound(RewardVideoActivity.this, true);
				}
				if(soundIcon.getParent() != null) {
					((ViewGroup)soundIcon.getParent()).removeView(soundIcon);
				}
				rl_sound.addView(soundIcon);
				closeLayout.addView(rl_sound);
				//分割线
				View split = new View(RewardVideoActivity.this);
				split.setBackgroundColor(Color.parseColor("#66ffffff"));
				LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams((int)(1*d), (int)(9*d));
				split.setLayoutParams(lp3);
				closeLayout.addView(split);
				//字
				TextView closeText = new TextView(RewardVideoActivity.this);
				closeText.setText("关闭广告");
				closeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(9.33*d));
				closeText.setTextColor(Color.parseColor("#ffffff"));
				RelativeLayout.LayoutParams textPara = new RelativeLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
				textPara.addRule(RelativeLayout.CENTER_VERTICAL);
				textPara.setMargins((int)(6*d), 0, 0, 0);
				closeText.setLayoutParams(textPara);
				closeBtn.addView(closeText);
				closeLayout.addView(closeBtn);
				endLayout.addView(closeLayout);
				//卖点
				endCardLayout =  new LinearLayout(RewardVideoActivity.this);
				AdUtil.applyBorderedBackground(RewardVideoActivity.this, endCardLayout);
				RelativeLayout.LayoutParams eclp = new RelativeLayout.LayoutParams((int)(339*d), (int)(80*d));
				eclp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				eclp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				final int margin = (int)(10*d);
				eclp.setMargins(margin, 0, 0, margin);
				endCardLayout.setGravity(Gravity.CENTER);
				endCardLayout.setLayoutParams(eclp);
				endCardLayout.setOrientation(LinearLayout.HORIZONTAL);
				ImageView icon = new ImageView(RewardVideoActivity.this);
				// Uses the icon bitmap, falling back to the main image bitmap, with its corners
				// rounded to 8 dp when one exists.
				Bitmap iconBitmap = adData.getIconBitmap();
				if(iconBitmap == null) {
					iconBitmap = adData.getImageBitmap();
				}
				if(iconBitmap != null) {
					iconBitmap = AdUtil.toRoundedBitmap(iconBitmap, (int)(8*d));
				}
				icon.setImageBitmap(iconBitmap);
				icon.setScaleType(ImageView.ScaleType.FIT_XY);
				LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams((int)(53*d), (int)(53*d));
				ilp.setMargins(0, 0, (int)(10*d), 0);
				icon.setLayoutParams(ilp);
				endCardLayout.addView(icon);
				RelativeLayout textLayout = new RelativeLayout(RewardVideoActivity.this);
                LinearLayout.LayoutParams tllp = new LinearLayout.LayoutParams((int)(155*d), LinearLayout.LayoutParams.WRAP_CONTENT);
                tllp.setMargins(0, 0, (int)(25*d), 0);
				textLayout.setLayoutParams(tllp);
				TextView title = new TextView(RewardVideoActivity.this);
				// Non-empty endtitle and enddesc values in the raw JSON override the ad's own
				// title and description on the card.
				final JSONObject rawJson = adData.getRawJson();
				String customizedTitle = null;
				String customizedDesc = null;
				if(rawJson != null){
					customizedTitle = AdUtil.optStringOrEmpty(rawJson,"endtitle");
					customizedDesc = AdUtil.optStringOrEmpty(rawJson,"enddesc");
				}
				title.setText(AdUtil.isNonEmpty(customizedTitle)?customizedTitle:adData.getTitle());
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				title.setTextColor(Color.parseColor("#222222"));
				title.setSingleLine();
				title.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				RelativeLayout.LayoutParams tilp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				tilp.setMargins(0, 0, 0, (int)(6*d));
				// The title needs an id for the BELOW rule on the description. View.generateViewId
				// exists only from API 17, so older devices use AdUtil's generator.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
					title.setId(AdUtil.generateViewId());
				}else{
					title.setId(View.generateViewId());
				}
				title.setLayoutParams(tilp);
				TextView desc = new TextView(RewardVideoActivity.this);
				desc.setText(AdUtil.isNonEmpty(customizedDesc)?customizedDesc:adData.getDesc());
				desc.setSingleLine();
				desc.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				desc.setTextColor(Color.parseColor("#444444"));
				RelativeLayout.LayoutParams dlp = new RelativeLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
				dlp.addRule(RelativeLayout.BELOW, title.getId());
				desc.setLayoutParams(dlp);
				textLayout.addView(title);
				textLayout.addView(desc);
				endCardLayout.addView(textLayout);
				ImageView jump = new ImageView(RewardVideoActivity.this);
                // Ad types 2, 3 and 6 get the video_down.png button image. All other types get
                // video_lp.png.
                if(adData.getAdType() ==2 || adData.getAdType() ==3 || adData.getAdType() ==6){
                    jump.setImageBitmap(AdUtil.loadResourceBitmap("video_down.png"));
                }else{
                    jump.setImageBitmap(AdUtil.loadResourceBitmap("video_lp.png"));
                }
				jump.setScaleType(ImageView.ScaleType.FIT_XY);
				LinearLayout.LayoutParams jlp = new LinearLayout.LayoutParams((int)(60*d), (int)(30*d));
				jump.setLayoutParams(jlp);
				endCardLayout.addView(jump);
				//点击
				videoContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ClickInfo info = new ClickInfo(
								touchDownX, 
								touchDownY, 
								touchUpX, 
								touchUpY, 
								videoContainer.getWidth(), 
								videoContainer.getHeight(), 
								(touchUpTime-touchDownTime),
								0L
								);
 						RewardVideoManager.getInstance().notifyAdClick(AdUtil.handleAdAction(RewardVideoActivity.this, adData.getExtraJson(), info, ""));
 						doVideoMonitor(VIDEO_MONITOR_CLICK, 1);
					}
				});
				// Records the touch-down and touch-up points and times for the click handler. It
				// returns false so the click listener still fires.
				videoContainer.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							touchDownX = (int) event.getX();
							touchDownY = (int) event.getY();
						    touchDownTime= System.currentTimeMillis();
							break;
						case MotionEvent.ACTION_MOVE:
							// A positive delta means the finger moved down. Every MOVE event
							// beyond 25 px sends another report, so one long drag can report many
							// times.
							int delY = (int) event.getY()-touchDownY;
							if(delY > 25) {
								//向下滑动
								if(!playbackClosed) {
									doVideoMonitor(RewardVideoActivity.VIDEO_MONITOR_AD_DOWNSCROLL, 1);
								}
							} else if(touchDownY-(int) event.getY() > 25){
								//向上滑动
								if(!playbackClosed) {
									doVideoMonitor(RewardVideoActivity.VIDEO_MONITOR_AD_UPSCROLL, 1);
								}
							}
							break;
						case MotionEvent.ACTION_UP:
							touchUpX = (int) event.getX();
							touchUpY = (int) event.getY();
							touchUpTime= System.currentTimeMillis();
							break;
						default:
							break;
						}
						return false;
					}
				});
				//判断是否显示卖点条
				if(endCardPending) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(endCardLayout != null && endCardLayout.getParent() == null && endLayout != null) {
								endLayout.addView(endCardLayout);
								startAnimation(endCardLayout, d);
							}
						}
					}, 300);
					endCardPending = false;
				}
				RelativeLayout.LayoutParams mllp = new RelativeLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
				mllp.addRule(RelativeLayout.CENTER_IN_PARENT);
				// The overlay fills the container and sits above the player and the cover, which
				// were added earlier.
				videoContainer.addView(endLayout, mllp);
			}

			@Override
			public void onRenderStart() {
				Logger.debug("onVideoLive");
				coverView.setVisibility(View.INVISIBLE);
				if(countdownTask!=null&&progressTask!=null)return;
				doVideoMonitor(RewardVideoActivity.VIDEO_MONITOR_LOAD_SUCCESS, 1);
				doVideoMonitor(RewardVideoActivity.VIDEO_MONITOR_STARTLIVE, 1);
				doVideoMonitor(RewardVideoActivity.VIDEO_MONITOR_FULL_SCREEN, 1);
				countdownTask = new CountdownTask();
				progressTask = new ProgressTask();
				remainingSeconds = videoDuration;
				countdownView.setText(remainingSeconds + "秒");
				// Integer math: a 30 s video gives a 300 ms step. A video under one second has
				// duration 0 and a 0 ms step, so all 101 progress ticks run back to back.
				progressInterval = videoDuration * 1000 / 100;
				progressTicks = 0;
				// The countdown's first tick comes one second later. The progress task runs at
				// once, so checkpoint 0 is handled at the start of playback.
				handler.postDelayed(countdownTask, 1000);
				adTickTime = System.currentTimeMillis();
				handler.post(progressTask);
			}
			
			@Override
			public void onSeekCompleted() {
				if(countdownTask!=null&&progressTask!=null) {
					if(countdownTask.isPaused) {
						if (remainingSeconds > 0) {
							countdownTask.resume();
						}
					}
					if(progressTask.isPaused) {
						progressTask.resume();
					}
				}
			}
			@Override
			public void onPlaybackError() {
				doVideoMonitor(RewardVideoActivity.VIDEO_MONITOR_PLAY_ERROR, 1);
				RewardVideoManager.getInstance().notifyAdFailed("video play error!!");
				RewardVideoActivity.this.finish();
			}
    	});
    	
    	// 在VideoView中播放指定路径的视频
    	File videoFile = null;
    	if(adData.getAdId()!=null) {
    		videoFile = new File(adData.getAdId());
    	}
    	// A missing path or file reports failure and finishes before the player is given a path.
    	// Nothing is added to the container in that case.
    	if (videoFile == null || !videoFile.exists()) {
    		RewardVideoManager.getInstance().notifyAdFailed("video is not onReady");
	        this.finish();
	        return;
        }
    	videoView.setVideoPath(adData.getAdId());
    	// Marks playback as closed and completed, which frees the back key and makes the close
    	// button finish at once. It reports the end, flags the ad as played, and posts the end UI.
    	// The manager's completion notice and the reward report go out at once, before that posted
    	// work runs.
    	videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    		@Override
			public void onCompletion(MediaPlayer mp) {
    			playbackClosed = true;
				playbackCompleted = true;
    			doVideoMonitor(RewardVideoActivity.VIDEO_MONITOR_NORMAL_END, 1);
    			doVideoMonitor(RewardVideoActivity.VIDEO_MONITOR_CLOSE_VIDEO, 1);
    			adData.getCore().setVideoIsPlayed(true);
    			handler.post(new Runnable() {
    				@Override
					public void run() {
    					if(adData != null){
    						JSONObject rawJson = adData.getRawJson();
        					// The endbutton field sets the call-to-action text. Without it, ad
        					// types 2, 3 and 6 get the download label and all others the details
        					// label.
        					String buttonText = "";
        					if(rawJson != null){
        						buttonText = AdUtil.optStringOrEmpty(rawJson, "endbutton");
        					}
    						if(!AdUtil.isNonEmpty(buttonText)){
    		                	if(adData.getAdType() ==2||adData.getAdType() ==3||adData.getAdType() ==6){
    		        				buttonText = "立即下载";
    		        			}else{
    		        				buttonText = "查看详情";
    		        			}
    						}
    						try{
    							// When showEndPage has replaced the container's contents, the
    							// fallback below is skipped. A thrown error is logged and the
    							// fallback runs instead.
    							if(showEndPage(buttonText)){
    								 return;
    							}
    						}catch(Exception e){
    							Logger.error(e);
    						}
    					}
    					// Fallback when no end page is shown, for example in landscape or with no
    					// image. It attaches the card if it is missing, removes the player, and
    					// shows the cover with endFrame when there is one.
    					if(endLayout != null && endCardLayout != null && endCardLayout.getParent() == null) {
    						endLayout.addView(endCardLayout);
    						float d = DeviceUtil.getMetrics(RewardVideoActivity.this).density;
    						startAnimation(endCardLayout, d);
    					}
    					if(videoContainer != null && videoView != null && videoView.getParent() == videoContainer) {
    						videoContainer.removeView(videoView);
    					}
    					//恢复img
    					if(endFrame != null) {
    						coverView.setVisibility(View.VISIBLE);
    						coverView.setImageBitmap(endFrame);
    					} else {
    						coverView.setVisibility(View.VISIBLE);
    					}
    				}
    			});
    			RewardVideoManager.getInstance().notifyPlayCompleted();
    			doVideoMonitor(RewardVideoActivity.VIDEO_MONITOR_REWARD_SUCCESS, 1); 
    		}
    	});
    	// The player starts at 1×1 px in the centre. onSizeChanged later sizes the cover to the
    	// reported video dimensions.
    	RelativeLayout.LayoutParams glp = new RelativeLayout.LayoutParams(1, 1);
    	glp.addRule(RelativeLayout.CENTER_IN_PARENT);
    	videoContainer.addView(videoView, glp);
    	// On a fresh build this seeks to the position stored on the ad core. onAdPauseByUser
    	// writes that position so playback can resume from it.
    	if(!pausedByUser) {
    		videoView.requestFocus();
    		videoView.seekTo(adData.getCore().playPosition);
    	}
    	//image
		videoContainer.setBackgroundColor(Color.parseColor("#66000000"));
		RelativeLayout.LayoutParams coverPara = new RelativeLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
    	coverPara.addRule(RelativeLayout.CENTER_IN_PARENT);
    	coverView.setScaleType(ImageView.ScaleType.FIT_XY);
    	// The cover is added after the player, so it draws on top until onRenderStart hides it.
    	videoContainer.addView(coverView, coverPara);
    	// Only on the first build: notifies the manager that the ad is shown, reports the
    	// impression, keeps the logo as endFrame, and schedules the card. iconstarttime is in
    	// seconds: 3 gives a 3000 ms delay, and a missing value gives 0, so the card is posted at
    	// once.
    	if(!initialized) {
    		RewardVideoManager.getInstance().notifyAdShow();
        	doVideoMonitor(RewardVideoActivity.VIDEO_MONITOR_SHOW, 1);
	        final JSONObject rawJson = adData.getRawJson();
    		endFrame =  adData.getLogoBitmap();
    		int iconShowDelayMs = 0;
    		if(rawJson != null) {
    			iconShowDelayMs = rawJson.optInt("iconstarttime", 0) * 1000;
    		}
        	handler.postDelayed(new Runnable() {
    			@Override
				public void run() {
            		// Covers three cases. If the overlay is built, the card is attached and slides
            		// in; if the card is not built yet, endCardPending is raised; if the card is
            		// already attached, nothing happens.
            		if(endLayout != null && endCardLayout != null && endCardLayout.getParent() == null) {
        				endLayout.addView(endCardLayout);
        				float d = DeviceUtil.getMetrics(RewardVideoActivity.this).density;
        				startAnimation(endCardLayout, d);
            		} else if(endCardLayout == null) {
            			endCardPending = true;
            		}
            		if(rawJson != null) {
            			// iconoffsettime counts seconds after the card was shown. A positive value
            			// slides the card down and removes it, while 0 or missing keeps it on
            			// screen. Errors, such as the overlay not existing, are logged.
            			int iconHideDelayMs = rawJson.optInt("iconoffsettime", 0) * 1000;
                		if(iconHideDelayMs > 0) {
                			handler.postDelayed(new Runnable() {
                				@Override
            					public void run() {
                					try{
                						float d = DeviceUtil.getMetrics(RewardVideoActivity.this).density;
                        				startAnimation2(endCardLayout, d);
                        				endLayout.removeView(endCardLayout);
                					}catch(Exception e){
                						Logger.error(e);
                					}
                				}
                				
                			}, iconHideDelayMs);
                		}
            		}
        		}
        	}, iconShowDelayMs);
        	initialized = true;
    	}
    

    }
	/**
	 * Callbacks for the continue-watching view that AdUtil.buildContinueWatchView builds inside
	 * the popup.
	 */
	public interface ExitDialogListener {
		void onContinue();
		void onExit();
	}
	/**
	 * Opens a full-screen popup whose view has a continue choice and an exit choice. Continue
	 * restarts the player unless playback has closed, resumes the timers and reports the resume.
	 * Exit stops and clears the player, reports skip and close-video, and finishes.
	 */
	private void showExitDialog() {
		exitDialog = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout dialog = AdUtil.buildContinueWatchView(this, exitDialog, "观看完整视频才可以获得奖励!", new ExitDialogListener() {
			@Override
			public void onContinue() {
				exitDialog = null;
				if(videoView != null&&progressTask!=null&&countdownTask!=null) {
					// Completion may set playbackClosed while the dialog is open. In that case
					// only the timers are resumed.
					if(!playbackClosed) videoView.start();
					progressTask.resume();
					if(countdownTask.isPaused) {
						// The countdown resumes only while seconds remain, so a finished countdown
						// is not rescheduled.
						if(remainingSeconds > 0) {
							countdownTask.resume();
						}
					}
					doVideoMonitor(RewardVideoActivity.VIDEO_MONITOR_AD_RESUME, 1);
				}
			}
			@Override
			public void onExit() {
				exitDialog = null;
				videoView.stopPlayback();
				videoContainer.removeAllViews();
				playbackClosed = true;
				doVideoMonitor(RewardVideoActivity.VIDEO_MONITOR_SKIP, 1);
				doVideoMonitor(RewardVideoActivity.VIDEO_MONITOR_CLOSE_VIDEO, 1);
				RewardVideoActivity.this.finish();
			}});
		RelativeLayout rl = new RelativeLayout(this);
		rl.addView(dialog);
		rl.setFocusable(true);
		rl.setFocusableInTouchMode(true);
		exitDialog.setContentView(rl);
		// A popup that does not take focus leaves key events with the activity window, where
		// onKeyDown consumes back until playback closes.
		exitDialog.setFocusable(false);// 不获得焦点
		exitDialog.setOutsideTouchable(false);// 外面不能点
		rl.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					//back key ignored
					return true;
				}
				return false;
			}
		});
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		try{
			// Showing the popup can throw if the window is not yet attached. The error is logged
			// and the dim step is skipped.
			exitDialog.showAtLocation(rootView, Gravity.CENTER, 0, 0);
			AdUtil.dimWindow(this);
		} catch(Exception e) {
			Logger.error(e);
		}
	}
	/**
	 * Slides the view up from 90 dp below its place to its place over 700 ms. fillAfter keeps it
	 * at the final position.
	 */
	public void startAnimation(View stUp, float d) {
		stUp.clearAnimation();
		TranslateAnimation ta = new TranslateAnimation(0, 0, (int)(90*d), 0);
		ta.setDuration(700);
		ta.setFillEnabled(true);
		ta.setFillAfter(true);
		stUp.startAnimation(ta);
	}
	/**
	 * The reverse slide: from its place down by 90 dp over 700 ms, staying there once it ends.
	 */
	public void startAnimation2(View stUp, float d) {
		stUp.clearAnimation();
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, (int)(90*d));
		ta.setDuration(700);
		ta.setFillEnabled(true);
		ta.setFillAfter(true);
		stUp.startAnimation(ta);
	}

	/**
	 * Counts whole seconds down on the handler, starting one second after the first frame. For a
	 * 15 s video the first tick shows 14, with elapsedSeconds = 15 - 14 + 1 = 2. When it reaches 0
	 * it stops rescheduling.
	 */
	class CountdownTask implements Runnable {
		public boolean isPaused = false;
		@Override
		public void run() {
		    remainingSeconds--;
		    elapsedSeconds = videoDuration - remainingSeconds+1;
		    //播放进度
    		countdownView.setText(remainingSeconds + "秒");
		    if (remainingSeconds > 0) {
		        // Removing pending copies before posting keeps at most one instance of the task
		        // queued.
		        handler.removeCallbacks(this);
		        handler.postDelayed(this, 1000L);
		        adTickTime = System.currentTimeMillis();
		    } else {
		        handler.removeCallbacks(this);
		    }
		}
		
		public void pause() {
		    isPaused = true;
		    adPauseTime = System.currentTimeMillis();
		    handler.removeCallbacks(this);
		}
		
		/**
		 * Finishes the interrupted second. A pause 400 ms after the last tick gives 1000 - 400 =
		 * 600 ms, and a gap longer than a second is clamped to 0 so the tick runs at once.
		 */
		public void resume() {
		    isPaused = false;
		    long delay = 1000 - (adPauseTime - adTickTime);
		    handler.postDelayed(this, delay <= 0 ? 0 : delay);
		}
	}
	// 按百分比推进播放进度并上报
	class ProgressTask implements Runnable {
	    public boolean isPaused = false;
	    @Override
	    public void run() {
	        // Handles the current percentage before advancing, so ticks 0 through 100 are each
	        // handled once over 101 runs.
	        reportPercentMonitor(progressTicks);
	        if(progressTicks == 50){
	        	doVideoMonitor(RewardVideoActivity.VIDEO_MONITOR_PLAY_HALF, 1);
	        }
	        progressTicks += 1;
	        // Rescheduling ends after tick 100, when the counter reaches 101.
	        if (progressTicks <= 100) {
	            handler.removeCallbacks(this);
	            handler.postDelayed(this, progressInterval);
	            progressTickTime = System.currentTimeMillis();
	        } else {
	            handler.removeCallbacks(this);
	        }
	    }
		
	    public void pause() {
	        isPaused = true;
	        progressPauseTime = System.currentTimeMillis();
	        handler.removeCallbacks(this);
	    }
		
	    public void resume() {
	        isPaused = false;
	        // Finishes the interrupted step. With a 300 ms step and a pause 120 ms after the last
	        // tick, the delay is 180 ms.
	        long delay = progressInterval - (progressPauseTime - progressTickTime);
	        handler.postDelayed(this, delay <= 0 ? 0 : delay);
	    }

	}
	/**
	 * Goes through the ad's track list. Each entry whose checkpoint, rounded to two decimals and
	 * multiplied by 100, equals the current tick fires all its URLs, and the other entries are
	 * kept. Writing back only the kept entries makes each checkpoint fire once: 0.5 gives 50.0 and
	 * fires at tick 50. If an exception occurs, the list is left unchanged.
	 */
	private void reportPercentMonitor(int progressStatus){
		try{
			JSONArray oarray = adData.getTrackUrls();
			JSONArray array = new JSONArray() ;
			for(int i =0; oarray!= null && i < oarray.length();i++){
				JSONObject monitor = oarray.getJSONObject(i);
				if(AdUtil.roundTo2Decimals(monitor.optDouble("checkpoint")) * 100 == progressStatus ){
					JSONArray urls = monitor.optJSONArray("urls");
					Logger.debug("doVideoPercentMonitor:  --------------------------" + progressStatus);
					for (int j = 0; urls != null && j < urls.length(); j++) {
						String url = urls.optString(j);
						AdUtil.httpGetWithLog(this, AdUtil.decodeUrl(url), true);
					}
				}else{
					array.put(monitor);
				}
			}
			adData.setTrackUrls(array);
		}catch(Exception e){
			Logger.error(e);
		}
	}
	
	/**
	 * Returns a new array with the placeholders filled. The time macros get the full duration, the
	 * begin macros 0 and the frame flags 1. behaviorType is doVideoMonitor's action argument. An
	 * exception ends the loop, so only the URLs handled before it are returned.
	 */
	private JSONArray replaceMacros(JSONArray array, int behaviorType){
		JSONArray newarray = new JSONArray();
		try{
			for (int j = 0; j < array.length(); j++) {
				String url = array.optString(j);
				//_VIDEO_TIME_
				if(url.contains("_VIDEO_TIME_")){
					url = url.replace("_VIDEO_TIME_", videoDuration + "");
				}
				if(url.contains("__DURATION__")){
					url = url.replace("__DURATION__", videoDuration + "");
				}
				//_BEGIN_TIME_
				if(url.contains("_BEGIN_TIME_")){
					url = url.replace("_BEGIN_TIME_", "0");
				}
				if(url.contains("__BEGINTIME__")){
					url = url.replace("__BEGINTIME__", "0");
				}
				//_END_TIME_
				if(url.contains("_END_TIME_")){
					url = url.replace("_END_TIME_", videoDuration + "");
				}
				if(url.contains("__ENDTIME__")){
					url = url.replace("__ENDTIME__", videoDuration + "");
				}
				//_PLAY_FIRST_FRAME_
				if(url.contains("_PLAY_FIRST_FRAME_")){
					url = url.replace("_PLAY_FIRST_FRAME_", "1");
				}
				if(url.contains("__FIRST_FRAME__")){
					url = url.replace("__FIRST_FRAME__", "1");
				}
				//__LAST_FRAME__
				if(url.contains("_PLAY_LAST_FRAME_")){
					url = url.replace("_PLAY_LAST_FRAME_", "1");
				}
				if(url.contains("__LAST_FRAME__")){
					url = url.replace("__LAST_FRAME__", "1");
				}
				// Each double-underscore form below is filled before the single one that it contains.
				//_SCENE_ 竖屏为1，横屏为4
				if(url.contains("__SCENE__")){
					url = url.replace("__SCENE__", (orientationMode==0?1:4) + "");
				}
				if(url.contains("_SCENE_")){
					url = url.replace("_SCENE_", (orientationMode==0?1:4) + "");
				}
				//_TYPE_
				if(url.contains("__TYPE__")){
					url = url.replace("__TYPE__", behaviorType + "");
				}
				if(url.contains("_TYPE_")){
					url = url.replace("_TYPE_", behaviorType + "");
				}
				//_BEHAVIOR_
				if(url.contains("__BEHAVIOR__")){
					url = url.replace("__BEHAVIOR__", (PLAY_MODE==0?1:2) + "");
				}
				if(url.contains("_BEHAVIOR_")){
					url = url.replace("_BEHAVIOR_", (PLAY_MODE==0?1:2) + "");
				}
				//_STATUS_
				if(url.contains("__STATUS__")){
					url = url.replace("__STATUS__", "0");
				}
				if(url.contains("_STATUS_")){//默认值为0
					url = url.replace("_STATUS_", "0");
				}
				//glog替换宏
				if(url.contains("als.baidu.com/clog/glog")){
					if(url.contains("%25%25area%25%25")){
						url = url.replace("%25%25area%25%25", "hot");
					}
					//已播放秒数，不超过广告时长
					if(url.contains("%25%25cur_time%25%25")){
						// Capped at the duration: 16 elapsed seconds on a 15 s video report 15.
						url = url.replace("%25%25cur_time%25%25", (elapsedSeconds>=videoDuration?videoDuration:elapsedSeconds)+"");
					}
					//毫秒时间戳
					if(url.contains("%25%25origin_time%25%25")){
						url = url.replace("%25%25origin_time%25%25", System.currentTimeMillis()+"");
					}
					if(url.contains("%25%25play_mode%25%25")){
						url = url.replace("%25%25play_mode%25%25", PLAY_MODE+"");
					}
					//默认0
					if(url.contains("%25%25start_time%25%25")){
						url = url.replace("%25%25start_time%25%25", "0");
					}
				}
				newarray.put(url);
			}
		}catch(Exception e){
			Logger.error(e);
		}
		return newarray;
	}
	
	/**
	 * Takes the first entry in the ad's tracking list whose tracking_event matches the code for
	 * this type, and uses its tracking_url array, or an empty one. Some event types on ad type 6
	 * add one extra report URL. Every URL has its macros filled, is decoded, has its placeholders
	 * replaced, and is requested with AdUtil.httpGetWithLog. A null adData or an empty list sends
	 * nothing, not even the extra URL.
	 */
	public void doVideoMonitor(int type, int action) {
		if(adData == null) return;
		JSONArray moniterGP = adData.getImageUrls();
		if(moniterGP == null || moniterGP.length() == 0) return;
		Logger.debug("doVideoMonitor:  --------------------------" +type);
		JSONArray moniters = null;
		try{
			for(int i = 0; i < moniterGP.length(); i++) {
				JSONObject monitor = moniterGP.getJSONObject(i);
				if(type == VIDEO_MONITOR_SHOW) { // 曝光
					if(monitor.optInt("tracking_event") == 1) {
						moniters = monitor.optJSONArray("tracking_url");
						break;
					}
				} else if(type == VIDEO_MONITOR_STARTLIVE) { // 播放
					if(monitor.optInt("tracking_event") == 101000) {
						moniters = monitor.optJSONArray("tracking_url");
						break;
					}
				} else if(type == VIDEO_MONITOR_CLICK) { // 点击
					if(monitor.optInt("tracking_event") == 102002) {
						moniters = monitor.optJSONArray("tracking_url");
						break;
					}
				} else if(type == VIDEO_MONITOR_SKIP) { // 跳过
					if(monitor.optInt("tracking_event") == 102003) {
						moniters = monitor.optJSONArray("tracking_url");
						break;
					}
				} else if(type == VIDEO_MONITOR_CLOSE) {
					if(monitor.optInt("tracking_event") == 102001) {
						moniters = monitor.optJSONArray("tracking_url");
						break;
					}
				}else if(type == VIDEO_MONITOR_LOAD_SUCCESS) {
					if(monitor.optInt("tracking_event") == 101101) {
						moniters = monitor.optJSONArray("tracking_url");
						break;
					}
				}else if(type == VIDEO_MONITOR_NORMAL_END) {
					if(monitor.optInt("tracking_event") == 101002) {
						moniters = monitor.optJSONArray("tracking_url");
						break;
					}
				}else if(type == VIDEO_MONITOR_PLAY_HALF) {
					if(monitor.optInt("tracking_event") == 101004) {
						moniters = monitor.optJSONArray("tracking_url");
						break;
					}
				}else if(type == VIDEO_MONITOR_REWARD_SUCCESS) {
					if(monitor.optInt("tracking_event") == 8) {
						moniters = monitor.optJSONArray("tracking_url");
						break;
					}
				}else if(type == VIDEO_MONITOR_FULL_SCREEN) {
					if(monitor.optInt("tracking_event") == 101001) {
						moniters = monitor.optJSONArray("tracking_url");
						break;
					}
				}else if(type == VIDEO_MONITOR_START_CARD_CLICK) {
					if(monitor.optInt("tracking_event") == 101003) {
						moniters = monitor.optJSONArray("tracking_url");
						break;
					}
				}else if(type == VIDEO_MONITOR_VOICE_ON2) {
					if(monitor.optInt("tracking_event") == 101006) {
						moniters = monitor.optJSONArray("tracking_url");
						break;
					}
				}else if(type == VIDEO_MONITOR_VOICE_OFF2) {
					if(monitor.optInt("tracking_event") == 101005) {
						moniters = monitor.optJSONArray("tracking_url");
						break;
					}
				}else if(type == VIDEO_MONITOR_AD_REPLAY) {
					if(monitor.optInt("tracking_event") == 101007) {
						moniters = monitor.optJSONArray("tracking_url");
						break;
					}
				}else if(type == VIDEO_MONITOR_AD_PAUSE) {
					if(monitor.optInt("tracking_event") == 101008) {
						moniters = monitor.optJSONArray("tracking_url");
						break;
					}
				}else if(type == VIDEO_MONITOR_AD_EXIT_FULLSCREEN) {
					if(monitor.optInt("tracking_event") == 101009) {
						moniters = monitor.optJSONArray("tracking_url");
						break;
					}
				}else if(type == VIDEO_MONITOR_AD_UPSCROLL) {
					if(monitor.optInt("tracking_event") == 101010) {
						moniters = monitor.optJSONArray("tracking_url");
						break;
					}
				}else if(type == VIDEO_MONITOR_AD_DOWNSCROLL) {
					if(monitor.optInt("tracking_event") == 101011) {
						moniters = monitor.optJSONArray("tracking_url");
						break;
					}
				}else if(type == VIDEO_MONITOR_AD_RESUME) {
					if(monitor.optInt("tracking_event") == 101013) {
						moniters = monitor.optJSONArray("tracking_url");
						break;
					}
				}else if(type == VIDEO_MONITOR_VOLUE_ON) {
					if(monitor.optInt("tracking_event") == 888) {
						moniters = monitor.optJSONArray("tracking_url");
						break;
					}
				}else if(type == VIDEO_MONITOR_VOLUE_OFF) {
					if(monitor.optInt("tracking_event") == 999) {
						moniters = monitor.optJSONArray("tracking_url");
						break;
					}
				}else if(type == VIDEO_MONITOR_PLAY_ERROR) {//error
					if(monitor.optInt("tracking_event") == 11) {
						moniters = monitor.optJSONArray("tracking_url");
						break;
					}
				}else if(type == VIDEO_MONITOR_CLOSE_VIDEO) {//虚拟
					if(monitor.optInt("tracking_event") == 10) {
						moniters = monitor.optJSONArray("tracking_url");
						break;
					}
				
				}
			}
			if(moniters == null) {
				moniters = new JSONArray();
			}
			// Start, skip and close on ad type 6 map to event_type 4, 5 and 6. Except for start,
			// it also reports the seconds watched: duration 15 with 9 remaining gives
			// video_play_time 6.
			if((type == VIDEO_MONITOR_STARTLIVE||type == VIDEO_MONITOR_CLOSE||type == VIDEO_MONITOR_SKIP) && adData.getAdType() == 6){
				int width = DeviceUtil.getMetrics(this).widthPixels;
		        int height = DeviceUtil.getMetrics(this).heightPixels;
		        // Looking up the package info can throw. The outer catch then logs the error, and
		        // no URL for this event is sent.
		        PackageInfo pckg = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		        String imei = DeviceUtil.getUUIDAndType(this).second;
		        int etype = 4;
		        if(type == VIDEO_MONITOR_STARTLIVE){
		        	etype = 4;
		        }else if(type == VIDEO_MONITOR_SKIP){
		        	etype = 5;
		        }else if(type == VIDEO_MONITOR_CLOSE){
		        	etype = 6;
		        }
		        // The extra report carries the screen size, app and OS versions, device
		        // identifiers, network type and density bucket, all taken from DeviceUtil and
		        // AdUtil.
		        String surl = "https://is.snssdk.com/api/ad/union/event_report/?event_type="+etype+"&app_version="+pckg.versionName+"&os_version="+DeviceUtil.getVersion(Build.VERSION.RELEASE)+"&mac="+DeviceUtil.getLocalMacAddress(this)+"&width="+width+"&height="+height+"&imei="+(imei==null?"":imei)+"&openudid="+AdUtil.getAndroidId(this)+"&nt="+DeviceUtil.getToutiaoNetType(this)+"&display_density="+AdUtil.getDensityBucket(this) + (type==VIDEO_MONITOR_STARTLIVE?"":"&video_play_time="+(videoDuration-remainingSeconds));
		        moniters.put(surl);
			}
			moniters = replaceMacros(moniters, action);
			for (int j = 0; j < moniters.length(); j++) {
				String murl = moniters.optString(j);
				AdUtil.httpGetWithLog(this, AdUtil.replaceUrlPlaceholders(this, AdUtil.decodeUrl(murl)), true);
			}
		}catch(Exception e){
			Logger.error(e);
		}
		switch(type) {
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (screenReceiver != null) {
		    unregisterReceiver(screenReceiver);
		}
		try{
			this.onDestroyAd();
			RewardVideoManager.release();
			try {
				AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		        int streamType = AudioManager.STREAM_MUSIC;
		        int MAX_VOLUME = am.getStreamMaxVolume(streamType);
		        // The volume from before playback is put back. When none was saved (the screen
		        // closed before its overlay was built), it falls back to one third of the maximum.
		        am.setStreamVolume(streamType, savedVolume<0?MAX_VOLUME/3:savedVolume, 0);
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}catch(Exception e) {
			Logger.error(e);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		try{
			this.onAdPauseByUser();
		}catch(Exception e) {
			Logger.error(e);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		try{
			this.onAdResumeByUser();
		}catch(Exception e) {
			Logger.error(e);
		}
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while playback is not closed. After completion, skip or exit, it
        // finishes the activity as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && !playbackClosed) {
    		Logger.debug("RewardVideo palying!!");
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Acts only after a pause made by onAdPauseByUser, and only while the keyguard is not
	 * restricting input. Otherwise pausedByUser stays set and a later resume tries again. A player
	 * at position 0 is reloaded from the file and seeked, and onSeekCompleted then restarts the
	 * timers. Any other position restarts the player and the timers directly. After playback has
	 * closed, only the cover is shown.
	 */
	public void onAdResumeByUser() {
		KeyguardManager km = (KeyguardManager) this.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
		boolean keyguardLocked = km.inKeyguardRestrictedInputMode();

		if (pausedByUser & !keyguardLocked) {// 播放已经关闭时回到前台，不再重起播放
			pausedByUser = false;
			if(videoView != null &&!playbackClosed){
				// Position 0 is treated as a player that must be reloaded, with the same file
				// check as in buildVideoView.
				if(videoView.getCurrentPosition() == 0){
					File videoFile = null;
			    	if(adData.getAdId()!=null) {
			    		videoFile = new File(adData.getAdId());
			    	}
			    	if (videoFile == null || !videoFile.exists()) {
			    		RewardVideoManager.getInstance().notifyAdFailed("video is not onReady");
				        this.finish();
				        return ;
			        }
			    	videoView.setVideoPath(adData.getAdId());
			    	videoView.requestFocus();
					videoView.seekTo(adData.getCore().playPosition);
				}else{
					videoView.start();	
					if (countdownTask.isPaused) {
						countdownTask.resume();
					}
					if(progressTask.isPaused){
						progressTask.resume();
					}
					doVideoMonitor(RewardVideoActivity.VIDEO_MONITOR_AD_RESUME, 1);
				}
			}else if (playbackClosed) {
				coverView.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Pauses the player and both timers if the video is playing, and saves the current position on
	 * the ad core for the next resume. It closes any open exit dialog and restores the window
	 * alpha, then shows the cover.
	 */
	public void onAdPauseByUser(){
		pausedByUser = true;
		if (videoView != null) {
			
			if (videoView.isPlaying()) {
				videoView.pause();
				if (countdownTask != null) {
					countdownTask.pause();
				}
				if (progressTask != null) {
					progressTask.pause();
				}
			}
			//记录播放位置，恢复时从此处继续
			adData.getCore().playPosition = videoView.getCurrentPosition();
			if(exitDialog != null && exitDialog.isShowing()) {
				exitDialog.dismiss();
				exitDialog = null;
				AdUtil.restoreWindowAlpha(RewardVideoActivity.this);
			}
			coverView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Builds a white vertical page, only in portrait and only when endFrame or the cover bitmap is
	 * available. The page holds the header image, an icon that overlaps it by 29 dp, the title, an
	 * optional rating row and a quoted description. It replaces the container's contents with the
	 * page, a call-to-action button and a close image, and returns true. Otherwise it returns
	 * false and the caller uses the cover fallback.
	 */
	private boolean showEndPage(String buttonText){
		float d =  DeviceUtil.getMetricsNow(this).density;
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setBackgroundColor(Color.WHITE);
		//image
		if(endFrame == null && adData != null) {
			// The logo saved at start is used first. The cover (the ad's main image) is only the fallback.
			endFrame = adData.getCoverBitmap();
		}
		if (endFrame != null && adData != null && !isLandscape) {
		    CurvedImageView himageView = new CurvedImageView(RewardVideoActivity.this);
		    himageView.setScaleType(ImageView.ScaleType.FIT_XY);
		    LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(202*d));
		    himageView.setImageBitmap(endFrame);
		    himageView.setLayoutParams(hlp);
		    layout.addView(himageView);
		    Bitmap iconBitmap = adData.getIconBitmap();
		    if(iconBitmap == null) {
		    	iconBitmap = adData.getImageBitmap();
		    }
		    if(iconBitmap != null) {
			    iconBitmap = AdUtil.toRoundedBitmap(iconBitmap, (int)(12*d));
			    ImageView icon = new ImageView(RewardVideoActivity.this);
				icon.setImageBitmap(iconBitmap);
				LinearLayout.LayoutParams il = new LinearLayout.LayoutParams((int)(70*d), (int)(70*d));
				il.gravity = Gravity.CENTER_HORIZONTAL;
				il.setMargins(0, -(int)(29*d), 0, (int)(20*d));
				icon.setLayoutParams(il);
				layout.addView(icon);
		    }
			TextView appname = new TextView(RewardVideoActivity.this);
			appname.setSingleLine();
			appname.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			String title = ""; 
			String desc = "";
			int rating = 0;
			int comments = 0;
			final JSONObject rawJson = adData.getRawJson();
			if(rawJson != null){
				title = AdUtil.optStringOrEmpty(rawJson, "endtitle");
				desc = AdUtil.optStringOrEmpty(rawJson, "enddesc");
				rating = rawJson.optInt("endrating", 0);
				comments = rawJson.optInt("endcomments", 0);
			}
			// When no endcomments value is given, a number from 1500 to 1999 is shown:
			// Math.random() * 500 falls in [0, 500).
			if(comments == 0){
				comments = (int)(Math.random() * 500) + 1500;
			}
			appname.setText(AdUtil.isNonEmpty(title)?title:adData.getTitle());
			appname.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(21*d));
			appname.setTextColor(Color.parseColor("#232323"));
			appname.setGravity(Gravity.CENTER_HORIZONTAL);
			layout.addView(appname);
			// The rating row appears only for a positive endrating. A rating of 4 shows "4.0",
			// four filled stars and one empty star, and a rating above 5 shows no empty stars.
			if(rating>0){
				LinearLayout ratingLayout =  new LinearLayout(RewardVideoActivity.this);
				ratingLayout.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				rlp.setMargins(0, (int)(20*d), 0, 0);
				ratingLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				layout.addView(ratingLayout, rlp);
				 TextView ratingText = new TextView(RewardVideoActivity.this);
				 ratingText.setSingleLine();
				 ratingText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				 ratingText.setText(String.valueOf(rating)+".0");
				 ratingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(13*d));
				 ratingText.setTextColor(Color.parseColor("#232323"));
				 LinearLayout.LayoutParams rtlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				 rtlp.gravity = Gravity.CENTER_VERTICAL;
				 ratingLayout.addView(ratingText, rtlp);
				 
				 LinearLayout ratingStar =  new LinearLayout(RewardVideoActivity.this);
				 ratingStar.setOrientation(LinearLayout.HORIZONTAL);
				 LinearLayout.LayoutParams rstar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				 rstar.gravity = Gravity.CENTER_VERTICAL;
				 ratingStar.setLayoutParams(rstar);
				 Bitmap starOn = AdUtil.loadResourceBitmap("xx_on.png");
				 Bitmap starOff = AdUtil.loadResourceBitmap("xx_off.png");
				 LinearLayout.LayoutParams df = new LinearLayout.LayoutParams((int)(9*d), (int)(9*d ));
				 df.gravity = Gravity.CENTER_VERTICAL;
				 df.setMargins((int)(6*d), 0, 0, 0);
				 for (int i = 0; i <rating; i++){
				 ImageView imageView = new ImageView(RewardVideoActivity.this);
				 imageView.setImageBitmap(starOn);
				 ratingStar.addView(imageView, df);
				 }
				 for (int i = 0; i <5-rating; i++) {
				 ImageView imageView = new ImageView(RewardVideoActivity.this);
				 imageView.setImageBitmap(starOff);
				 ratingStar.addView(imageView, df);
				 }
				 ratingLayout.addView(ratingStar);
				 
				 View split = new View(RewardVideoActivity.this);
				 split.setBackgroundColor(Color.parseColor("#a0a0a0"));
				 LinearLayout.LayoutParams lp_split = new LinearLayout.LayoutParams((int)(1*d), (int)(15*d ));
				 lp_split.gravity = Gravity.CENTER_VERTICAL;
				 lp_split.setMargins((int)(10*d), 0, 0, 0);
				 ratingLayout.addView(split, lp_split);
				 TextView commentText = new TextView(RewardVideoActivity.this);
				 commentText.setSingleLine();
				 commentText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				 commentText.setText(comments+"评论");
				 commentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(13*d));
				 commentText.setTextColor(Color.parseColor("#232323"));
				 LinearLayout.LayoutParams ctlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				 ctlp.setMargins((int)(10*d), 0, 0, 0);
				 ctlp.gravity = Gravity.CENTER_VERTICAL;
				 ratingLayout.addView(commentText, ctlp);
			}
			// Uses enddesc when it is set, otherwise the ad's own description. The text is shown
			// in quotes, and the block is left out when both are empty.
			if(AdUtil.isNonEmpty(desc)){
				TextView adesc = new TextView(RewardVideoActivity.this);
				adesc.setSingleLine();
				adesc.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				adesc.setText("\""+desc+"\"");
				adesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(16*d));
				adesc.setTextColor(Color.parseColor("#444444"));
				LinearLayout.LayoutParams ctlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ctlp.setMargins(0, (int)(30*d), 0, 0);
				layout.addView(adesc, ctlp);
			}else{
				desc = adData.getDesc();
				if(AdUtil.isNonEmpty(desc)){
					TextView adesc = new TextView(RewardVideoActivity.this);
					adesc.setSingleLine();
					adesc.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
					adesc.setText("\""+desc+"\"");
					adesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(16*d));
					adesc.setTextColor(Color.parseColor("#444444"));
					LinearLayout.LayoutParams ctlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					ctlp.setMargins(0, (int)(30*d), 0, 0);
					layout.addView(adesc, ctlp);
				}
			}
			RelativeLayout clickChild =  new RelativeLayout(RewardVideoActivity.this);
			clickChild.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 ClickInfo info = new ClickInfo(
							 touchDownX,
							 touchDownY,
							 touchUpX,
							 touchUpY,
							 videoContainer.getWidth(), 
							 videoContainer.getHeight(),
							 (touchUpTime-touchDownTime),
							 0L
							 );
					 RewardVideoManager.getInstance().notifyAdClick(AdUtil.handleAdAction(RewardVideoActivity.this, adData.getExtraJson(), info, ""));
					 doVideoMonitor(VIDEO_MONITOR_CLICK, 1);
				 }
		 });
			// Unlike the video overlay, this handler records screen coordinates. It swaps the
			// button background on press and release for feedback, and returns false so the click
			// listener still runs.
			clickChild.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {  
					case MotionEvent.ACTION_DOWN:  
						touchDownX = (int)event.getRawX();
						touchDownY = (int)event.getRawY(); 
					    touchDownTime= System.currentTimeMillis();
					    AdUtil.applyDarkBlueBackground(RewardVideoActivity.this, clickChild);
					    break;  
					case MotionEvent.ACTION_UP:
						touchUpX = (int)event.getRawX();
						touchUpY = (int)event.getRawY();
						touchUpTime= System.currentTimeMillis();
					    AdUtil.applyPrimaryBackground(RewardVideoActivity.this, clickChild);
						break;
					}
					return false;
				}
			});
			RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams((int)(237*d), (int)(38*d));
			clp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			clp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// The 237×38 dp button is centred horizontally, 123 dp above the bottom of the
			// container.
			clp.setMargins(0, 0, 0, (int)(123*d));
			clickChild.setLayoutParams(clp);
			AdUtil.applyPrimaryBackground(RewardVideoActivity.this, clickChild);
			TextView cta = new TextView(RewardVideoActivity.this);
			cta.setSingleLine();
			cta.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			cta.setText(buttonText);
			cta.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(16*d));
			cta.setTextColor(Color.parseColor("#ffffff"));
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
			rp.addRule(RelativeLayout.CENTER_IN_PARENT);
			cta.setLayoutParams(rp);
			clickChild.addView(cta);
			ImageView closeBtn =  new ImageView(RewardVideoActivity.this);
			RelativeLayout.LayoutParams cp = new RelativeLayout.LayoutParams((int)(27*d), (int)(27*d));
			cp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			cp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			cp.setMargins(0, (int)(14*d), (int)(12*d), 0);
			closeBtn.setLayoutParams(cp);
			closeBtn.setImageBitmap(AdUtil.loadResourceBitmap("endPage_close.png"));
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finishes directly. onDestroy then sends the close report and deletes the
					// video file.
					RewardVideoActivity.this.finish();
				}
			});
			if(videoContainer != null){
				videoContainer.removeAllViews();
				videoContainer.addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				videoContainer.addView(clickChild);
				videoContainer.addView(closeBtn);
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns the last touch-down and touch-up points as a JSON object with string values. If
	 * building the JSON fails, it returns an empty string.
	 */
	public String getAbsoluteCoord(){
		JSONObject obj = new JSONObject();
		String coord = "";
		try {
			obj.put("down_x", String.valueOf(touchDownX));
			obj.put("down_y", String.valueOf(touchDownY));
			obj.put("up_x", String.valueOf(touchUpX));
			obj.put("up_y", String.valueOf(touchUpY));
			coord =obj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return coord;
	}
	/**
	 * Scales the last touch points to a 1000×1000 grid over the given view: in a 540 px wide view,
	 * x = 270 becomes 500. For a view of size 0, a coordinate of 0 becomes 0 (NaN cast to int) and
	 * any other coordinate becomes Integer.MAX_VALUE.
	 */
	public String getRelativeCoord(View onView){
		JSONObject obj = new JSONObject();
		String coord = "";
		try {
			double relative_width = 1000;
			double relative_height = 1000;
			double w_p = (double)(onView.getWidth());
			double h_p = (double)(onView.getHeight());
			obj.put("down_x", String.valueOf((int)(touchDownX * (relative_width / w_p))));
			obj.put("down_y", String.valueOf((int)(touchDownY * (relative_height / h_p))));
			obj.put("up_x", String.valueOf((int)(touchUpX * (relative_width / w_p))));
			obj.put("up_y", String.valueOf((int)(touchUpY * (relative_height / h_p))));
			coord =obj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return coord;
	}
    /**
     * Clears every pending handler task first: the timers, the card show and hide, and the posted
     * completion UI. None of them can run after teardown. It then reports the close, notifies
     * dismissal, stops the player, empties the container, and deletes the local video file named
     * by getAdId.
     */
    public void onDestroyAd() {
    	handler.removeCallbacksAndMessages(null);
    	doVideoMonitor(RewardVideoActivity.VIDEO_MONITOR_CLOSE, 1);
        RewardVideoManager.getInstance().notifyAdDismiss();
        if(this.videoView != null){
        	if(videoView.isPlaying())
        		this.videoView.pause();
        	this.videoView.stopPlayback();
        }
        if(this.videoContainer != null){
        	this.videoContainer.removeAllViews();
        }
        if(this.adData != null && AdUtil.isNonEmpty(this.adData.getAdId())){
        	File videofile = new File(adData.getAdId());
            if(videofile.exists()){
            	videofile.delete();
            }
        }
    }
}
