/*
 * Builds and shows a native interstitial ad. A background load fills fields with the ad's JSON,
 * image and logo, and one of several show methods turns them into a view tree. That tree goes into
 * a full-screen PopupWindow, a bottom PopupWindow for the banner style, or straight into the
 * activity's decor view for showPopupWithMode. A show call made before any bitmap exists records
 * shown and lastActiveTime and posts loadRunnable; when the load ends it messages handler, which
 * replays the same show for the stored closeMode if the request is under 30 seconds old. The flags
 * shown, inflated, showing and rebuilding, plus closeMode, are shared by every show method,
 * dismiss, closeAd and onConfigurationChanged, which tears the layout down and rebuilds it on
 * rotation. Touch positions and times captured in dispatchTouchEvent feed the ClickInfo that each
 * click listener builds.
 */
package com.fenvezo.union.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvezo.union.API;
import com.fenvezo.union.AdView;
import com.fenvezo.union.util.AdRequestParams;
import com.fenvezo.union.util.AdUtil;
import com.fenvezo.union.util.DateConfig;
import com.fenvezo.union.util.DeviceUtil;
import com.fenvezo.union.util.LogQueue;
import com.fenvezo.union.util.LogWriter;
import com.fenvezo.union.util.Logger;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The view is itself the content root. Each show method sets its orientation, adds children to it
 * and then places it inside a popup or the decor view, so it can have only one parent at a time.
 * For that reason every teardown path (dismiss, closeAd, onConfigurationChanged, onDestroy) calls
 * removeAllViews and detaches it from its parent before anything is rebuilt.
 */
public class NativeInterstitialView extends LinearLayout {

	/**
	 * Context given to the constructor. onDestroy casts it to Activity to restore the window
	 * alpha, while the show methods cast getContext() instead; both need an Activity for the
	 * dimming and popup steps to work.
	 */
	Context context;
	AdView adView;
	String slotId;
	String placementKey;
	/**
	 * Written on the load thread and read on the main thread, hence volatile. Each show method
	 * replaces it with a resized copy. dismiss and closeAd set it to null, so after any close a
	 * new load is needed before the ad can be shown again.
	 */
	volatile Bitmap bitmap;
	long requestTime;
	/**
	 * Target size written by computeImageSize while a load is processing the fetched image.
	 */
	int imageWidth = 0, imageHeight = 0;
	private Bitmap logoBitmap;
	private String title = "", description = "";
	/**
	 * Copied from the ad's interaction_type. Values 2 or 3 select the cp_click_down hint and 1 or
	 * 5 the cp_click_lp hint in the card, text and icon styles. The download style uses
	 * down_action_1 only for 1. It stays 1 until a load sets it.
	 */
	private int interactionType = 1;
	/**
	 * Cleared only in onDestroy. After that, neither the show methods nor requestAd post
	 * loadRunnable again, so a destroyed view never starts another network request.
	 */
	private boolean allowLoad = true;
	/**
	 * Moment the HTTP response came back. ClickInfo measures display latency from the later of
	 * this and firstShowTime, so a preloaded ad is timed from the user's request rather than from
	 * the load.
	 */
	private long requestEndTime;
	
	/**
	 * Touch positions relative to this view. dispatchTouchEvent writes them for every down and up,
	 * and so do listeners installed by setTouchListener. The click listeners and both coordinate
	 * getters read them as they are at the moment of the click.
	 */
	public double downX, downY;
	public double upX, upY;
	/**
	 * Fits the bitmap into 75% of the screen while keeping its aspect ratio. Portrait starts from
	 * 75% of the width and shrinks both sides by 10% until the height fits within 75% of the
	 * screen height. Example on 1080x1920 with a 600x1200 bitmap: 810x1620, then 729x1458, then
	 * 656x1312, where it stops. Landscape does the same with the short side as the height base and
	 * the long side as the limit. It reads displayMetrics, so initDisplayMetrics must have run
	 * first. Any orientation value other than these two leaves the previous sizes in place.
	 */
	private void computeImageSize(Context context, Bitmap bitmap) {
		int orientation = context.getResources().getConfiguration().orientation;
		int bitW = bitmap.getWidth();
		int bitH = bitmap.getHeight();
		int maxW = displayMetrics.widthPixels;
		int maxH = displayMetrics.heightPixels;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			imageWidth = (int) (maxW * 0.75);
			imageHeight = (int) (maxW * 0.75 * bitH / bitW);
			while (imageHeight > (int) (maxH * 0.75)) {
				imageWidth = (int) (imageWidth * 0.9);
				imageHeight = (int) (imageHeight * 0.9);
			}

		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Taking max and min makes this branch independent of which metric the display reports
			// as width at the moment of the call.
			int lw = maxW > maxH ? maxW : maxH;
			int sw = maxW < maxH ? maxW : maxH;
			imageHeight = (int) (sw * 0.75);
			imageWidth = (int) (sw * 0.75 * bitW / bitH);
			while (imageWidth > (int) (lw * 0.75)) {
				imageHeight = (int) (imageHeight * 0.9);
				imageWidth = (int) (imageWidth * 0.9);
			}
		}
	}

	/**
	 * Refreshed at construction and at the start of every inflate, so sizes follow the current
	 * rotation. Because the field is assigned before the lookup, a failed lookup leaves an
	 * unfilled object rather than null.
	 */
	private DisplayMetrics displayMetrics;

	/**
	 * Fills displayMetrics from the default display of the WindowManager obtained through adView's
	 * application context. Any exception, including a null adView, is logged and otherwise
	 * ignored.
	 */
	public void initDisplayMetrics() {
		try {
			this.displayMetrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) this.adView.getContext()
					.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(this.displayMetrics);
		} catch (Exception e) {
			Logger.warn(e);
		}

	}

	/**
	 * Layout chosen by the most recent show call. handler and onConfigurationChanged switch on it
	 * to replay the same layout. The close buttons, dismiss and closeAd all reset it to 1
	 * afterwards.
	 */
	private int closeMode;
	/**
	 * Recreated on every inflate. onConfigurationChanged takes a non-null, visible imageView as
	 * the sign that a layout was built and needs rebuilding.
	 */
	ImageView imageView = null;

	String placementInfo = "";
	// 切换关闭按钮尺寸及各偏移量（小关闭按钮 / 常规关闭按钮）
	public void setSmallClose(boolean b) {
		smallClose = b;
		if (!smallClose) {
			closeSize = 30;
			verticalOffset = 15;
			horizontalOffset = 20;
			bannerOffset = 5;
		} else {
			closeSize = 15;
			verticalOffset = 7.5;
			horizontalOffset = 7.5;
			bannerOffset = 3.75;
		}
	}

	/**
	 * Static, so a change affects every instance. It is copied into countdownSeconds in the
	 * constructor and again on every dismiss.
	 */
	public static int DEFAULT_COUNTDOWN_SECONDS = 5;
	/**
	 * Static switch shared by all instances. When true, the detailed and banner styles add the
	 * countdown label above their content and start countdownRunnable 200 ms after the popup
	 * appears.
	 */
	public static boolean showCountdown = false;
	/**
	 * Remaining seconds shown in the label. countdownRunnable decrements it, and the constructor
	 * and dismiss reset it to the default.
	 */
	private int countdownSeconds;

	boolean smallClose = false;

	/**
	 * Stores its arguments and reads the display metrics; no request is made here. Loading starts
	 * only when requestAd or a show method posts loadRunnable, and shown starts false so a
	 * finished load does not pop up by itself.
	 */
	public NativeInterstitialView(Context context, AdView ad, String slotId,
			String placementKey, String placementInfo, API api) {
		super(context);
		this.placementInfo = placementInfo;
		countdownSeconds = DEFAULT_COUNTDOWN_SECONDS;
		this.slotId = slotId;
		this.placementKey = placementKey;
		this.adView = ad;
		this.context = context;
		this.api = api;
		this.shown = false;
		initDisplayMetrics();
	}

	/**
	 * shown means a show was requested and is still wanted: it is set by show(true) and cleared by
	 * the close paths or when the 30-second window runs out, and the load thread replays a show
	 * only while it is true. inflated means a layout currently exists, which turns a repeated
	 * show(true) into a timestamp refresh.
	 */
	boolean shown = false;
	boolean inflated = false;

	/**
	 * Set by every show method except showPopupWithMode and cleared by dismiss.
	 * onConfigurationChanged uses it to tell the popup layouts from the decor-view one, and
	 * onDestroy uses it to pick dismiss over closeAd.
	 */
	public boolean showing = false;

	/**
	 * Time of the latest show(true). handler compares it with the current time to decide whether a
	 * show requested before the load finished is still wanted.
	 */
	long lastActiveTime = 0;

	/**
	 * Tied to the main looper so the load thread can hand a finished ad to the UI thread with
	 * sendEmptyMessage; the message content is ignored. It replays the show with requestAd true,
	 * so onAdShow and the impression report happen at this point, and because shown is already
	 * true, firstShowTime keeps the time of the original request. Example: a show at t=0 whose
	 * load finishes at t=12 s builds the layout, while one finishing at t=40 s only clears shown.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (System.currentTimeMillis() - lastActiveTime < 30 * 1000) {
					switch (closeMode) {
					case AdView.NATIVEINTERSTIALAD_TYPE_ONLYPICTURE1:
					case AdView.NATIVEINTERSTIALAD_TYPE_ONLYPICTURE2:
					case AdView.NATIVEINTERSTIALAD_TYPE_ONLYPICTURE3:
						showWithMode(true, closeMode);
						break;
					case AdView.NATIVEINTERSTIALAD_TYPE_DETAILED1:
						showCardStyle(true);
						break;
					case AdView.NATIVEINTERSTIALAD_TYPE_DETAILED2:
						showSimpleStyle(true);
						break;
					case AdView.NATIVEINTERSTIALAD_TYPE_DETAILED3:
						showImageStyle(true);
						break;
					case AdView.NATIVEINTERSTIALAD_TYPE_DETAILED4:
						showIconStyle(true);
						break;
					case AdView.NATIVEINTERSTIALAD_TYPE_DETAILED5:
						showDownloadStyle(true);
						break;
					case AdView.NATIVEINTERSTIALAD_TYPE_DETAILED6:
						showTextStyle(true);
						break;
					case AdView.NATIVEINTERSTIALAD_TYPE_BANNER:
						showBannerStyle(true);
						break;
					default:
						showCardStyle(true);
						break;
					}
				} else {
					// Too late to display. Clearing shown stops later loads from opening the ad
					// unasked, and the next show(true) records a fresh firstShowTime.
					shown = false;
				}
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	};

	/**
	 * Scheduled 5 s after the load thread starts the log writer. When both the writer's backlog
	 * and the shared log queue are empty, it interrupts the writer thread so it stops until the
	 * next logged request starts it again.
	 */
	Runnable removeCheckRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				if (LogWriter.getInstance(adView.getContext()).isEmpty()
						&& LogQueue.getInstance().isEmpty()) {
					LogWriter.getInstance(adView.getContext()).interrupt();
					Logger.info("SDK write runable has removed now!!");
				} else {
					adView.mHandler.postDelayed(this, 5000L);
					adView.mHandler.removeCallbacks(this);
				}
			} catch (Exception e) {
				Logger.error(e);
			}

		}

	};

	/**
	 * Records the same down and up positions as dispatchTouchEvent, but from a child's own touch
	 * listener. Returning false leaves the event to the child's normal click handling, so the
	 * click listener still fires after the position is stored. A null view is ignored.
	 */
	public void setTouchListener(View v) {
		// 说明：使用getRawX获取的是触摸位置相对于屏幕的坐标，getX获取的是触摸位置相对于该View的坐标
		if (v == null) {
			return;
		}
		v.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					downY = event.getY();
					Logger.debug("down X= " + downX + "    down Y = " + downY);
					break;
				case MotionEvent.ACTION_UP:
					upX = event.getX();
					upY = event.getY();
					Logger.debug("up X= " + upX + "    up Y = " + upY);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Image-only layout with three possible close-button positions, of which mode selects which
	 * stay visible. With a bitmap, the image is sized to 3/4 of the screen width in portrait (a
	 * 1080px-wide screen and a 600x400 bitmap give 810x540). In landscape it is sized to half the
	 * screen height (1080px high gives 810x540 for the same bitmap). Corners are rounded by 10dp
	 * and the result is shown in a full-screen popup over a dimmed activity. Without a bitmap it
	 * posts loadRunnable and relies on handler to call it again.
	 */
	public void showWithMode(boolean requestAd, int mode){
		if (requestAd) {
			// A repeated show(true) while a layout exists only keeps the request alive. Going on
			// would build a second layout and report onAdShow and the impressions again.
			if (inflated) {
				lastActiveTime = System.currentTimeMillis();
				return;
			} else if (!shown) {
				// Set only on the first request of a cycle, so the replay from handler and later
				// repeats keep the user's original request time for ClickInfo.
				this.firstShowTime = System.currentTimeMillis();
			}
			shown = true;
			lastActiveTime = System.currentTimeMillis();
		}

		// Stored before the bitmap check so the replay from handler, and any rotation rebuild,
		// pick this same layout even when the first call had to wait for the load.
		closeMode = mode;
		showing = true;
		if (null != this.bitmap) {
			// Re-reading the metrics here makes a rebuild after rotation size the image for the
			// new screen shape.
			initDisplayMetrics();
			Logger.debug("bitmap != null");
			inflated = true;

			final Context context = getContext();
			this.setOrientation(VERTICAL);
			this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			this.setBackgroundColor(Color.TRANSPARENT);
			imageView = new ImageView(context);

			final ImageView lcc = new ImageView(context);
			Bitmap bitmap_cp_close = AdUtil.loadResourceBitmap("ad_close.png");
			lcc.setImageBitmap(bitmap_cp_close);

			final ImageView sideCloseView = new ImageView(context);
			Bitmap bitmap_lp = AdUtil.loadResourceBitmap("lp_close_btn.png");
			sideCloseView.setImageBitmap(bitmap_lp);

			final ImageView rcc = new ImageView(context);
			rcc.setImageBitmap(bitmap_cp_close);

			// ClickInfo carries the down and up points, this view's size, the press duration and
			// the display latency. Latency is showTime minus the later of firstShowTime and
			// requestEndTime. Requested at 1000 ms, loaded at 3000 and shown at 3200 gives 200. A
			// preloaded ad loaded at 3000, requested at 10000 and shown at 10050 gives 50.
			// handleAdAction's result goes to onAdClick, and any failure is only logged.
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						ClickInfo clickInfo = new ClickInfo(
								(int) NativeInterstitialView.this.downX,
								(int) NativeInterstitialView.this.downY,
								(int) NativeInterstitialView.this.upX,
								(int) NativeInterstitialView.this.upY,
								NativeInterstitialView.this.getWidth(),
								NativeInterstitialView.this.getHeight(),
								upTime - downTime,
								showTime
										- (firstShowTime >= requestEndTime ? firstShowTime
												: requestEndTime));

						adView.getListener().onAdClick(AdUtil.handleAdAction(getContext(), adData.getClickInfo(), clickInfo, placementInfo));
					} catch (Exception e) {
						Logger.warn(e);
					}

				}

			});

			// Only a show driven by a request reports. Rotation rebuilds pass false, so they add
			// neither an onAdShow call nor an impression.
			if (requestAd) {
				adView.getListener().onAdShow();
			}
			if (requestAd) {
				this.adData.reportImpressions(this.getContext());
			}

			RelativeLayout.LayoutParams lp = null;

			int borderRadius = 0;
			// layoutType records which branch ran, 1 for portrait and 2 for landscape. The integer
			// arithmetic runs left to right: the width base is divided by 4 before it is
			// multiplied by the bitmap ratio.
			if (AdUtil.isPortrait(this.adView.getContext())) {
				lp = new RelativeLayout.LayoutParams(
						this.displayMetrics.widthPixels * 3 / 4,
						this.displayMetrics.widthPixels
								* 3
								/ 4
								* this.bitmap.getHeight()
								/ this.bitmap.getWidth());
				layoutType = 1;
			} else {
				this.layoutType = 2;
				lp = new RelativeLayout.LayoutParams(
						this.displayMetrics.heightPixels * 1
								/ 2
								* this.bitmap.getWidth()
								/ this.bitmap.getHeight(),
						this.displayMetrics.heightPixels * 1 / 2);
			}
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			lp.topMargin = (int) (30.0F * this.displayMetrics.density);
			borderRadius = (int) (10.0F * this.displayMetrics.density);
			// The stored bitmap is replaced by the thumbnail, so a later rebuild starts from this
			// copy rather than from the downloaded image.
			this.bitmap = AdUtil.extractThumbnail(this.bitmap, lp.width, lp.height);
			Bitmap roundedBitmap = AdUtil.toRoundedBitmap(this.bitmap, borderRadius);
			this.imageView.setImageBitmap(roundedBitmap);

			// The image wrapper needs an id because the side close button is laid out RIGHT_OF it.
			// API 17 and above use View.generateViewId, older levels AdUtil's generator.
			RelativeLayout ll = new RelativeLayout(context);
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			if (Build.VERSION.SDK_INT < 17) {
				ll.setId(AdUtil.generateViewId());
			} else {
				ll.setId(View.generateViewId());
			}
			ll.addView(imageView, llp);

			RelativeLayout iconLayout = new RelativeLayout(context);
			LayoutParams iconLayoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			Bitmap adIconBitmap = AdUtil.loadResourceBitmap("adicon.png");
			ImageView adIconImageView = new ImageView(context);
			adIconImageView.setImageBitmap(adIconBitmap);
			// The ad icon is drawn at two thirds of its pixel size, taken as dp. A 60px-wide asset
			// becomes 40dp, which is 120px at density 3. It is pinned to the image's bottom-right
			// corner.
			int b_width = AdRequestParams.dpToPx(context,
					(float) (adIconBitmap.getWidth() / 1.5));
			int b_height = AdRequestParams.dpToPx(context,
					(float) (adIconBitmap.getHeight() / 1.5));
			RelativeLayout.LayoutParams adIconParam = new RelativeLayout.LayoutParams(
					b_width, b_height);
			adIconParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			adIconParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			adIconImageView.setLayoutParams(adIconParam);
			ll.addView(adIconImageView, adIconParam);
			Logger.debug("Interstial.addAdImage");
			// Top close button: 31dp square, right-aligned in this vertical layout, 15dp in from
			// the right edge and 3dp above the image row.
			LinearLayout.LayoutParams cclp = new LinearLayout.LayoutParams(
					(int) (31 * this.displayMetrics.density),
					(int) (31 * this.displayMetrics.density));
			cclp.gravity = Gravity.RIGHT;
			cclp.rightMargin = (int) (15 * this.displayMetrics.density);
			cclp.bottomMargin = (int) (3 * this.displayMetrics.density);

			// Side close button: 30dp square placed RIGHT_OF the image wrapper inside the same
			// RelativeLayout.
			RelativeLayout.LayoutParams lcc_lp = new RelativeLayout.LayoutParams(
					(int) (30 * this.displayMetrics.density),
					(int) (30 * this.displayMetrics.density));
			lcc_lp.addRule(RelativeLayout.RIGHT_OF, ll.getId());

			// Bottom close button: 31dp square centred horizontally, 30dp below the image row.
			LinearLayout.LayoutParams rcc_lp = new LinearLayout.LayoutParams(
					(int) (31 * this.displayMetrics.density),
					(int) (31 * this.displayMetrics.density));
			rcc_lp.topMargin = (int) (30 * this.displayMetrics.density);
			rcc_lp.gravity = Gravity.CENTER_HORIZONTAL;

			// Children of this view run top to bottom: top close button, image row, bottom close
			// button. All three buttons are added every time, and the mode switch below hides the
			// unused ones.
			iconLayout.addView(ll, lp);
			iconLayout.addView(sideCloseView, lcc_lp);
			this.addView(lcc, cclp);
			this.addView(iconLayout, iconLayoutParams);
			this.addView(rcc, rcc_lp);
			Logger.debug("Interstial.closeImage");

			lcc.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					NativeInterstitialView.this.dismiss(false);
				}

			});
			sideCloseView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					NativeInterstitialView.this.dismiss(false);
				}

			});
			rcc.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					NativeInterstitialView.this.dismiss(false);
				}

			});

			// INVISIBLE keeps the side button's 30dp slot in the layout, while GONE drops the slot
			// entirely. Unknown modes fall back to the same arrangement as ONLYPICTURE1, where
			// only the top button stays visible.
			switch (closeMode) {
			case AdView.NATIVEINTERSTIALAD_TYPE_ONLYPICTURE1:
				sideCloseView.setVisibility(View.INVISIBLE);
				rcc.setVisibility(View.GONE);
				break;
			case AdView.NATIVEINTERSTIALAD_TYPE_ONLYPICTURE2:
				lcc.setVisibility(View.GONE);
				rcc.setVisibility(View.GONE);
				break;
			case AdView.NATIVEINTERSTIALAD_TYPE_ONLYPICTURE3:
				lcc.setVisibility(View.GONE);
				sideCloseView.setVisibility(View.GONE);
				break;
			default:
				sideCloseView.setVisibility(View.INVISIBLE);
				rcc.setVisibility(View.GONE);
				break;
			}
			// iconLayoutParams.height still holds WRAP_CONTENT (-2) here because nothing has been
			// measured yet. At density 3, mode 3 gives (-2+90+93)/2 + 1 = 91px, mode 1 gives -1 -
			// (-2+9+93)/2 = -51px, and any other mode gives 0. The result becomes this view's top
			// margin inside the popup's centring RelativeLayout.
			int top = 0;
			if (closeMode == 3) {
				top = (iconLayoutParams.height
						+ (int) (30.0F * this.displayMetrics.density) + (int) (31.0F * this.displayMetrics.density)) / 2
						- iconLayoutParams.height / 2;
			} else if (closeMode == 1) {
				top = iconLayoutParams.height / 2
						- (iconLayoutParams.height
								+ (int) (3.0F * this.displayMetrics.density) + (int) (31.0F * this.displayMetrics.density)) / 2;
			}

			// getContext() must be an Activity. This cast is outside any try, so another context
			// type throws out of the show method; on the handler path the exception is logged.
			Activity activity = (Activity) context;
			ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
			// The whole activity window is dimmed. The popup's dismiss listener restores it on
			// every dismissal, including during a rotation rebuild, after which the rebuilt layout
			// dims it again.
			dimWindow(activity);
			RelativeLayout relativeLayout = new RelativeLayout(context);
			relativeLayout.setBackgroundColor(Color.TRANSPARENT);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			layoutParams.setMargins(0, top,	0, 0);
			this.setLayoutParams(layoutParams);
			relativeLayout.addView(this);
			// Full screen and focusable, with this view centred inside a transparent
			// RelativeLayout. The empty ColorDrawable gives the popup a background, which
			// PopupWindow uses to handle outside touches and the back key.
			popupWindow = new PopupWindow(relativeLayout,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable());
			// 设置外部可点击
			popupWindow.setOutsideTouchable(true);
			// Every popup dismissal passes through here. A close-button tap calls dismiss(false),
			// which closes the popup; this listener then runs dismiss(true) inside that call, so
			// onAdDismissed fires once, from here. During a rotation rebuild rebuilding is true,
			// and only the undim step runs.
			popupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						public void onDismiss() {

							if (!NativeInterstitialView.this.rebuilding) {
								NativeInterstitialView.this.dismiss(true);
							}

							undimWindow(activity);
						}
					});

			// 拦截外部点击，点击外面不关闭
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						return true;
					}
					return false;
				}
			});

			setTouchModal(popupWindow, false);
			try {
				popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);

				// Recorded only after showAtLocation returns. It is the end point of the latency
				// measured in ClickInfo.
				showTime = System.currentTimeMillis();
			} catch (Exception e) {
				Logger.error(e);
			}
			// Cleared once the new popup is up. This closes the window opened by
			// onConfigurationChanged, during which popup dismissals are not reported as ad
			// dismissals.
			rebuilding = false;
		} else {
			Logger.debug("bitmap == null");
			// Reached when a show comes before the ad is loaded. loading prevents duplicate
			// requests, allowLoad blocks them after onDestroy, and the finished load returns here
			// through handler if shown is still set.
			if (!this.loading.get() && allowLoad) {
				if (null != this.adView) {
					this.adView.mHandler.post(this.loadRunnable);
				}
			}
		}
	}
	
	/**
	 * Setting the activity window's alpha to 0.4 fades the whole activity behind the popup;
	 * undimWindow sets it back to 1.
	 */
	private void dimWindow(Activity activity) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 0.4f;
		activity.getWindow().setAttributes(lp);
	}

	private void undimWindow(Activity activity) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 1f;
		activity.getWindow().setAttributes(lp);
	}
	
	/**
	 * Calls PopupWindow's non-public setTouchModal through reflection, because the show methods
	 * need it off. A null popup is ignored. If the method cannot be found or invoked, the stack
	 * trace is printed and the popup keeps its default setting.
	 */
	public static void setTouchModal(final PopupWindow popupwindow, final boolean flag) {
        if (null == popupwindow) {
            return;
        }
        Method method;
        try {
            method = PopupWindow.class.getDeclaredMethod("setTouchModal", Boolean.TYPE);
            method.setAccessible(true);
            method.invoke(popupwindow, new Object[] {Boolean.valueOf(flag)});
        } catch (Exception exception) {
            exception.printStackTrace();
        }
	}
	
	/**
	 * The label starts at the current countdownSeconds. Its 12dp text size is converted to pixels
	 * by hand (36px at density 3) and set as a pixel size, in white at 0xcc alpha. It returns null
	 * only if construction throws.
	 */
	public TextView createCountdownView(Context context) {
		TextView tv_counter = null;
		try {
			tv_counter = new TextView(context);
			tv_counter.setText(countdownSeconds + "秒后自动关闭");
			int size = (int) (12 * DeviceUtil.getMetrics(context).density);
			tv_counter.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			tv_counter.setTextColor(0xccffffff);
		} catch (Exception e) {
			Logger.error(e);
		}

		return tv_counter;
	}

	
	/**
	 * Each run shows the current value, decrements it and reposts itself one second later,
	 * clearing any pending copy first so there are never two chains. From the default 5 the label
	 * reads 5, 4, 3, 2, 1, 0, and the run that drops the value to -1 calls adView.closePopAds.
	 * That happens about 5.2 s after the popup appears, counting the initial 200 ms delay. dismiss
	 * removes the callback and resets the count.
	 */
	Runnable countdownRunnable = new Runnable() {

		@Override
		public void run() {

			if (null != countdownView) {
				countdownView.setText(countdownSeconds  + "秒后自动关闭");
			}
			countdownSeconds--;

			if (null != adView) {
				if (countdownSeconds > -1) {
					adView.mHandler.removeCallbacks(this);
					adView.mHandler.postDelayed(this, 1000);
				} else {
					adView.closePopAds();
				}
			}
		}
	};
	
	
	/**
	 * True only between onConfigurationChanged dismissing the old popup and the rebuilt popup
	 * being shown. The dismiss listeners read it to skip dismiss(true) in that window.
	 */
	private boolean rebuilding = false;

	/**
	 * Card layout. A bordered panel 275.6dp wide holds a header row (optional circular logo,
	 * title, ad label), the image scaled to 245dp width, and a footer with the description and an
	 * interaction hint. The close button sits in a horizontal row beside the panel. Request
	 * bookkeeping, the load fallback and the popup setup follow the same steps as showWithMode.
	 */
	public void showCardStyle(boolean requestAd) {
		if (requestAd) {
			if (inflated) {
				lastActiveTime = System.currentTimeMillis();
				return;
			} else if (!shown) {
				this.firstShowTime = System.currentTimeMillis();
			}
			shown = true;
			lastActiveTime = System.currentTimeMillis();
		}

		closeMode = AdView.NATIVEINTERSTIALAD_TYPE_DETAILED1;
		showing = true;
		if (null != this.bitmap) {
			initDisplayMetrics();
			Logger.debug("bitmap != null");
			inflated = true;

			final Context context = getContext();
			imageView = new ImageView(context);

			if (requestAd) {
				adView.getListener().onAdShow();
			}
			if (requestAd) {
				this.adData.reportImpressions(this.getContext());
			}

			this.setOrientation(VERTICAL);
			LinearLayout.LayoutParams lp_outer = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			LinearLayout cc = new LinearLayout(context);
			cc.setOrientation(HORIZONTAL);
			cc.setLayoutParams(lp_outer);

			LinearLayout main = new LinearLayout(context);
			main.setOrientation(VERTICAL);
			AdUtil.applyBorderedBackground(this.context, main);
			LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(
					(int) (275.6 * DeviceUtil.getMetrics(context).density),
					LayoutParams.WRAP_CONTENT);
			mainParam.gravity = Gravity.TOP;
			// The top margin lowers the panel by verticalOffset, and the negative right margin
			// pulls the close button left over the panel's corner by horizontalOffset. With the
			// defaults at density 3 that is 45px down and 60px of overlap.
			mainParam
					.setMargins(
							0,
							(int) (verticalOffset
									* DeviceUtil.getMetrics(context).density),
							-(int) (horizontalOffset
									* DeviceUtil.getMetrics(context).density),
							0);
			main.setLayoutParams(mainParam);

			main.setPadding((int) (15.3 * DeviceUtil.getMetrics(context).density),
					(int) (10.67 * DeviceUtil.getMetrics(context).density), 0,
					(int) (13.3 * DeviceUtil.getMetrics(context).density)); // 各边距
			
			
			RelativeLayout ll2 = new RelativeLayout(context);
			LinearLayout.LayoutParams lp_ll2 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp_ll2.setMargins(0, 0, 0, (int)(6.67 * DeviceUtil.getMetrics(context).density));
			ll2.setLayoutParams(lp_ll2);
 
			// 245dp is the 275.6dp panel minus its 15.3dp left padding, leaving 15.3dp free on the
			// right to mirror it. The height follows the bitmap ratio: at density 2 a 600x400
			// image becomes 490x326.
			int i_widthPix = (int) (245 * DeviceUtil.getMetrics(context).density);

			// 缩放bitmap图片
			Logger.debug("bitmap: w: " + this.bitmap.getWidth() + "  h: "
					+ this.bitmap.getHeight());
			this.bitmap = AdUtil.extractThumbnail(bitmap, i_widthPix,
					(int) (i_widthPix * ((float) bitmap.getHeight() / bitmap.getWidth())));

			imageView.setImageBitmap(this.bitmap);

			// The height is computed from the resized bitmap, so the view and its bitmap have the
			// same ratio.
			LinearLayout.LayoutParams lp_img = new LinearLayout.LayoutParams(
					i_widthPix, (int) (i_widthPix * ((float) bitmap.getHeight()
							/ bitmap.getWidth())));
			lp_img.gravity = Gravity.LEFT;
			imageView.setLayoutParams(lp_img);

			// icon图片设置
			if (null != logoBitmap) {
				// The circular copy is stored back in logoBitmap, so later inflates of any style
				// start from the circular image.
				logoView = new ImageView(context);
				logoBitmap = AdUtil.toCircleBitmap(logoBitmap);
				logoView.setImageBitmap(logoBitmap);
				RelativeLayout.LayoutParams ll_logo_lp = new RelativeLayout.LayoutParams(
						(int) (28 * DeviceUtil.getMetrics(context).density),
						(int) (28 * DeviceUtil.getMetrics(context).density));
				ll_logo_lp.setMargins(0, 0,
						(int) (10.0F * DeviceUtil.getMetrics(context).density), 0);
				ll_logo_lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				ll_logo_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				logoView.setLayoutParams(ll_logo_lp);
				ll2.addView(logoView);
				// The logo needs an id because the title is laid out RIGHT_OF it.
				if (Build.VERSION.SDK_INT < 17) {
					logoView.setId(AdUtil.generateViewId());
				} else {
					logoView.setId(View.generateViewId());
				}
			}

			// 顶部标题栏设置
			TextView titleTextView = new TextView(context);
			titleTextView.setSingleLine();
			titleTextView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			titleTextView.setText(title);

			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (12 * DeviceUtil.getMetrics(context).density));
			titleTextView.setTextColor(Color.parseColor("#222222"));

			// Without a logo the title also takes the logo's 38dp: the 28dp icon plus its 10dp
			// right margin. At density 2 that widens it from 284px to 360px.
			int titleWidth = 0;
			if (null != logoBitmap) {
				titleWidth = (int) (142.0F * DeviceUtil
						.getMetrics(context).density);
			} else {
				titleWidth = (int) (142.0F * DeviceUtil
						.getMetrics(context).density)
						+ (int) (38.0F * DeviceUtil.getMetrics(context).density);
			}
			RelativeLayout.LayoutParams titlet_lp_tv = new RelativeLayout.LayoutParams(
					titleWidth, LayoutParams.WRAP_CONTENT);
			titlet_lp_tv.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			if (null != logoBitmap && null != logoView) {
				titlet_lp_tv.addRule(RelativeLayout.RIGHT_OF, logoView.getId());
			} else {
				titlet_lp_tv.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			}
			titlet_lp_tv.addRule(RelativeLayout.BELOW);
			titleTextView.setLayoutParams(titlet_lp_tv);
			ll2.addView(titleTextView); // 添加title

			ImageView img_adText = new ImageView(context);
			Bitmap txt_bitmap = AdUtil.loadResourceBitmap("cp_ad_txt.png");
			RelativeLayout.LayoutParams rl_txt_img = new RelativeLayout.LayoutParams(
					(int) (31.67 * DeviceUtil.getMetrics(context).density),
					(int) (18.0F * DeviceUtil.getMetrics(context).density));
			rl_txt_img.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			rl_txt_img.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			// setMargins(left, top, right, bottom)
			rl_txt_img.setMargins(0, 0, (int) (15.3 * DeviceUtil.getMetrics(context).density), 0);
			img_adText.setImageBitmap(txt_bitmap);
			img_adText.setLayoutParams(rl_txt_img);
			ll2.addView(img_adText); // 添加广告标识

			// The bottom margin is (8 - verticalOffset) dp: -7dp with the defaults and +0.5dp
			// after setSmallClose(true). It offsets part of the panel's top margin just below the
			// label.
			countdownView = createCountdownView(context);
			LinearLayout.LayoutParams lp_countdown = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp_countdown.gravity = Gravity.LEFT;
			lp_countdown.bottomMargin = (int) ((8.0 - verticalOffset) * DeviceUtil.getMetrics(context).density);

			countdownView.setLayoutParams(lp_countdown);
			main.addView(ll2); // 添加顶部标题行
			main.addView(this.imageView); // 添加图片

			RelativeLayout clickTxtView = new RelativeLayout(context);
			LinearLayout.LayoutParams lp_clickTxtView = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp_clickTxtView.setMargins(0,
					(int) (10.67 * DeviceUtil.getMetrics(context).density),
					(int) (15.3 * DeviceUtil.getMetrics(context).density), 0);
			clickTxtView.setLayoutParams(lp_clickTxtView);
			
			// 左下标题
			TextView descriptionTextView = new TextView(context);
			descriptionTextView.setSingleLine();
			descriptionTextView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			descriptionTextView.setText(description);

			descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (10 * DeviceUtil.getMetrics(context).density));
			descriptionTextView.setTextColor(Color.parseColor("#444444"));

			RelativeLayout.LayoutParams lp_title = new RelativeLayout.LayoutParams(
					(int) (160 * DeviceUtil.getMetrics(context).density),
					LayoutParams.WRAP_CONTENT);
			lp_title.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			lp_title.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			descriptionTextView.setLayoutParams(lp_title);

			clickTxtView.addView(descriptionTextView); // 添加左下角文字标题

			ImageView cp_interact_txt = new ImageView(context);
			// Values 2 or 3 select cp_click_down and 1 or 5 select cp_click_lp. Any other value
			// leaves the ImageView empty, but it still takes its 45x19dp slot in the footer.
			if (this.interactionType != 2 && this.interactionType != 3) {
				if (this.interactionType == 1 || this.interactionType == 5) {
					cp_interact_txt.setImageBitmap(AdUtil.loadResourceBitmap("cp_click_lp.png"));
				}
			} else {
				cp_interact_txt.setImageBitmap(AdUtil.loadResourceBitmap("cp_click_down.png"));
			}
			RelativeLayout.LayoutParams cp_lp_title = new RelativeLayout.LayoutParams(
					(int) (45.0F * DeviceUtil
							.getMetrics(context).density),
					(int) (19.0F * DeviceUtil
							.getMetrics(context).density));
			cp_lp_title.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			cp_lp_title.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			cp_interact_txt.setLayoutParams(cp_lp_title);
			clickTxtView.addView(cp_interact_txt); // 添加右下角跳转类型提示!
			
			main.addView(clickTxtView);

			// The whole panel is the click target, and it builds the same ClickInfo as the
			// image-only layout.
			main.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						ClickInfo clickInfo = new ClickInfo(
								(int) NativeInterstitialView.this.downX,
								(int) NativeInterstitialView.this.downY,
								(int) NativeInterstitialView.this.upX,
								(int) NativeInterstitialView.this.upY,
								NativeInterstitialView.this.getWidth(),
								NativeInterstitialView.this.getHeight(),
								upTime - downTime,
								showTime
										- (firstShowTime >= requestEndTime ? firstShowTime
												: requestEndTime));

						adView.getListener().onAdClick(AdUtil.handleAdAction(getContext(), adData.getClickInfo(), clickInfo, placementInfo));
					} catch (Exception e) {
						Logger.warn(e);
					}

				}

			});

			cc.addView(main); // 添加 ＃主要区域

			ImageView closeImageView = new ImageView(context);
			closeImageView.bringToFront();
			Bitmap bitmap_cp_close = AdUtil.loadResourceBitmap("cp_close.png");
			closeImageView.setImageBitmap(bitmap_cp_close);

			LinearLayout.LayoutParams lp_cclp = new LinearLayout.LayoutParams(
					(int) (closeSize * DeviceUtil.getMetrics(context).density),
					(int) (closeSize * DeviceUtil.getMetrics(context).density));
			lp_cclp.gravity = Gravity.TOP;

			cc.addView(closeImageView, lp_cclp); // 添加关闭按钮！
			// Added before the row so the countdown label appears above the panel and its close
			// button.
			if (showCountdown) {
				this.addView(countdownView);
			}
			this.addView(cc);
			Logger.debug("Interstial.closeImage");

			closeImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// dismiss(false) closes the popup, and the dismiss listener's nested
					// dismiss(true) reports the dismissal. Setting closeMode afterwards has no
					// effect on the layout just removed.
					NativeInterstitialView.this.dismiss(false);
					closeMode = 1;
				}

			});

			Activity activity = (Activity) context;
			ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
			dimWindow(activity);
			// Left margin of bannerOffset dp on this view inside the centring RelativeLayout: 5dp
			// (15px at density 3) by default and 3.75dp in small mode. It nudges the whole group
			// right.
			int clickTxtXOffset = (int) (bannerOffset * DeviceUtil.getMetrics(context).density);// MainCC左移最大值
			RelativeLayout relativeLayout = new RelativeLayout(context);
			relativeLayout.setBackgroundColor(Color.TRANSPARENT);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			layoutParams.setMargins(clickTxtXOffset, 0, 0, 0);
			this.setLayoutParams(layoutParams);
			relativeLayout.addView(this);
			popupWindow = new PopupWindow(relativeLayout,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable());
			// 设置外部可点击
			popupWindow.setOutsideTouchable(true);
			popupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						public void onDismiss() {

							if (!NativeInterstitialView.this.rebuilding) {
								NativeInterstitialView.this.dismiss(true);
							}

							undimWindow(activity);
						}
					});

			// 拦截外部点击，点击外面不关闭
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						return true;
					}
					return false;
				}
			});

			setTouchModal(popupWindow, false);
			try {
				popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);

				showTime = System.currentTimeMillis();
				// The countdown starts 200 ms after the popup appears, and only when the static
				// switch is on.
				if (showCountdown) {
					adView.mHandler.postDelayed(countdownRunnable, 200);
				}
			} catch (Exception e) {
				Logger.error(e);
			}
			rebuilding = false;
		} else {
			Logger.debug("bitmap == null");
			if (!this.loading.get() && allowLoad) {
				if (null != this.adView) {
					this.adView.mHandler.post(this.loadRunnable);
				}
			}
		}
	}

	/**
	 * Rebuilt by each detailed style and by the banner; countdownRunnable updates whichever label
	 * is current.
	 */
	TextView countdownView;
	/**
	 * Replaced on every inflate. dismiss closes it only for a non-forced close of an inflated
	 * view, and onConfigurationChanged closes it before rebuilding.
	 */
	PopupWindow popupWindow = null;
	/**
	 * Set only by showWithMode: 1 for portrait, 2 for landscape.
	 */
	int layoutType = 0;
	int closeSize = 30;  // 关闭按钮大小
	double verticalOffset = 15; //竖直偏移量
	double horizontalOffset = 20; //水平偏移量
	double bannerOffset = 5; //广告条偏移量
	/**
	 * Starts empty and is replaced by a fresh handler for each loaded ad. Show methods report
	 * impressions, and click listeners read click info, from whichever instance is current when
	 * they run.
	 */
	AdDataHandler adData = new AdDataHandler();

	/**
	 * Last orientation seen by onConfigurationChanged; -1 until the first change.
	 */
	int orientation = -1;

	/**
	 * Image-only card. The bordered panel holds just the 245dp image, inside a RelativeLayout of
	 * the same size, so the cp_ad_txt2 label can be pinned 4dp in from its bottom-left corner.
	 * Padding is 15.3dp on the top, left and bottom. The close button, countdown and popup
	 * handling match showCardStyle.
	 */
	public void showImageStyle(boolean requestAd) {
		if (requestAd) {
			if (inflated) {
				lastActiveTime = System.currentTimeMillis();
				return;
			} else if (!shown) {
				this.firstShowTime = System.currentTimeMillis();
			}
			shown = true;
			lastActiveTime = System.currentTimeMillis();
		}

		closeMode = AdView.NATIVEINTERSTIALAD_TYPE_DETAILED3;
		showing = true;
		if (null != this.bitmap) {
			initDisplayMetrics();
			Logger.debug("bitmap != null");

			inflated = true;
			Context context = getContext();
			imageView = new ImageView(context);

			if (requestAd) {
				adView.getListener().onAdShow();
			}
			if (requestAd) {
				this.adData.reportImpressions(this.getContext());
			}

			this.setOrientation(VERTICAL);

			LinearLayout lp = new LinearLayout(this.context);
			lp.setOrientation(HORIZONTAL);
			lp.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			LinearLayout cp_content = new LinearLayout(this.context);
			cp_content.setOrientation(LinearLayout.VERTICAL);
			AdUtil.applyBorderedBackground(this.context, cp_content);

			LinearLayout.LayoutParams cp_content_lp = new LinearLayout.LayoutParams(
					(int) (275.6 * DeviceUtil.getMetrics(context).density),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			cp_content_lp.gravity = Gravity.TOP;
			cp_content_lp.setMargins(
					0,
					(int) (verticalOffset * DeviceUtil.getMetrics(context).density),
					-(int)(horizontalOffset * DeviceUtil.getMetrics(context).density), 0);

			cp_content.setLayoutParams(cp_content_lp);

			cp_content.setPadding((int) (15.3 * DeviceUtil.getMetrics(context).density),
					(int) (15.3 * DeviceUtil.getMetrics(context).density), 0,
					(int) (15.3 * DeviceUtil.getMetrics(context).density));

			int i_widthPix = (int) (245 * DeviceUtil.getMetrics(context).density);
			// 缩放bitmap图片
			Logger.debug("bitmap: w: " + this.bitmap.getWidth() + "  h: "
					+ this.bitmap.getHeight());
			this.bitmap = AdUtil.extractThumbnail(bitmap, i_widthPix,
					(int) (i_widthPix * ((float) bitmap.getHeight() / bitmap.getWidth())));
			this.imageView.setImageBitmap(this.bitmap);
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					i_widthPix, (int) (i_widthPix
							* ((float) bitmap.getHeight() / bitmap.getWidth())));

			lp1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

			imageView.setLayoutParams(lp1);

			// The wrapper takes exactly the image's size, so ALIGN_PARENT_BOTTOM and
			// ALIGN_PARENT_LEFT on the label place it over the image's corner rather than the
			// panel's.
			RelativeLayout image_rl = new RelativeLayout(this.context);
			image_rl.setLayoutParams(new LinearLayout.LayoutParams(i_widthPix,
					(int) (i_widthPix * ((float) bitmap.getHeight() / bitmap.getWidth()))));
			image_rl.addView(imageView);

			// 文字提示icon
			ImageView cp_informer_txt = new ImageView(this.context);
			Bitmap cpbitmap = AdUtil.loadResourceBitmap("cp_ad_txt2.png");
			RelativeLayout.LayoutParams cp_lp_txt = new RelativeLayout.LayoutParams(
					(int) (31.67 * DeviceUtil.getMetrics(context).density),
					(int) (18.0F * DeviceUtil.getMetrics(context).density));
			cp_lp_txt.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			cp_lp_txt.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

			cp_lp_txt.setMargins(
					(int) (4 * DeviceUtil.getMetrics(context).density), 0, 0,
					(int) (4 * DeviceUtil.getMetrics(context).density));
			cp_informer_txt.setImageBitmap(cpbitmap);
			cp_informer_txt.setLayoutParams(cp_lp_txt);
			image_rl.addView(cp_informer_txt);

			
			countdownView = createCountdownView(context);
			LinearLayout.LayoutParams lp_countdown = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp_countdown.gravity = Gravity.LEFT;
			lp_countdown.bottomMargin = (int) ((8.0 - verticalOffset)  * DeviceUtil
					.getMetrics(context).density);

			countdownView.setLayoutParams(lp_countdown);

			cp_content.addView(image_rl);

			// The listener sits on the whole panel, so taps on the padding count as ad clicks too.
			cp_content.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						ClickInfo clickInfo = new ClickInfo(
								(int) NativeInterstitialView.this.downX,
								(int) NativeInterstitialView.this.downY,
								(int) NativeInterstitialView.this.upX,
								(int) NativeInterstitialView.this.upY,
								NativeInterstitialView.this.getWidth(),
								NativeInterstitialView.this.getHeight(),
								upTime - downTime,
								showTime
										- (firstShowTime >= requestEndTime ? firstShowTime
												: requestEndTime));

						adView.getListener().onAdClick(
								AdUtil.handleAdAction(getContext(),
										adData.getClickInfo(),clickInfo,placementInfo));
					} catch (Exception e) {
						Logger.warn(e);
					}

				}

			});

			lp.addView(cp_content); // 添加 ＃主要区域

			ImageView cp_close_img = new ImageView(this.context);
			cp_close_img.bringToFront();
			Bitmap bitmap_cp_close = AdUtil.loadResourceBitmap("cp_close.png");
			cp_close_img.setImageBitmap(bitmap_cp_close);

			LinearLayout.LayoutParams lp_cclp = new LinearLayout.LayoutParams(
					(int) (closeSize * DeviceUtil.getMetrics(context).density),
					(int) (closeSize * DeviceUtil.getMetrics(context).density));
			lp_cclp.gravity = Gravity.TOP;

			lp.addView(cp_close_img, lp_cclp); // 添加关闭按钮！
			if (showCountdown) {
				this.addView(countdownView);
			}
			this.addView(lp);

			Logger.debug("Interstial.closeImage");
			cp_close_img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					NativeInterstitialView.this.dismiss(false);
					closeMode = 1;
				}

			});
			Activity activity = (Activity) context;
			ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
			dimWindow(activity);
			int clickTxtXOffset = (int) (bannerOffset * DeviceUtil.getMetrics(context).density);// MainCC左移最大值
			RelativeLayout relativeLayout = new RelativeLayout(context);
			relativeLayout.setBackgroundColor(Color.TRANSPARENT);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			layoutParams.setMargins(clickTxtXOffset, 0, 0, 0); 
			this.setLayoutParams(layoutParams);
			relativeLayout.addView(this);
			popupWindow = new PopupWindow(relativeLayout,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable());
			// 设置外部可点击
			popupWindow.setOutsideTouchable(true);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {

					if (!NativeInterstitialView.this.rebuilding) {
						NativeInterstitialView.this.dismiss(true);
					}

					undimWindow(activity);
				}
			});

			// 拦截外部点击，点击外面不关闭
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						return true;
					}
					return false;
				}
			});

			setTouchModal(popupWindow, false);
			try {
				popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);

				showTime = System.currentTimeMillis();

				if (showCountdown && null != adView) {
					adView.mHandler.postDelayed(countdownRunnable, 200);
				}
			} catch (Exception e) {
				Logger.error(e);
			}
			rebuilding = false;
		} else {
			Logger.debug("bitmap == null");

			if (!this.loading.get() && allowLoad) {
				if (null != this.adView) {
					this.adView.mHandler.post(this.loadRunnable);
				}
			}
		}

	}

	/**
	 * Banner layout shown at the bottom of the screen instead of centred. It is a full-width panel
	 * with a background image, the ad image and a row with the title and ad label, plus a close
	 * button overlapping the panel's right end. The popup holds this view directly, with the
	 * screen's width and a wrapped height.
	 */
	public void showBannerStyle(boolean requestAd) {
		if (requestAd) {
			if (inflated) {
				lastActiveTime = System.currentTimeMillis();
				return;
			} else if (!shown) {
				this.firstShowTime = System.currentTimeMillis();
			}
			shown = true;
			lastActiveTime = System.currentTimeMillis();
		}

		closeMode = AdView.NATIVEINTERSTIALAD_TYPE_BANNER;
		showing = true;
		if (null != this.bitmap) {
			initDisplayMetrics();
			Logger.debug("bitmap != null");
			inflated = true;
			Context context = getContext();
			imageView = new ImageView(context);
			if (requestAd) {
				adView.getListener().onAdShow();
			}
			if (requestAd) {
				this.adData.reportImpressions(this.getContext());
			}

			Bitmap topBitmap = AdUtil.loadResourceBitmap("ad_banner_back.png");
			float density = DeviceUtil.getMetrics(this.context).density;
			DisplayMetrics dm = DeviceUtil.getMetrics(this.context);
			int screenW = dm.widthPixels;

			this.setOrientation(VERTICAL);

			LinearLayout back = new LinearLayout(this.context);
			back.setOrientation(HORIZONTAL);

			LinearLayout cp_content = new LinearLayout(this.context);
			cp_content.setOrientation(VERTICAL);

			// The image height comes from the placement's configured size when one exists, applied
			// to the screen width minus 25.3dp. At 1080px and density 3: 1080 - 75 = 1005, and
			// with an 800x120 size 1005 × 0.15 = 150.75, which gives 150px. Missing width or
			// height keys default to 800 and 120, and no config at all uses the same 0.15 ratio.
			int pw = screenW;
			int ph;
			JSONObject adSize = AdRequestParams.adSizeConfigs.get(this.placementKey);
			if (adSize != null) {
				int width = adSize.optInt("width", 800);
				int height = adSize.optInt("height", 120);
				ph = (int) ((screenW - (int) (25.3 * density)) * (height / (width + 0.0f)));
			} else {
				ph = (int) ((screenW - (int) (25.3 * density)) * 0.15F);
			}
			// The panel is 50dp taller than the image to fit its 20dp and 6dp image margins and
			// the title row. The outer row adds the panel's 5.67dp top margin, so its height
			// matches the panel's total.
			LinearLayout.LayoutParams cp_content_lp = new LinearLayout.LayoutParams(pw,ph + (int) (50.0F * density));
			cp_content_lp.gravity = Gravity.TOP;
			cp_content_lp.topMargin = (int) (5.67 * density);
			cp_content.setLayoutParams(cp_content_lp);
			back.setLayoutParams(new LayoutParams(pw, ph + (int) (50.0F * density) + (int) (5.67 * density)));

			// setBackground exists from API 16; older levels fall back to setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= 16) {
				cp_content.setBackground(new BitmapDrawable(context.getResources(), topBitmap));
			} else if (Build.VERSION.SDK_INT >= 4) {
				cp_content.setBackgroundDrawable(new BitmapDrawable(context.getResources(), topBitmap));
			}

			int image_width = pw - (int) (25.3 * density);
			int image_height = ph;
			LinearLayout.LayoutParams imagelp = new LinearLayout.LayoutParams(image_width, image_height);
			imagelp.gravity = Gravity.LEFT;
			imagelp.setMargins(
					(int) (12.67 * density),
					(int) (20.0F * density),
					0,
					(int) (6.0F * density)
			);
			// createScaledBitmap stretches to the exact slot, so the image's own ratio is not
			// kept. The corners are then rounded by 5dp, using the metrics of
			// adView.getMyContext().
			this.bitmap = Bitmap.createScaledBitmap(bitmap, image_width, image_height, true);
			this.bitmap = AdUtil.toRoundedBitmap(this.bitmap, (int)(5 * DeviceUtil.getMetrics(this.adView.getMyContext()).density));
			
			this.imageView.setImageBitmap(this.bitmap);
			this.imageView.setLayoutParams(imagelp);
			cp_content.addView(this.imageView);

			RelativeLayout mainContentRL = new RelativeLayout(this.context);
			LinearLayout.LayoutParams lp_mainContentRL = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mainContentRL.setLayoutParams(lp_mainContentRL);

			TextView titleTextView1 = new TextView(this.context);
			titleTextView1.setSingleLine();
			titleTextView1.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			titleTextView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (12 * density));
			titleTextView1.setTextColor(Color.parseColor("#222222"));

			RelativeLayout.LayoutParams titleLpTV1 = new RelativeLayout.LayoutParams(screenW * 1 / 2,LayoutParams.WRAP_CONTENT);
			titleLpTV1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			titleLpTV1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			titleLpTV1.leftMargin = (int) (12.67 * density);
			titleTextView1.setLayoutParams(titleLpTV1);
			titleTextView1.setText(title);
			
			
			mainContentRL.addView(titleTextView1);
			
			ImageView clickText = new ImageView(this.context);
			Bitmap adLabelBitmap = AdUtil.loadResourceBitmap("cp_ad_txt.png");
			RelativeLayout.LayoutParams cp_rel = new RelativeLayout.LayoutParams(
					(int) (31.67 * density),
					(int) (18 * density)
			);

			cp_rel.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			cp_rel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			cp_rel.setMargins(0, 0, (int) (12.67 * density), 0);
			clickText.setImageBitmap(adLabelBitmap);
			clickText.setLayoutParams(cp_rel);
			mainContentRL.addView(clickText);
			cp_content.addView(mainContentRL);

			ImageView cp_close_img2 = new ImageView(this.context);
			Bitmap bitmap_cp_close_2 = AdUtil.loadResourceBitmap("cp_close_banner.png");
			cp_close_img2.setImageBitmap(bitmap_cp_close_2);
			LinearLayout.LayoutParams lp_cclp2 = new LinearLayout.LayoutParams(
					(int) (30 * density),
					(int) (30 * density));
			lp_cclp2.gravity = Gravity.TOP;
			// A -30dp left margin pulls the 30dp close button fully back over the panel's right
			// end instead of beside it.
			lp_cclp2.leftMargin = -(int) (30 * density);

			cp_close_img2.setLayoutParams(lp_cclp2);

			cp_close_img2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					NativeInterstitialView.this.dismiss(false);
					closeMode = 1;
				}

			});
			
			back.addView(cp_content);
			back.addView(cp_close_img2);
			
			countdownView = createCountdownView(context);
			LinearLayout.LayoutParams lp_countdown = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp_countdown.gravity = Gravity.LEFT;
			lp_countdown.leftMargin = (int) (5 * density);
			lp_countdown.bottomMargin= (int) (2.33 * density);

			countdownView.setLayoutParams(lp_countdown);
			if (showCountdown) {
				this.addView(countdownView);
			}
			this.addView(back);
			cp_content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						ClickInfo clickInfo = new ClickInfo(
								(int) NativeInterstitialView.this.downX,
								(int) NativeInterstitialView.this.downY,
								(int) NativeInterstitialView.this.upX,
								(int) NativeInterstitialView.this.upY,
								NativeInterstitialView.this.getWidth(),
								NativeInterstitialView.this.getHeight(),
								upTime - downTime,
								showTime
										- (firstShowTime >= requestEndTime ? firstShowTime
												: requestEndTime));

						adView.getListener().onAdClick(
								AdUtil.handleAdAction(getContext(),
										adData.getClickInfo(),clickInfo,placementInfo));
					} catch (Exception e) {
						Logger.warn(e);
					}

				}

			});
			Activity activity = (Activity) context;
			ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

			dimWindow(activity);
			// No centring wrapper here: the popup is exactly screen-wide, wraps its content height
			// and is later anchored with Gravity.BOTTOM.
			popupWindow = new PopupWindow(this, pw, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable());
			// 设置外部可点击
			popupWindow.setOutsideTouchable(true);
			popupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						public void onDismiss() {
							if (!NativeInterstitialView.this.rebuilding) {
								NativeInterstitialView.this.dismiss(true);
							}
							undimWindow(activity);
						}
					});

			// 拦截外部点击，点击外面不关闭
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						return true;
					}
					return false;
				}
			});
			setTouchModal(popupWindow, false);
			try {
				popupWindow.showAtLocation(decorView, Gravity.BOTTOM, 0, 0);
				showTime = System.currentTimeMillis();
				if (showCountdown) {
					if(null != adView){
					    adView.mHandler.postDelayed(countdownRunnable, 200);
					}
				}
			} catch (Exception e) {
				Logger.error(e);
			}
			rebuilding = false;
		} else {
			Logger.debug("bitmap == null");
			if (!this.loading.get() && allowLoad) {
				if (null != this.adView) {
					this.adView.mHandler.post(this.loadRunnable);
				}
			}
		}
	}
	
	/**
	 * Text-first card. A header row shows an optional 29dp rounded logo beside a column with the
	 * title and description. Below come the image and a footer with the ad label on the left and
	 * the interaction hint on the right. The close button, countdown and popup handling match
	 * showCardStyle.
	 */
	public void showTextStyle(boolean requestAd){
		if (requestAd){
			if (this.inflated){
				this.lastActiveTime = System.currentTimeMillis();
				return;
			}

			if(!this.shown) {
				this.firstShowTime = System.currentTimeMillis();
			}

			this.shown = true;
			this.lastActiveTime = System.currentTimeMillis();
		}

		this.closeMode = AdView.NATIVEINTERSTIALAD_TYPE_DETAILED6;
		this.showing = true;
		if(null != this.bitmap) {
			this.initDisplayMetrics();
			Logger.debug("bitmap != null");
			this.inflated = true;
			Context context = this.getContext();
			this.imageView = new ImageView(context);
			if(requestAd) {
				this.adView.getListener().onAdShow();
			}
			if(requestAd) {
				this.adData.reportImpressions(this.getContext());
			}

			this.setOrientation(VERTICAL);
			LinearLayout lp = new LinearLayout(this.context);
			lp.setOrientation(HORIZONTAL);
			lp.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			LinearLayout cp_content = new LinearLayout(this.context);
			cp_content.setOrientation(VERTICAL);
			AdUtil.applyBorderedBackground(this.context, cp_content);
			LinearLayout.LayoutParams cp_content_lp = new LinearLayout.LayoutParams((int)(275.6 * DeviceUtil.getMetrics(this.context).density), LinearLayout.LayoutParams.WRAP_CONTENT);
			cp_content_lp.gravity = Gravity.TOP;
			cp_content_lp.setMargins(0, (int)(this.verticalOffset * DeviceUtil.getMetrics(this.context).density), -((int)(this.horizontalOffset * DeviceUtil.getMetrics(this.context).density)), 0);
			cp_content.setLayoutParams(cp_content_lp);
			cp_content.setPadding((int)(15.3 * DeviceUtil.getMetrics(this.context).density), (int)(15.3 * DeviceUtil.getMetrics(this.context).density), 0, (int)(15.3 * DeviceUtil.getMetrics(this.context).density));
			int i_widthPix = (int)(245.0F * DeviceUtil.getMetrics(this.context).density);
			Logger.debug("bitmap: w: " + this.bitmap.getWidth() + "  h: " + this.bitmap.getHeight());
			this.bitmap = AdUtil.extractThumbnail(this.bitmap, i_widthPix, (int)(i_widthPix * ((float)this.bitmap.getHeight() / this.bitmap.getWidth())));
			this.imageView.setImageBitmap(this.bitmap);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(i_widthPix, (int)(i_widthPix * ((float)this.bitmap.getHeight() / this.bitmap.getWidth())));

			lp1.gravity = Gravity.LEFT;
			this.imageView.setLayoutParams(lp1);
			ImageView cp_informer_txt = new ImageView(this.context);
			Bitmap cpbitmap = AdUtil.loadResourceBitmap("cp_ad_txt.png");
			RelativeLayout.LayoutParams cp_lp_txt = new RelativeLayout.LayoutParams((int)(31.67 * DeviceUtil.getMetrics(this.context).density), (int)(18.0F * DeviceUtil.getMetrics(this.context).density));
			cp_lp_txt.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			cp_lp_txt.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

			cp_informer_txt.setImageBitmap(cpbitmap);
			cp_informer_txt.setLayoutParams(cp_lp_txt);
			// 说明文字+icon
			RelativeLayout cp_lp_text = new RelativeLayout(this.context);
			LinearLayout.LayoutParams cp_lp_text_ly = new LinearLayout.LayoutParams((int)(245.0F * DeviceUtil.getMetrics(this.context).density), LinearLayout.LayoutParams.WRAP_CONTENT);
			cp_lp_text_ly.setMargins(0, 0, 0, (int)(10.7 * DeviceUtil.getMetrics(this.context).density));
			cp_lp_text.setLayoutParams(cp_lp_text_ly);

			// logoView is always created but gets an id and a parent only when a logo exists. The
			// rounded copy goes only to the view, so logoBitmap itself is left unchanged here.
			this.logoView = new ImageView(this.context);
			if(logoBitmap != null) {
				this.logoView.setImageBitmap(AdUtil.toRoundedBitmap(this.logoBitmap, (int)(3.3 * DeviceUtil.getMetrics(this.context).density)));
				if(Build.VERSION.SDK_INT < 17) {
					this.logoView.setId(AdUtil.generateViewId());
				} else {
					this.logoView.setId(View.generateViewId());
				}
			}

			RelativeLayout.LayoutParams lp_logo = new RelativeLayout.LayoutParams((int)(29.0F * DeviceUtil.getMetrics(this.context).density), (int)(29.0F * DeviceUtil.getMetrics(this.context).density));
			lp_logo.addRule(RelativeLayout.CENTER_VERTICAL);
			lp_logo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			this.logoView.setLayoutParams(lp_logo);
			if(logoBitmap != null) {
				cp_lp_text.addView(this.logoView);
			}
			LinearLayout item_right_lly = new LinearLayout(this.context);
			item_right_lly.setOrientation(VERTICAL);
			RelativeLayout.LayoutParams lp_right = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// RIGHT_OF relies on the id assigned above, which exists only when there is a logo;
			// otherwise the column starts at the left edge.
			if(logoBitmap != null) {
				lp_right.addRule(RelativeLayout.RIGHT_OF, this.logoView.getId());
				lp_right.setMargins((int)(12.0F * DeviceUtil.getMetrics(this.context).density), 0, 0, 0);
			} else {
				lp_right.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}

			item_right_lly.setLayoutParams(lp_right);
			TextView titleTextView = new TextView(this.context);
			titleTextView.setSingleLine();
			titleTextView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			titleTextView.setText(title);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(12.0F * DeviceUtil.getMetrics(this.context).density));
			titleTextView.setTextColor(Color.parseColor("#222222"));
			TextView v_adText = new TextView(this.context);
			v_adText.setSingleLine();
			v_adText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			v_adText.setText(description);
			v_adText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(10.0F * DeviceUtil.getMetrics(this.context).density));
			v_adText.setTextColor(Color.parseColor("#444444"));
			int cp_lp_title_width;
			int cp_lp_des_width;
			// The 41dp between 235dp and 194dp equals the 29dp logo plus the 12dp gap before the
			// column. Both text lines lose that width when a logo is present.
			if(logoBitmap != null) {
				cp_lp_title_width = (int)(194.0F * DeviceUtil.getMetrics(this.context).density);
				cp_lp_des_width = (int)(194.0F * DeviceUtil.getMetrics(this.context).density);
			} else {
				cp_lp_title_width = (int)(235.0F * DeviceUtil.getMetrics(this.context).density);
				cp_lp_des_width = (int)(235.0F * DeviceUtil.getMetrics(this.context).density);
			}

			LinearLayout.LayoutParams cp_lp_title = new LinearLayout.LayoutParams(cp_lp_title_width, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams cp_lp_des = new LinearLayout.LayoutParams(cp_lp_des_width, LinearLayout.LayoutParams.WRAP_CONTENT);
			cp_lp_title.gravity = Gravity.LEFT;
			cp_lp_title.setMargins(0,0,0,(int)(5.7 * DeviceUtil.getMetrics(this.context).density));
			cp_lp_des.gravity = Gravity.LEFT;
			titleTextView.setLayoutParams(cp_lp_title);
			v_adText.setLayoutParams(cp_lp_des);
			item_right_lly.addView(titleTextView);
			item_right_lly.addView(v_adText);
			cp_lp_text.addView(item_right_lly);

			this.countdownView = createCountdownView(this.context);
			LinearLayout.LayoutParams lp_countdown = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp_countdown.gravity = Gravity.LEFT;
			lp_countdown.bottomMargin = (int) ((8.0 - this.verticalOffset)  * DeviceUtil
					.getMetrics(this.context).density);

			this.countdownView.setLayoutParams(lp_countdown);

			cp_content.addView(cp_lp_text);
			cp_content.addView(this.imageView);
			RelativeLayout adTXTRL = new RelativeLayout(this.context);
			LinearLayout.LayoutParams lp_adTXTRL = new LinearLayout.LayoutParams((int)(245.0F * DeviceUtil.getMetrics(this.context).density), LinearLayout.LayoutParams.WRAP_CONTENT);
			lp_adTXTRL.setMargins(0, (int)(10.67 * DeviceUtil.getMetrics(this.context).density), 0, 0);
			adTXTRL.setLayoutParams(lp_adTXTRL);
			adTXTRL.addView(cp_informer_txt);

			Logger.debug("is ad_txt ===null? " + (null == cp_informer_txt ? "true" : "false"));
			ImageView cpImg = new ImageView(this.context);
			Bitmap cpBit = null;

			// Same choice as in the other styles: 1 or 5 selects cp_click_lp, 2 or 3 selects
			// cp_click_down, and any other value passes a null bitmap, leaving the image empty.
			if (this.interactionType != 1 && this.interactionType != 5) {
				if (this.interactionType == 2 || this.interactionType == 3) {
					cpBit = AdUtil.loadResourceBitmap("cp_click_down.png");
				}
			} else {
				cpBit = AdUtil.loadResourceBitmap("cp_click_lp.png");
			}

			cpImg.setImageBitmap(cpBit);
			RelativeLayout.LayoutParams cp_lp_title_txt = new RelativeLayout.LayoutParams((int)(45.0F * DeviceUtil.getMetrics(this.context).density), (int)(19.0F * DeviceUtil.getMetrics(this.context).density));

			cp_lp_title_txt.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			cp_lp_title_txt.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

			cpImg.setLayoutParams(cp_lp_title_txt);
			adTXTRL.addView(cpImg);
			cp_content.addView(adTXTRL);
			cp_content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						ClickInfo clickInfo = new ClickInfo(
								(int) NativeInterstitialView.this.downX,
								(int) NativeInterstitialView.this.downY,
								(int) NativeInterstitialView.this.upX,
								(int) NativeInterstitialView.this.upY,
								NativeInterstitialView.this.getWidth(),
								NativeInterstitialView.this.getHeight(),
								upTime - downTime,
								showTime
										- (firstShowTime >= requestEndTime ? firstShowTime
												: requestEndTime));

						adView.getListener().onAdClick(
								AdUtil.handleAdAction(getContext(),
										adData.getClickInfo(),clickInfo,placementInfo));
					} catch (Exception e) {
						Logger.warn(e);
					}

				}

			});

			lp.addView(cp_content);
			ImageView cp_close_img = new ImageView(this.context);
			cp_close_img.bringToFront();
			Bitmap bitmap_cp_close = AdUtil.loadResourceBitmap("cp_close.png");
			cp_close_img.setImageBitmap(bitmap_cp_close);
			LinearLayout.LayoutParams lp_cclp = new LinearLayout.LayoutParams((int) (closeSize * DeviceUtil.getMetrics(this.context).density),(int) (closeSize * DeviceUtil.getMetrics(this.context).density));

			lp_cclp.gravity = Gravity.TOP;

			lp.addView(cp_close_img, lp_cclp);
            if (showCountdown) {
               this.addView(this.countdownView);
            }
			this.addView(lp);
			Logger.debug("Interstial.closeImage");

			cp_close_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NativeInterstitialView.this.dismiss(false);
					NativeInterstitialView.this.closeMode = 1;
				}
			});
			Activity activity = (Activity) context;
			ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
			dimWindow(activity);

			int clickTxtXOffset = (int) (bannerOffset * DeviceUtil.getMetrics(this.context).density);// MainCC左移最大值
			RelativeLayout relativeLayout = new RelativeLayout(context);
			relativeLayout.setBackgroundColor(Color.TRANSPARENT);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			layoutParams.setMargins(clickTxtXOffset, 0, 0, 0);

			this.setLayoutParams(layoutParams);
			relativeLayout.addView(this);
			this.popupWindow = new PopupWindow(relativeLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			this.popupWindow.setTouchable(true);
			this.popupWindow.setFocusable(true);
			this.popupWindow.setBackgroundDrawable(new ColorDrawable());
			this.popupWindow.setOutsideTouchable(true);
			this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if(!NativeInterstitialView.this.rebuilding) {
						NativeInterstitialView.this.dismiss(true);
					}
					undimWindow(activity);
				}
			});
			// Same interception as the other styles, written as one expression: true, meaning
			// consumed, only for ACTION_OUTSIDE.
			this.popupWindow.setTouchInterceptor(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE;
				}
			});

			setTouchModal(this.popupWindow, false);
			try {
				this.popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
				this.showTime = System.currentTimeMillis();
				if(showCountdown && null != this.adView) {
					this.adView.mHandler.postDelayed(this.countdownRunnable, 200L);
				}
			} catch (Exception e) {
				Logger.error(e);
			}
			this.rebuilding = false;

		} else {
			Logger.debug("bitmap == null");
			if (!this.loading.get() && allowLoad) {
				if (null != this.adView) {
					this.adView.mHandler.post(this.loadRunnable);
				}
			}
		}
	}

	/**
	 * Download-oriented card. The image has the ad label at its top-left corner. Below it is a row
	 * with an optional circular logo and the title, and then a 245x27.3dp action strip chosen by
	 * interactionType. The close button, countdown and popup handling match showCardStyle.
	 */
	public void showDownloadStyle(boolean requestAd) {
		if (requestAd) {
			if (inflated) {
				lastActiveTime = System.currentTimeMillis();
				return;
			} else if (!shown) {
				this.firstShowTime = System.currentTimeMillis();
			}
			shown = true;
			lastActiveTime = System.currentTimeMillis();
		}

		closeMode = AdView.NATIVEINTERSTIALAD_TYPE_DETAILED5;
		showing = true;
		if (null != this.bitmap) {
			initDisplayMetrics();
			Logger.debug("bitmap != null");
			inflated = true;

			Context context = getContext();

			imageView = new ImageView(context);
			if (requestAd) {
				adView.getListener().onAdShow();
			}

			if (requestAd) {
				this.adData.reportImpressions(this.getContext());
			}

			this.setOrientation(VERTICAL);
			LinearLayout lp = new LinearLayout(this.context);
			lp.setOrientation(HORIZONTAL);
			lp.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			LinearLayout cp_content = new LinearLayout(this.context);
			cp_content.setOrientation(VERTICAL);
			AdUtil.applyBorderedBackground(this.context, cp_content);

			LinearLayout.LayoutParams cp_content_lp = new LinearLayout.LayoutParams(
					(int) (275.6 * DeviceUtil.getMetrics(context).density),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			cp_content_lp.gravity = Gravity.TOP;
			cp_content_lp.setMargins(
					0,
					(int) (verticalOffset * DeviceUtil.getMetrics(context).density),
					-(int)(horizontalOffset * DeviceUtil.getMetrics(context).density), 0);

			cp_content.setLayoutParams(cp_content_lp);

			cp_content.setPadding(
					(int) (15.3 * DeviceUtil.getMetrics(context).density),
					(int) (15.3 * DeviceUtil.getMetrics(context).density), 0,
					(int) (13.3 * DeviceUtil.getMetrics(context).density));

			int i_widthPix = (int) (245 * DeviceUtil.getMetrics(context).density);
			// 缩放bitmap图片
			Logger.debug("bitmap: w: " + this.bitmap.getWidth() + "  h: "
					+ this.bitmap.getHeight());
			this.bitmap = AdUtil.extractThumbnail(bitmap, i_widthPix,
					(int) (i_widthPix * ((float) bitmap.getHeight() / bitmap.getWidth())));
			this.imageView.setImageBitmap(this.bitmap);
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					i_widthPix, (int) (i_widthPix
							* ((float) bitmap.getHeight() / bitmap.getWidth())));

			lp1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

			imageView.setLayoutParams(lp1);

			RelativeLayout image_rl = new RelativeLayout(this.context);
			image_rl.setLayoutParams(new LinearLayout.LayoutParams(i_widthPix,
					(int) (i_widthPix * ((float) bitmap.getHeight() / bitmap.getWidth()))));
			image_rl.addView(imageView);

			// 文字提示icon
			ImageView cp_informer_txt = new ImageView(this.context);
			Bitmap cpbitmap = AdUtil.loadResourceBitmap("cp_ad_txt2.png");
			RelativeLayout.LayoutParams cp_lp_txt = new RelativeLayout.LayoutParams(
					(int) (31.67 * DeviceUtil.getMetrics(context).density),
					(int) (18.0F * DeviceUtil.getMetrics(context).density));
			cp_lp_txt.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			cp_lp_txt.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

			cp_lp_txt.setMargins(
					(int) (4 * DeviceUtil.getMetrics(context).density),
					(int) (4 * DeviceUtil.getMetrics(context).density), 0,
					0);
			cp_informer_txt.setImageBitmap(cpbitmap);
			cp_informer_txt.setLayoutParams(cp_lp_txt);
			image_rl.addView(cp_informer_txt);

			logoView = new ImageView(this.context);
			if (null != logoBitmap) {
				// The circular copy goes only to the view; logoBitmap is not replaced, unlike in
				// showCardStyle.
				logoView.setImageBitmap(AdUtil.toCircleBitmap(logoBitmap));
				if (Build.VERSION.SDK_INT < 17) {
					logoView.setId(AdUtil.generateViewId());
				} else {
					logoView.setId(View.generateViewId());
				}
			}
			RelativeLayout.LayoutParams lp_logo = new RelativeLayout.LayoutParams(
					(int) (28 * DeviceUtil.getMetrics(context).density),
					(int) (28 * DeviceUtil.getMetrics(context).density));
			lp_logo.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			lp_logo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			logoView.setLayoutParams(lp_logo);

			// 说明文字+icon
			RelativeLayout cp_lp_text = new RelativeLayout(this.context);
			LinearLayout.LayoutParams cp_lp_text_ly = new LinearLayout.LayoutParams(
					(int) (245 * DeviceUtil.getMetrics(context).density),
					LinearLayout.LayoutParams.WRAP_CONTENT);

			cp_lp_text_ly.gravity = Gravity.LEFT;
			cp_lp_text_ly.topMargin = (int) (10 * DeviceUtil.getMetrics(context).density);
			cp_lp_text_ly.bottomMargin = (int) (14.7 * DeviceUtil.getMetrics(context).density);
			cp_lp_text.setLayoutParams(cp_lp_text_ly);

			if (null != logoBitmap) {
				cp_lp_text.addView(this.logoView);
			}

			// This text shows the title. It is not limited to one line, so long titles can wrap
			// within the row.
			TextView v_adText = new TextView(this.context);
			v_adText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			v_adText.setText(title);

			v_adText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (10 * DeviceUtil.getMetrics(context).density));
			v_adText.setTextColor(Color.parseColor("#444444"));

			RelativeLayout.LayoutParams cp_lp_des_ly = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			cp_lp_des_ly.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

			if (null != logoBitmap && null != logoView) {
				cp_lp_des_ly.addRule(RelativeLayout.RIGHT_OF, this.logoView.getId());
				cp_lp_des_ly.setMargins((int) (12 * DeviceUtil.getMetrics(context).density), 0, 0,
						0);
			} else {
				cp_lp_des_ly.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			}

			v_adText.setLayoutParams(cp_lp_des_ly);
			cp_lp_text.addView(v_adText);

			countdownView = createCountdownView(context);
			LinearLayout.LayoutParams lp_countdown = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp_countdown.gravity = Gravity.LEFT;
			lp_countdown.bottomMargin = (int) ((8.0 - verticalOffset)  * DeviceUtil
					.getMetrics(context).density);

			countdownView.setLayoutParams(lp_countdown);

			cp_content.addView(image_rl);
			cp_content.addView(cp_lp_text);

			ImageView downActionIV = new ImageView(this.context);
			Bitmap downActionBitmap;
			// Only interactionType 1 selects down_action_1; every other value, including the
			// default-free cases 2 to 5, uses down_action_2.
			if (interactionType == 1) {
				downActionBitmap = AdUtil.loadResourceBitmap("down_action_1.png");
			} else {
				downActionBitmap = AdUtil.loadResourceBitmap("down_action_2.png");
			}
			downActionIV.setImageBitmap(downActionBitmap);
			downActionIV.setLayoutParams(new LinearLayout.LayoutParams((int) (245.0F * DeviceUtil.getMetrics(this.context).density),
					(int) (27.3 * DeviceUtil.getMetrics(this.context).density)));
			cp_content.addView(downActionIV);
			
			cp_content.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						ClickInfo clickInfo = new ClickInfo(
								(int) NativeInterstitialView.this.downX,
								(int) NativeInterstitialView.this.downY,
								(int) NativeInterstitialView.this.upX,
								(int) NativeInterstitialView.this.upY,
								NativeInterstitialView.this.getWidth(),
								NativeInterstitialView.this.getHeight(),
								upTime - downTime,
								showTime
										- (firstShowTime >= requestEndTime ? firstShowTime
												: requestEndTime));

						adView.getListener().onAdClick(AdUtil.handleAdAction(getContext(), adData.getClickInfo(), clickInfo, placementInfo));
					} catch (Exception e) {
						Logger.warn(e);
					}

				}

			});

			lp.addView(cp_content); // 添加 ＃主要区域

			ImageView cp_close_img = new ImageView(this.context);
			cp_close_img.bringToFront();
			Bitmap bitmap_cp_close = AdUtil.loadResourceBitmap("cp_close.png");

			cp_close_img.setImageBitmap(bitmap_cp_close);

			LinearLayout.LayoutParams lp_cclp = new LinearLayout.LayoutParams(
					(int) (closeSize * DeviceUtil.getMetrics(context).density),
					(int) (closeSize * DeviceUtil.getMetrics(context).density));
			lp_cclp.gravity = Gravity.TOP;

			lp.addView(cp_close_img, lp_cclp); // 添加关闭按钮！
			if (showCountdown) {
				this.addView(countdownView);
			}
			this.addView(lp);

			Logger.debug("Interstial.closeImage");
			cp_close_img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					NativeInterstitialView.this.dismiss(false);
					closeMode = 1;
				}

			});
			Activity activity = (Activity) context;
			ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
			dimWindow(activity);
			int clickTxtXOffset = (int) (bannerOffset * DeviceUtil.getMetrics(context).density);// MainCC左移最大值
			RelativeLayout relativeLayout = new RelativeLayout(context);
			relativeLayout.setBackgroundColor(Color.TRANSPARENT);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			layoutParams.setMargins(clickTxtXOffset, 0, 0, 0); 
			this.setLayoutParams(layoutParams);
			relativeLayout.addView(this);
			popupWindow = new PopupWindow(relativeLayout,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable());
			// 设置外部可点击
			popupWindow.setOutsideTouchable(true);
			popupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						public void onDismiss() {

							if (!NativeInterstitialView.this.rebuilding) {
								NativeInterstitialView.this.dismiss(true);
							}

							undimWindow(activity);
						}
					});

			// 拦截外部点击，点击外面不关闭
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						return true;
					}
					return false;
				}
			});

			setTouchModal(popupWindow, false);
			try {
				popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);

				showTime = System.currentTimeMillis();

				if (showCountdown) {
					if (null != adView) {
						adView.mHandler.postDelayed(countdownRunnable, 200);
					}
				}
			} catch (Exception e) {
				Logger.error(e);
			}
			rebuilding = false;
		} else {
			Logger.debug("bitmap == null");

			if (!this.loading.get() && allowLoad) {
				if (null != this.adView) {
					this.adView.mHandler.post(this.loadRunnable);
				}
			}

		}

	}

	/**
	 * Icon card. The image has its label at the top-left corner. Below it is a row with an
	 * optional 29dp rounded logo, a title and description column, and the interaction hint pinned
	 * 5dp below the row's top right. The close button, countdown and popup handling match
	 * showCardStyle.
	 */
	public void showIconStyle(boolean requestAd) {
		if (requestAd) {
			if (inflated) {
				lastActiveTime = System.currentTimeMillis();
				return;
			} else if (!shown) {
				this.firstShowTime = System.currentTimeMillis();
			}
			shown = true;
			lastActiveTime = System.currentTimeMillis();
		}

		closeMode = AdView.NATIVEINTERSTIALAD_TYPE_DETAILED4;
		showing = true;
		if (null != this.bitmap) {
			initDisplayMetrics();
			Logger.debug("bitmap != null");
			inflated = true;

			Context context = getContext();
			imageView = new ImageView(context);

			if (requestAd) {
				adView.getListener().onAdShow();
			}
			if (requestAd) {
				this.adData.reportImpressions(this.getContext());
			}

			this.setOrientation(VERTICAL);
			LinearLayout lp = new LinearLayout(this.context);
			lp.setOrientation(HORIZONTAL);
			lp.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			LinearLayout cp_content = new LinearLayout(this.context);
			cp_content.setOrientation(VERTICAL);
			AdUtil.applyBorderedBackground(this.context, cp_content);

			LinearLayout.LayoutParams cp_content_lp = new LinearLayout.LayoutParams(
					(int) (275.6 * DeviceUtil.getMetrics(context).density),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			cp_content_lp.gravity = Gravity.TOP;
			cp_content_lp.setMargins(
					0,
					(int) (verticalOffset * DeviceUtil.getMetrics(context).density),
					-(int)(horizontalOffset * DeviceUtil.getMetrics(context).density), 0);

			cp_content.setLayoutParams(cp_content_lp);

			cp_content.setPadding(
					(int) (15.3 * DeviceUtil.getMetrics(context).density),
					(int) (15.3 * DeviceUtil.getMetrics(context).density), 0,
					(int) (18 * DeviceUtil.getMetrics(context).density));

			int i_widthPix = (int) (245 * DeviceUtil.getMetrics(context).density);
			// 缩放bitmap图片
			Logger.debug("bitmap: w: " + this.bitmap.getWidth() + "  h: "
					+ this.bitmap.getHeight());
			this.bitmap = AdUtil.extractThumbnail(bitmap, i_widthPix,
					(int) (i_widthPix * ((float) bitmap.getHeight() / bitmap.getWidth())));
			this.imageView.setImageBitmap(this.bitmap);
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					i_widthPix, (int) (i_widthPix
							* ((float) bitmap.getHeight() / bitmap.getWidth())));

			lp1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

			imageView.setLayoutParams(lp1);

			RelativeLayout imageView2 = new RelativeLayout(this.context);
			LinearLayout.LayoutParams lpc = new LinearLayout.LayoutParams(i_widthPix, (int) (i_widthPix * ((float) bitmap.getHeight() / bitmap.getWidth())));
			lpc.gravity = Gravity.LEFT;
			imageView2.setLayoutParams(lpc); 
			imageView2.addView(imageView);
			
			// 文字提示icon
			ImageView cp_informer_txt = new ImageView(this.context);
			Bitmap cpbitmap = AdUtil.loadResourceBitmap("cp_ad_txt2.png");
			RelativeLayout.LayoutParams cp_lp_txt = new RelativeLayout.LayoutParams(
					(int) (31.67 * DeviceUtil.getMetrics(context).density),
					(int) (18.0F * DeviceUtil.getMetrics(context).density));
			cp_lp_txt.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			cp_lp_txt.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

			cp_lp_txt.setMargins(
					(int) (4 * DeviceUtil.getMetrics(context).density),
					(int) (4 * DeviceUtil.getMetrics(context).density), 0,
					0);
			cp_informer_txt.setImageBitmap(cpbitmap);
			cp_informer_txt.setLayoutParams(cp_lp_txt);
			imageView2.addView(cp_informer_txt);

			// 说明文字+icon
			RelativeLayout cp_lp_text = new RelativeLayout(this.context);
			LinearLayout.LayoutParams cp_lp_text_ly = new LinearLayout.LayoutParams(
					(int) (245 * DeviceUtil.getMetrics(context).density),
					LinearLayout.LayoutParams.WRAP_CONTENT);

			cp_lp_text_ly.gravity = Gravity.LEFT;
			cp_lp_text_ly.setMargins(0, (int) (14.0F * DeviceUtil.getMetrics(context).density), 0, 0);
			cp_lp_text.setLayoutParams(cp_lp_text_ly);

			logoView = new ImageView(this.context);
			if (null != logoBitmap) {
				// The rounded copy replaces logoBitmap, so later inflates start from the rounded
				// image.
				logoBitmap = AdUtil.toRoundedBitmap(logoBitmap,
						(int) (3.3 * DeviceUtil.getMetrics(context).density));
				logoView.setImageBitmap(logoBitmap);
				if (Build.VERSION.SDK_INT < 17) {
					logoView.setId(AdUtil.generateViewId());
				} else {
					logoView.setId(View.generateViewId());
				}
			}
			RelativeLayout.LayoutParams lp_logo = new RelativeLayout.LayoutParams(
					(int) (29 * DeviceUtil.getMetrics(context).density),
					(int) (29 * DeviceUtil.getMetrics(context).density));
			lp_logo.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			lp_logo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			logoView.setLayoutParams(lp_logo);

			LinearLayout item_right_lly = new LinearLayout(this.context);
			item_right_lly.setOrientation(VERTICAL);
			RelativeLayout.LayoutParams lp_right;
			// The column is 142dp beside a logo, or 180dp (142 + 38) without one. Its title and
			// description each keep a fixed 142dp either way.
			if (null != logoBitmap) {
				int rightWidth = (int) (142.0F * DeviceUtil.getMetrics(context).density);
				lp_right = new RelativeLayout.LayoutParams(rightWidth, LayoutParams.WRAP_CONTENT);
				lp_right.setMargins((int) (12.0F * DeviceUtil.getMetrics(context).density), 0, 0, 0);
				lp_right.addRule(RelativeLayout.RIGHT_OF, logoView.getId());
				lp_right.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			} else {
				int rightWidth = (int) (142.0F * DeviceUtil.getMetrics(context).density)
						+ (int) (38.0F * DeviceUtil.getMetrics(context).density);
				lp_right = new RelativeLayout.LayoutParams(rightWidth, LayoutParams.WRAP_CONTENT);
				lp_right.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				lp_right.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			}
			item_right_lly.setLayoutParams(lp_right);

			TextView titleTextView = new TextView(this.context);
			titleTextView.setSingleLine();
			titleTextView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			titleTextView.setText(title);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (12 * DeviceUtil.getMetrics(context).density));
			titleTextView.setTextColor(Color.parseColor("#222222"));
			LinearLayout.LayoutParams cp_lp_title = new LinearLayout.LayoutParams(
					(int) (142.0F * DeviceUtil.getMetrics(context).density), LayoutParams.WRAP_CONTENT);
			cp_lp_title.setMargins(0, 0, 0, (int) (5.6 * DeviceUtil.getMetrics(context).density));
			cp_lp_title.gravity = Gravity.LEFT;
			titleTextView.setLayoutParams(cp_lp_title);

			TextView v_adText = new TextView(this.context);
			v_adText.setSingleLine();
			v_adText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			v_adText.setText(description);
			v_adText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (10 * DeviceUtil.getMetrics(context).density));
			v_adText.setTextColor(Color.parseColor("#444444"));
			LinearLayout.LayoutParams cp_lp_des = new LinearLayout.LayoutParams(
					(int) (142.0F * DeviceUtil.getMetrics(context).density), LayoutParams.WRAP_CONTENT);
			cp_lp_des.gravity = Gravity.LEFT;
			v_adText.setLayoutParams(cp_lp_des);

			item_right_lly.addView(titleTextView);
			item_right_lly.addView(v_adText);

			if (null != logoBitmap) {
				cp_lp_text.addView(this.logoView);
			}
			cp_lp_text.addView(item_right_lly);

			ImageView cpImg = new ImageView(this.context);
			// 2 or 3 selects cp_click_down and 1 or 5 selects cp_click_lp; other values leave the
			// hint empty in its 45x19dp slot.
			if (interactionType != 2 && interactionType != 3) {
				if (interactionType == 1 || interactionType == 5) {
					cpImg.setImageBitmap(AdUtil.loadResourceBitmap("cp_click_lp.png"));
				}
			} else {
				cpImg.setImageBitmap(AdUtil.loadResourceBitmap("cp_click_down.png"));
			}
			RelativeLayout.LayoutParams cp_lp_title_txt = new RelativeLayout.LayoutParams(
					(int) (45.0F * DeviceUtil.getMetrics(context).density),
					(int) (19.0F * DeviceUtil.getMetrics(context).density));
			cp_lp_title_txt.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			cp_lp_title_txt.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			cp_lp_title_txt.setMargins(0, (int) (5.0F * DeviceUtil.getMetrics(context).density), 0, 0);
			cpImg.setLayoutParams(cp_lp_title_txt);
			cp_lp_text.addView(cpImg);

			countdownView = createCountdownView(context);
			LinearLayout.LayoutParams lp_countdown = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp_countdown.gravity = Gravity.LEFT;
			lp_countdown.bottomMargin = (int) ((8.0 - verticalOffset)  * DeviceUtil
					.getMetrics(context).density);

			countdownView.setLayoutParams(lp_countdown);

			cp_content.addView(imageView2);
			cp_content.addView(cp_lp_text);
			
			cp_content.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						ClickInfo clickInfo = new ClickInfo(
								(int) NativeInterstitialView.this.downX,
								(int) NativeInterstitialView.this.downY,
								(int) NativeInterstitialView.this.upX,
								(int) NativeInterstitialView.this.upY,
								NativeInterstitialView.this.getWidth(),
								NativeInterstitialView.this.getHeight(),
								upTime - downTime,
								showTime
										- (firstShowTime >= requestEndTime ? firstShowTime
												: requestEndTime));

						adView.getListener().onAdClick(AdUtil.handleAdAction(getContext(),adData.getClickInfo(), clickInfo,
								placementInfo));
					} catch (Exception e) {
						Logger.warn(e);
					}

				}

			});

			lp.addView(cp_content); // 添加 ＃主要区域

			ImageView cp_close_img = new ImageView(this.context);
			cp_close_img.bringToFront();
			Bitmap bitmap_cp_close = AdUtil.loadResourceBitmap("cp_close.png");

			cp_close_img.setImageBitmap(bitmap_cp_close);

			LinearLayout.LayoutParams lp_cclp = new LinearLayout.LayoutParams(
					(int) (closeSize * DeviceUtil.getMetrics(context).density),
					(int) (closeSize * DeviceUtil.getMetrics(context).density));
			lp_cclp.gravity = Gravity.TOP;

			lp.addView(cp_close_img, lp_cclp); // 添加关闭按钮！
			if (showCountdown) {
				this.addView(countdownView);
			}
			this.addView(lp);

			Logger.debug("Interstial.closeImage");
			cp_close_img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					NativeInterstitialView.this.dismiss(false);
					closeMode = 1;
				}

			});
			Activity activity = (Activity) context;
			ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
			dimWindow(activity);
			int clickTxtXOffset = (int) (bannerOffset * DeviceUtil.getMetrics(context).density);// MainCC左移最大值
			RelativeLayout relativeLayout = new RelativeLayout(context);
			relativeLayout.setBackgroundColor(Color.TRANSPARENT);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			layoutParams.setMargins(clickTxtXOffset, 0, 0, 0); 
			this.setLayoutParams(layoutParams);
			relativeLayout.addView(this);
			popupWindow = new PopupWindow(relativeLayout,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable());
			// 设置外部可点击
			popupWindow.setOutsideTouchable(true);
			popupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						public void onDismiss() {

							if (!NativeInterstitialView.this.rebuilding) {
								NativeInterstitialView.this.dismiss(true);
							}

							undimWindow(activity);

						}
					});
			// 拦截外部点击，点击外面不关闭
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						return true;
					}
					return false;
				}
			});

			setTouchModal(popupWindow, false);
			try {
				popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);

				showTime = System.currentTimeMillis();

				if (showCountdown) {
					if (null != adView) {
						adView.mHandler.postDelayed(countdownRunnable, 200);
					}
				}
			} catch (Exception e) {
				Logger.error(e);
			}
			rebuilding = false;
		} else {
			Logger.debug("bitmap == null");

			if (!this.loading.get() && allowLoad) {
				if (null != this.adView) {
					this.adView.mHandler.post(this.loadRunnable);
				}
			}

		}
	}

	/**
	 * Simple card: the 245dp image first, then a row holding a 122dp title and the ad label at the
	 * right edge. It has no logo, description or interaction hint. The close button, countdown and
	 * popup handling match showCardStyle.
	 */
	public void showSimpleStyle(boolean requestAd) {
		if (requestAd) {
			if (inflated) {
				lastActiveTime = System.currentTimeMillis();
				return;
			} else if (!shown) {
				this.firstShowTime = System.currentTimeMillis();
			}
			shown = true;
			lastActiveTime = System.currentTimeMillis();
		}

		closeMode = AdView.NATIVEINTERSTIALAD_TYPE_DETAILED2;
		showing = true;
		if (null != this.bitmap) {
			initDisplayMetrics();
			Logger.debug("bitmap != null");

			inflated = true;
			Context context = getContext();
			imageView = new ImageView(context);

			if (requestAd) {
				adView.getListener().onAdShow();
			}
			if (requestAd) {
				this.adData.reportImpressions(this.getContext());
			}

			this.setOrientation(VERTICAL);
			LinearLayout lp = new LinearLayout(this.context);
			lp.setOrientation(HORIZONTAL);
			lp.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			LinearLayout cp_content = new LinearLayout(this.context);
			cp_content.setOrientation(VERTICAL);
			AdUtil.applyBorderedBackground(this.context, cp_content);
			LinearLayout.LayoutParams cp_content_lp = new LinearLayout.LayoutParams(
					(int) (275.6 * DeviceUtil.getMetrics(context).density),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			cp_content_lp.gravity = Gravity.TOP;
			cp_content_lp.setMargins(
					0,
					(int) (verticalOffset * DeviceUtil.getMetrics(context).density),
					-(int)(horizontalOffset * DeviceUtil.getMetrics(context).density), 0);
			cp_content.setLayoutParams(cp_content_lp);
			cp_content.setPadding(
					(int) (15.3 * DeviceUtil.getMetrics(context).density),
					(int) (15.3 * DeviceUtil.getMetrics(context).density), 0,
					(int) (11.67 * DeviceUtil.getMetrics(context).density));

			int i_widthPix = (int) (245 * DeviceUtil.getMetrics(context).density);
			// 缩放bitmap图片
			Logger.debug("bitmap: w: " + this.bitmap.getWidth() + "  h: "
					+ this.bitmap.getHeight());
			this.bitmap = AdUtil.extractThumbnail(bitmap, i_widthPix,
					(int) (i_widthPix * ((float) bitmap.getHeight() / bitmap.getWidth())));
			this.imageView.setImageBitmap(this.bitmap);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					i_widthPix, (int) (i_widthPix
							* ((float) bitmap.getHeight() / bitmap.getWidth())));
			lp1.gravity = Gravity.LEFT;

			imageView.setLayoutParams(lp1);

			// 说明文字+icon
			RelativeLayout cp_lp_text = new RelativeLayout(this.context);
			LinearLayout.LayoutParams cp_lp_text_ly = new LinearLayout.LayoutParams(
					(int) (245 * DeviceUtil.getMetrics(context).density),
					LinearLayout.LayoutParams.WRAP_CONTENT);

			cp_lp_text_ly.gravity = Gravity.LEFT;
			cp_lp_text_ly.topMargin = (int) (11.67 * DeviceUtil.getMetrics(context)
					.density);

			cp_lp_text.setLayoutParams(cp_lp_text_ly);

			TextView titleTextView = new TextView(this.context);
			titleTextView.setSingleLine();
			titleTextView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			titleTextView.setText(title);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (12 * DeviceUtil.getMetrics(context).density));
			titleTextView.setTextColor(Color.parseColor("#222222"));
			int cp_lp_title_width = 0;

			// Both branches give 122dp, so the title width does not depend on whether a logo
			// exists.
			if (null != logoBitmap) {

				cp_lp_title_width = (int) (122 * DeviceUtil.getMetrics(context).density);
			} else {

				cp_lp_title_width = (int) (122 * DeviceUtil.getMetrics(context).density);
			}

			RelativeLayout.LayoutParams cp_lp_title = new RelativeLayout.LayoutParams(
					cp_lp_title_width, LinearLayout.LayoutParams.WRAP_CONTENT);

			// Both branches align the title to the left edge; logoView is never added in this
			// style.
			if (null != logoBitmap && null != logoView) {
				cp_lp_title.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			} else {
				cp_lp_title.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			}
			cp_lp_title.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			cp_lp_title.addRule(RelativeLayout.BELOW);
			titleTextView.setLayoutParams(cp_lp_title);
			cp_lp_text.addView(titleTextView);

			ImageView clickText = new ImageView(this.context);
			Bitmap adLabelBitmap = AdUtil.loadResourceBitmap("cp_ad_txt.png");

			RelativeLayout.LayoutParams cp_rel = new RelativeLayout.LayoutParams(
					(int) (31.67 * DeviceUtil.getMetrics(context).density),
					(int) (18 * DeviceUtil.getMetrics(context).density));

			cp_rel.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			cp_rel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			clickText.setImageBitmap(adLabelBitmap);
			clickText.setLayoutParams(cp_rel);
			cp_lp_text.addView(clickText);

			countdownView = createCountdownView(context);
			LinearLayout.LayoutParams lp_countdown = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp_countdown.gravity = Gravity.LEFT;
			lp_countdown.bottomMargin = (int) ((8.0 - verticalOffset)  * DeviceUtil
					.getMetrics(context).density);

			countdownView.setLayoutParams(lp_countdown);

			cp_content.addView(imageView);
			cp_content.addView(cp_lp_text);

			cp_content.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					try {

						ClickInfo clickInfo = new ClickInfo(
								(int) NativeInterstitialView.this.downX,
								(int) NativeInterstitialView.this.downY,
								(int) NativeInterstitialView.this.upX,
								(int) NativeInterstitialView.this.upY,
								NativeInterstitialView.this.getWidth(),
								NativeInterstitialView.this.getHeight(),
								upTime - downTime,
								showTime
										- (firstShowTime >= requestEndTime ? firstShowTime
												: requestEndTime));


						adView.getListener().onAdClick(AdUtil.handleAdAction(getContext(),adData.getClickInfo(), clickInfo,
								placementInfo));
					} catch (Exception e) {
						Logger.warn(e);
					}

				}

			});

			lp.addView(cp_content); // 添加 ＃主要区域

			ImageView cp_close_img = new ImageView(this.context);
			cp_close_img.bringToFront();
			Bitmap bitmap_cp_close_ = AdUtil.loadResourceBitmap("cp_close.png");

			cp_close_img.setImageBitmap(bitmap_cp_close_);

			LinearLayout.LayoutParams lp_cclp = new LinearLayout.LayoutParams(
					(int) (closeSize * DeviceUtil.getMetrics(context).density),
					(int) (closeSize * DeviceUtil.getMetrics(context).density));
			lp_cclp.gravity = Gravity.TOP;

			lp.addView(cp_close_img, lp_cclp); // 添加关闭按钮！
			
			if (showCountdown) { 
				this.addView(countdownView);
			}
			 

			this.addView(lp);

			Logger.debug("Interstial.closeImage");
			cp_close_img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					NativeInterstitialView.this.dismiss(false);
					closeMode = 1;
				}

			});
			Activity activity = (Activity) context;
			ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
			dimWindow(activity);
			int clickTxtXOffset = (int) (bannerOffset * DeviceUtil.getMetrics(context).density );// MainCC左移最大值
			RelativeLayout relativeLayout = new RelativeLayout(context);
			relativeLayout.setBackgroundColor(Color.TRANSPARENT);
 
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			layoutParams.setMargins(clickTxtXOffset, 0, 0, 0); 
			this.setLayoutParams(layoutParams);
			relativeLayout.addView(this);
			popupWindow = new PopupWindow(relativeLayout,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable());
			// 设置外部可点击
			popupWindow.setOutsideTouchable(true);
			popupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						public void onDismiss() {
							if (!NativeInterstitialView.this.rebuilding) {
								NativeInterstitialView.this.dismiss(true);
							}
							undimWindow(activity);
						}
					});

			// 拦截外部点击，点击外面不关闭
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						return true;
					}
					return false;
				}
			});

			setTouchModal(popupWindow, false);
			try {
				popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);

				showTime = System.currentTimeMillis();

				if (showCountdown && null != adView) {
					adView.mHandler.postDelayed(countdownRunnable, 200);
				}
			} catch (Exception e) {
				Logger.error(e);
			}
			rebuilding = false;
		} else {
			Logger.debug("bitmap == null");

			if (!this.loading.get() && allowLoad) {
				if (null != this.adView) {
					this.adView.mHandler.post(this.loadRunnable);
				}
			}

		}

	}

	// 直接添加到DecorView中显示
	public boolean showPopupWithMode(boolean requestAd, int mode) {

		// The result is true when a layout exists or has just been built, and false when the
		// bitmap is missing and a load was scheduled. Unlike showWithMode it sets neither
		// firstShowTime nor showing. That keeps onConfigurationChanged on its first branch, and it
		// means ClickInfo latency uses whatever firstShowTime an earlier show left. Landscape
		// sizing uses 3/4 of the screen height: 1080px high and a 600x400 bitmap give 1215x810.
		if (requestAd) {
			if (inflated) {
				lastActiveTime = System.currentTimeMillis();
				return true;
			}

			shown = true;
			lastActiveTime = System.currentTimeMillis();
		}

		closeMode = mode;

		if (null != this.bitmap) {
			initDisplayMetrics();
			Logger.debug("bitmap != null");
			inflated = true;

			final Context context = getContext();
			this.setOrientation(VERTICAL);
			imageView = new ImageView(context);

			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						ClickInfo clickInfo = new ClickInfo(
								(int) NativeInterstitialView.this.downX,
								(int) NativeInterstitialView.this.downY,
								(int) NativeInterstitialView.this.upX,
								(int) NativeInterstitialView.this.upY,
								NativeInterstitialView.this.getWidth(),
								NativeInterstitialView.this.getHeight(),
								upTime - downTime,
								showTime
										- (firstShowTime >= requestEndTime ? firstShowTime
												: requestEndTime));
						
						
						adView.getListener().onAdClick(AdUtil.handleAdAction(getContext(), adData.getClickInfo(),clickInfo,placementInfo));
					} catch (Exception e) {
						Logger.warn(e);
					}

				}

			});

			// As in the popup styles, only a requested show reports onAdShow and impressions. The
			// rebuild from onConfigurationChanged passes false.
			if (requestAd) {
				adView.getListener().onAdShow();
			}
			if (requestAd) {
				this.adData.reportImpressions(this.getContext());
			}

			RelativeLayout.LayoutParams lp = null;

			int borderRadius = 0;
			if (AdUtil.isPortrait(this.adView.getContext())) {
				lp = new RelativeLayout.LayoutParams(
						this.displayMetrics.widthPixels * 3 / 4,
						this.displayMetrics.widthPixels
								* 3
								/ 4
								* this.bitmap.getHeight()
								/ this.bitmap.getWidth());
			} else {

				lp = new RelativeLayout.LayoutParams(
						this.displayMetrics.heightPixels * 3
								/ 4
								* this.bitmap.getWidth()
								/ this.bitmap.getHeight(),
						this.displayMetrics.heightPixels * 3 / 4);
			}

			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			lp.topMargin = (int) (30.0F * this.displayMetrics.density);
			borderRadius = (int) (10.0F * this.displayMetrics.density);
			bitmap = AdUtil.extractThumbnail(bitmap, lp.width, lp.height);
			Bitmap roundedBitmap = AdUtil.toRoundedBitmap(bitmap, borderRadius);
			
			this.imageView.setImageBitmap(roundedBitmap);

			RelativeLayout cp_tv_rl = new RelativeLayout(context);
			RelativeLayout.LayoutParams cp_tv_rl_lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			if (Build.VERSION.SDK_INT < 17) {
				cp_tv_rl.setId(AdUtil.generateViewId());
			} else {
				cp_tv_rl.setId(View.generateViewId());
			}
			cp_tv_rl.addView(imageView, cp_tv_rl_lp);

			RelativeLayout rl = new RelativeLayout(context);
			LayoutParams rl_lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			Bitmap bitmap_adIcon = AdUtil.loadResourceBitmap("adicon.png");
			ImageView adIconImageView = new ImageView(context);
			adIconImageView.setImageBitmap(bitmap_adIcon);
			int b_width = AdRequestParams.dpToPx(context,
					(float) (bitmap_adIcon.getWidth() / 1.5));
			int b_height = AdRequestParams.dpToPx(context,
					(float) (bitmap_adIcon.getHeight() / 1.5));
			RelativeLayout.LayoutParams adIconParam = new RelativeLayout.LayoutParams(
					b_width, b_height);
			adIconParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			adIconParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			adIconImageView.setLayoutParams(adIconParam);
			cp_tv_rl.addView(adIconImageView, adIconParam);

			Logger.debug("Interstial.addAdImage");
			ImageView ll_ = new ImageView(context);
			Bitmap bitmap_cp_close = AdUtil
					.loadResourceBitmap("ad_close_2.png");
			ll_.setImageBitmap(bitmap_cp_close);

			LinearLayout.LayoutParams cc_ = new LinearLayout.LayoutParams(
					(int) (31 * this.displayMetrics.density),
					(int) (31 * this.displayMetrics.density));
			cc_.rightMargin = (int) (15 * this.displayMetrics.density);
			cc_.bottomMargin = (int) (3 * this.displayMetrics.density);
			cc_.gravity = Gravity.RIGHT;

			ImageView lcc_ = new ImageView(context);
			Bitmap bitmap_lp = AdUtil.loadResourceBitmap("lp_close_btn.png");
			lcc_.setImageBitmap(bitmap_lp);

			RelativeLayout.LayoutParams lcc_lp_ = new RelativeLayout.LayoutParams(
					(int) (30 * this.displayMetrics.density),
					(int) (30 * this.displayMetrics.density));
			lcc_lp_.addRule(RelativeLayout.RIGHT_OF, cp_tv_rl.getId());

			ImageView rcc_ = new ImageView(context);
			rcc_.setImageBitmap(bitmap_cp_close);

			LinearLayout.LayoutParams rcc_lp_ = new LinearLayout.LayoutParams(
					(int) (31 * this.displayMetrics.density),
					(int) (31 * this.displayMetrics.density));
			rcc_lp_.topMargin = (int) (30 * this.displayMetrics.density);
			rcc_lp_.gravity = Gravity.CENTER_HORIZONTAL;

			rl.addView(cp_tv_rl, lp);
			rl.addView(lcc_, lcc_lp_);
			this.addView(ll_, cc_);
			this.addView(rl, rl_lp);
			this.addView(rcc_, rcc_lp_);
			Logger.debug("Interstial.closeImage");
			// There is no popup on this path, so every close button calls closeAd. closeAd
			// detaches the view from the decor view and reports onAdDismissed directly.
			ll_.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					NativeInterstitialView.this.closeAd();
				}

			});
			lcc_.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					NativeInterstitialView.this.closeAd();
				}

			});
			rcc_.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					NativeInterstitialView.this.closeAd();
				}

			});

			switch (closeMode) {
			case AdView.NATIVEINTERSTIALAD_TYPE_ONLYPICTURE1:
				lcc_.setVisibility(View.INVISIBLE);
				rcc_.setVisibility(View.GONE);
				break;
			case AdView.NATIVEINTERSTIALAD_TYPE_ONLYPICTURE2:
				ll_.setVisibility(View.GONE);
				rcc_.setVisibility(View.GONE);
				break;
			case AdView.NATIVEINTERSTIALAD_TYPE_ONLYPICTURE3:
				ll_.setVisibility(View.GONE);
				lcc_.setVisibility(View.GONE);
				break;
			default:
				lcc_.setVisibility(View.INVISIBLE);
				rcc_.setVisibility(View.GONE);
				break;
			}
			// Same top-offset formula as showWithMode, again with rl_lp.height still WRAP_CONTENT
			// (-2). It is applied as the top margin of a centred FrameLayout child of the decor
			// view.
			ViewGroup decorView = (ViewGroup) ((Activity) context).getWindow()
					.getDecorView();
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			param.gravity = Gravity.CENTER;
			int top = 0;
			if (closeMode == 3) {
				top = (rl_lp.height
						+ (int) (30.0F * this.displayMetrics.density) + (int) (31.0F * this.displayMetrics.density)) / 2
						- rl_lp.height / 2;
			} else if (closeMode == 1) {
				top = rl_lp.height / 2
						- (rl_lp.height
								+ (int) (3.0F * this.displayMetrics.density) + (int) (31.0F * this.displayMetrics.density)) / 2;
			}

			param.topMargin = top;
			// Focus lets the back key reach this view's key handling, since there is no popup
			// window here to take it.
			this.setFocusable(true);
			this.setFocusableInTouchMode(true);
			decorView.addView(this, param);
			return true;
		}
		Logger.debug("bitmap == null");
		if (!this.loading.get() && allowLoad) {
			if (null != this.adView) {
				this.adView.mHandler.post(this.loadRunnable);
			}
		}

		// false tells the caller nothing was shown yet. A display follows only through handler,
		// and only if shown was set.
		return false;
	}



	/**
	 * Back closes the ad through closeAd and is consumed; other keys go to the normal handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.closeAd();
			Logger.debug("click back key on normal show");
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * force true means the popup is already gone, because the call comes from its dismiss
	 * listener, and only then is onAdDismissed reported. force false closes the popup itself,
	 * which re-enters here through the listener with force true. Either way the countdown stops
	 * and resets, and the view is detached. bitmap, shown, inflated and showing are cleared, so
	 * the next show needs a new load.
	 */
	public void dismiss(boolean force) {
		try {

			adView.mHandler.removeCallbacks(this.countdownRunnable);
			countdownSeconds = DEFAULT_COUNTDOWN_SECONDS;

			// The popup is closed only for a non-forced call on a built layout; a forced call must
			// not close it again from inside its own listener.
			if (popupWindow != null && !force && this.inflated)
				popupWindow.dismiss();
			this.removeAllViews();
			try {
				if (this.getParent() != null) {
					((ViewGroup) this.getParent()).removeView(this);
				}
			} catch (Exception e) {
				Logger.error(e);
			}
			bitmap = null;
			shown = false;
			if (force) {
				adView.getListener().onAdDismissed();
			}
			closeMode = 1;
			inflated = false;
			showing = false;
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Teardown used by the decor-view layout, the back key and onDestroy. It removes the children,
	 * detaches the view, clears bitmap, shown and inflated, and always reports onAdDismissed. It
	 * does not touch popupWindow, the countdown or showing.
	 */
	public void closeAd() {
		try {
			this.removeAllViews();
			try {
				if (this.getParent() != null) {
					((ViewGroup) this.getParent()).removeView(this);
				}
			} catch (Exception e) {
				Logger.error(e);
			}
			bitmap = null;
			shown = false;
			adView.getListener().onAdDismissed();
			inflated = false;
			closeMode = 1;
			Logger.debug("Interstial.onClosed");
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Builds a JSON object of the last down and up positions in view pixels, truncated to int and
	 * stored as strings. A JSON error leaves the empty string.
	 */
	public String getAbsoluteCoord() {
		String absoluteCoord = "";
		JSONObject coords = new JSONObject();

		try {
			coords.put("down_x", String.valueOf((int) this.downX));
			coords.put("down_y", String.valueOf((int) this.downY));
			coords.put("up_x", String.valueOf((int) this.upX));
			coords.put("up_y", String.valueOf((int) this.upY));
			absoluteCoord = coords.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return absoluteCoord;
	}

	/**
	 * Scales each coordinate to a 0..1000 range of this view's size. On an 800px-wide view, downX
	 * 200 becomes 250. With a width of 0 the factor is infinite, so a positive coordinate becomes
	 * Integer.MAX_VALUE and 0 becomes NaN, which casts to 0.
	 */
	public String getRelativeCoord() {
		String relativeCoord = "";
		JSONObject coords = new JSONObject();

		try {
			double width = (double) this.getWidth();
			double height = (double) this.getHeight();
			Logger.debug("Interstial ad width= " + width + " height= " + height);
			coords.put("down_x",
					String.valueOf((int) (this.downX * (1000.0D / width))));
			coords.put("down_y",
					String.valueOf((int) (this.downY * (1000.0D / height))));
			coords.put("up_x", String.valueOf((int) (this.upX * (1000.0D / width))));
			coords.put("up_y", String.valueOf((int) (this.upY * (1000.0D / height))));
			relativeCoord = coords.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return relativeCoord;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key closes the ad, clears the container, and is always
		// consumed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Errors from either step are printed, and the key is still consumed.
			try {
				this.closeAd();
				container.removeAllViews();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Logger.debug("remove ad back key!!!");
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Coordinates are relative to this view, and the
		// times feed the press duration in ClickInfo.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.downX = (double) event.getX();
			this.downY = (double) event.getY();
			this.downTime=System.currentTimeMillis();
			Logger.debug("chapin ad down X= " + this.downX + "    down Y = "	+ this.downY + "---------down X = " + event.getX()+" down Y = " + event.getY());
			break;
		case MotionEvent.ACTION_UP:
			this.upX = (double) event.getX();
			this.upY = (double) event.getY();
			this.upTime=System.currentTimeMillis();
			Logger.debug("chapin ad up X= " + this.upX + "    up Y = " + this.upY +"---------up X = " + event.getX()+" up Y = " + event.getY());
			break;
		default:
			break;
		}

		// Always passes the event on, so recording never blocks the children's click listeners.
		// Times are wall-clock milliseconds, and upTime - downTime becomes ClickInfo's press
		// duration, for example 120 ms for a quick tap.
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Rebuilds a built layout for the new orientation. The decor-view layout (showing false) is
	 * torn down and rebuilt with showPopupWithMode. A popup layout is dismissed with rebuilding
	 * set, so the listener only undims, and is then rebuilt by the show method matching closeMode.
	 * Every rebuild passes false, so it reports no new impression.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.orientation = newConfig.orientation;
		try {
			if (this.imageView != null
					&& this.imageView.getVisibility() == View.VISIBLE) {
				// showPopupWithMode never sets showing, so a layout from it always takes this
				// branch.
				if (!this.showing) {
					ViewGroup parent = (ViewGroup) this.getParent();
					this.removeAllViews();
					if (parent != null) {
						parent.removeView(this);
					}
					if (this.container != null) {
						this.container.removeAllViews();
					}
					this.showPopupWithMode(false, this.closeMode);
				} else {
					// Must be set before the popup is dismissed: the dismiss listener runs
					// synchronously and would otherwise call dismiss(true), clearing the bitmap
					// and reporting the ad as closed.
					this.rebuilding = true;
					if (this.popupWindow != null) {
						this.popupWindow.dismiss();
					}
					this.removeAllViews();
					ViewGroup oldParent = (ViewGroup) this.getParent();
					if (oldParent != null) {
						oldParent.removeView(this);
					}
					switch (this.closeMode) {
					case AdView.NATIVEINTERSTIALAD_TYPE_ONLYPICTURE1:
					case AdView.NATIVEINTERSTIALAD_TYPE_ONLYPICTURE2:
					case AdView.NATIVEINTERSTIALAD_TYPE_ONLYPICTURE3:
						showWithMode(false, closeMode);
						break;
					case AdView.NATIVEINTERSTIALAD_TYPE_DETAILED1:
						showCardStyle(false);
						break;
					case AdView.NATIVEINTERSTIALAD_TYPE_DETAILED2:
						showSimpleStyle(false);
						break;
					case AdView.NATIVEINTERSTIALAD_TYPE_DETAILED3:
						showImageStyle(false);
						break;
					case AdView.NATIVEINTERSTIALAD_TYPE_DETAILED4:
						showIconStyle(false);
						break;
					case AdView.NATIVEINTERSTIALAD_TYPE_DETAILED5:
						showDownloadStyle(false);
						break;
					case AdView.NATIVEINTERSTIALAD_TYPE_DETAILED6:
						showTextStyle(false);
						break;
					case AdView.NATIVEINTERSTIALAD_TYPE_BANNER:
						showBannerStyle(false);
						break;
					default:
						showCardStyle(false);
						break;
					}
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}

	}

	/**
	 * Starts INVISIBLE and follows onWindowVisibilityChanged.
	 */
	int windowVisibility = View.INVISIBLE;

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		windowVisibility = visibility;
	}

	/**
	 * Reports the window's visibility from the last onWindowVisibilityChanged instead of the
	 * view's own flag. Any caller therefore sees INVISIBLE until the view's window has been
	 * reported visible.
	 */
	@Override
	public int getVisibility() {

		return windowVisibility;
	}

	/**
	 * Restores the window alpha and blocks further loads. It then closes through dismiss if a
	 * popup layout is showing, or through closeAd if only the decor-view layout was built, and
	 * finally detaches the view. Every step is wrapped so a failure is only logged.
	 */
	public void onDestroy() {
		try {
			undimWindow((Activity) context);
			allowLoad = false;
			if (showing) {
				dismiss(false);
			} else if (inflated) {
				closeAd();
			}
			removeAllViews();
			try {
				ViewGroup parent = (ViewGroup) getParent();
				if (null != parent) {
					parent.removeView(this);
				}
			} catch (Exception e) {
				Logger.error(e);
			}
			// dismiss and closeAd already set bitmap to null, so this mostly frees a bitmap that
			// was loaded but never inflated.
			if (null != bitmap && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	public void reset() {
	}


	/**
	 * Preload entry point, using the same guarded post as the show methods. A load finished this
	 * way is only displayed once a show has been requested.
	 */
	public void requestAd() {
		if (!this.loading.get() && allowLoad) {
			if (null != this.adView) {
				this.adView.mHandler.post(this.loadRunnable);
			}
		}
	}

	/**
	 * Timing for ClickInfo: firstShowTime is the first show request of the current cycle, showTime
	 * is when the popup appeared, and downTime and upTime come from dispatchTouchEvent.
	 */
	private long firstShowTime;

	private long showTime;

	private long upTime;

	private long downTime;

	/**
	 * Passed unchanged to the request builder with each load.
	 */
	private API api;

	/**
	 * Set through getAndSet at the start of loadRunnable and cleared when the load thread
	 * finishes, so at most one load runs at a time.
	 */
	AtomicBoolean loading = new AtomicBoolean(false);

	/**
	 * Posted on adView.mHandler. The getAndSet guard turns a second post during a load into a
	 * no-op, and the network work then moves to AdView.MTHREADPOOL. onAdReady and onAdFailed from
	 * a load therefore run on that pool thread, while the display itself goes back to the main
	 * thread through handler.
	 */
	Runnable loadRunnable = new Runnable() {

		@Override
		public void run() {

			if (loading.getAndSet(true)) {
				return;
			}

			AdView.MTHREADPOOL.execute(new Runnable() {

				@Override
				public void run() {

					requestTime = System.currentTimeMillis();
					int height = displayMetrics.heightPixels;
					int width = displayMetrics.widthPixels;
					float density = displayMetrics.density;
					JSONObject requestParams = AdRequestParams
							.buildRequestParams(
									adView.getContext(),
									placementInfo,
									4,
									slotId,
									placementKey,
									api);

					Logger.debug("NativeInterstialRq: " + requestParams);
					// Tabs and line breaks in the response are replaced by spaces before it is
					// logged and parsed.
					String response = AdUtil.httpPostJson(adView.getContext().getApplicationContext(),
							"https://ads.example/searchone.shtml", requestParams).replaceAll(
								"[\\t\\n\\r]", " ");
					
					requestEndTime = System.currentTimeMillis();
					try {
						// With AdView.logSwitch on, each request and response pair is queued as
						// one JSON record, with an empty object when the response is empty. A
						// non-empty response that is not valid JSON throws here and is only
						// logged, and the same string then fails again in the parse below.
						if(AdView.logSwitch){
							if(AdUtil.isNonEmpty(response)){
								LogQueue.getInstance().enqueue(
										new JSONObject()
											.put("time",
													DateConfig.secondFormat.format(System.currentTimeMillis()))
											.put("type", "原生插屏广告")
											.put("request json", requestParams)
											.put("response json",
													new JSONObject(response))
												.toString());
							}else{
								LogQueue.getInstance().enqueue(
										new JSONObject()
										.put("time",
												DateConfig.secondFormat.format(System.currentTimeMillis()))
										.put("type", "原生插屏广告")
										.put("request json", requestParams)
										.put("response json",
												new JSONObject())
											.toString());
								
							}
							
							// Starts the log writer on the pool when it is idle, then checks 5 s
							// later through removeCheckRunnable whether it can be stopped.
							if (!LogWriter.isActive()) {
								if (adView != null) {

									AdView.MTHREADPOOL.execute(LogWriter.getInstance(adView.getContext()));
									adView.mHandler
											.postDelayed(removeCheckRunnable,
													5000L);
								}
							}

						}
					} catch (Exception e) {
						Logger.error(e);
					}
					
					try {
						JSONObject root = new JSONObject(response);
						Logger.debug("NativeInterstial  response>>>:" + root);
						boolean success = root.optBoolean("success");
						if (success) {
							JSONArray ads = root.getJSONArray("ads");
							int ad_source = root.optInt("ad_source");

							// Ads are filtered for the response's ad_source before use. An empty
							// result is reported as a failure with the server's error_code.
							JSONArray withSource = AdDataHandler.selectAds(
									adView.getMyContext(), ads, ad_source, true);
							ads = withSource;
							String errorMessage = "";
							if (withSource.length() <= 0) {
								String code = root.optString("error_code");
								errorMessage = "no ad returned,error_code:  " + code;
								adView.getListener().onAdFailed(errorMessage);
								// Reset here because the return below skips the reset at the end
								// of the run.
								loading.set(false);
								return;
							}
							if(null != ads && ads.length()>0){
							    for (int i = 0; i < ads.length(); i++) {
									// Only the first entry's type decides the outcome. Type 4 or 3
									// is loaded, and anything else reports failure and stops. The
									// installed-app skip below is the only case that moves on to
									// the next entry.
									if (((JSONObject) ads.get(i)).optInt("type") == 4 || ((JSONObject) ads.get(i)).optInt("type") == 3) {
										JSONObject ad = ((JSONObject) ads.get(i)).getJSONObject("native_material");
										ad.put("ad_source", ad_source);

										// The app-info icon, when present, overrides the
										// material's logo_url. The package name comes from
										// pkgName, falling back to app_pkg.
										JSONObject appinfoJson = ads.optJSONObject(i).optJSONObject("ad_appinfo");
										ad.put("ad_appinfo", appinfoJson);

										String packageName = "";
										if (null != appinfoJson) {
											String iconUrl = AdUtil.optStringOrEmpty(appinfoJson, "iconUrl");
											if (AdUtil.isNonEmpty(iconUrl)) {
												ad.put("logo_url", iconUrl);
											}
											packageName = AdUtil.optStringOrEmpty(appinfoJson, "pkgName");
										}
										if (!AdUtil.isNonEmpty(packageName)) {
											packageName = AdUtil.optStringOrEmpty(ad, "app_pkg");
										}

										// 已安装应用的该来源广告跳过
										if (ad_source == NativeAdResponse.NATIVEAD_SOURCE_YYB
												&& !"".equals(packageName)
												&& AdUtil.isPackageInstalled(context, packageName)) {
											continue;
										}

										// A new handler per ad means impressions and clicks always
										// refer to the ad being displayed.
										adData = new AdDataHandler();
										adData.fillAdInfo(ad);

										// 图片下载发送网络请求
										Bitmap fetched = AdUtil.fetchBitmap(ad.getString("image_url"));
										String logoUrl = ad.optString("logo_url");
										logoBitmap = AdUtil.isNonEmpty(logoUrl) ? AdUtil.fetchBitmap(logoUrl) : null;

										title = ad.getString("title");
										description = ad.getString("description");
										interactionType = ad.getInt("interaction_type");

										int bb_width = fetched.getWidth();
										int bb_height = fetched.getHeight();
										computeImageSize(
												NativeInterstitialView.this.adView.getContext(),
												fetched);
										Matrix matrix2 = new Matrix();
										matrix2.postScale(imageWidth / bb_width,
												imageHeight / bb_height);
										matrix2.reset();
										bitmap = Bitmap.createBitmap(
												fetched,
												0,
												0,
												bb_width,
												bb_height,
												matrix2, true);
										
										// bitmap is assigned first and is volatile, so the main
										// thread handling the message sees it. When no show is
										// pending, the ad waits here, and the next show call finds
										// the bitmap and inflates at once.
										if (shown) {
											handler.sendEmptyMessage(0);
										}
										
										adView.getListener().onAdReady();
										break;
									} else {
										errorMessage = "returned ad is not Interstial type!";
										adView.getListener().onAdFailed(errorMessage);
										break;
									}

								}
							}else{
								String code = root.optString("error_code");
								errorMessage = "no ad returned,error_code:  " + code;
								adView.getListener().onAdFailed(errorMessage);
							}
						} else {
							String code = root.optString("error_code");
							String errorMessage = "request ad failed,error_code:  " + code;
							adView.getListener().onAdFailed(errorMessage);
						}
					} catch (Exception e) {
						if (null != adView) {
							adView.getListener().onAdFailed("no ad returned!!");
						}
						Logger.error(e);
					}
						
					// Reached after every path except the early return above, which resets loading
					// itself; a new load can then be posted.
					loading.set(false);
				}

			});

		}

	};
	
	/**
	 * Cleared when the back key closes the ad and when the decor-view layout is rebuilt on
	 * rotation.
	 */
	private TouchRecordLayout container;
	
	/**
	 * Rebuilt by each style that shows a logo; its generated id anchors the RIGHT_OF rules of the
	 * title or text column beside it.
	 */
	private ImageView logoView;

}
