/*
 * Loads one interstitial ad on a pool thread and shows its image either in a full-screen
 * PopupWindow (show) or as a child added straight to the Activity's decor view (showInDecorView).
 * A show call made before a bitmap exists posts loadTask and leaves isPendingShow set. When the
 * load finishes within 30 seconds of lastShowTime, the load thread re-enters show if isDisplayed
 * is set, or showInDecorView if not. adBitmap, isShowing and isDisplayed are shared by both
 * display paths and reset by dismiss, close and onDestroy. Touch positions and times caught in
 * dispatchTouchEvent feed the ClickInfo built when the image is clicked.
 */
package com.fenvezo.union.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.fenvezo.union.util.DeviceUtil;
import com.fenvezo.union.util.LogQueue;
import com.fenvezo.union.util.LogWriter;
import com.fenvezo.union.util.Logger;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * InterstitialAd.
 *
 */
public class InterstitialView extends LinearLayout {

	/**
	 * The Activity passed to the constructor; used for the installed-package check and for
	 * restoring window alpha in onDestroy.
	 */
	private Context context;
	AdView adView;
	String appId;
	String slotId;
	Bitmap adBitmap;
	/**
	 * Set at the start of every load, before the request is built.
	 */
	long lastRequestTime;
	/**
	 * Output of scaleToScreen, in pixels; the load task reads both values after calling it.
	 */
	int scaledWidth = 0;
	int scaledHeight = 0;
	/**
	 * Touch coordinates relative to this view, written by dispatchTouchEvent and read by the click
	 * handlers and both coordinate getters.
	 */
	double downX;
	double downY;
	double upX;
	double upY;

	boolean isPendingShow = false;// 是否有展现请求正在等待加载完成以后显示
	boolean isShowing = false; // 广告处理显示状态

	public boolean isDisplayed = false; // 广告是否展现在窗口内

	/**
	 * Time of the latest auto show call; a load that finishes 30000 ms or more after it clears
	 * isPendingShow instead of showing.
	 */
	long lastShowTime = 0;

	ImageView adImageView = null;
	/**
	 * Only created and used by the popup path (show); the decor-view path never touches it.
	 */
	PopupWindow popupWindow = null;

	int displayMode = 0; // 1竖屏模式 2横屏模式

	/**
	 * Holds the selected ad's material after fillAdInfo, and supplies impressions and click info
	 * for that ad.
	 */
	AdDataHandler adTracker = new AdDataHandler();

	/**
	 * Guards against overlapping loads: loadTask sets it with getAndSet and each load path clears
	 * it when finished.
	 */
	AtomicBoolean isLoading = new AtomicBoolean(false);

	/**
	 * On any message, repeats the pending-show check that the load thread performs once an ad is
	 * ready.
	 */
	Handler refreshHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The 30000 ms window counts from lastShowTime, so a show request older than 30
			// seconds is dropped rather than acted on late.
			if (System.currentTimeMillis() - lastShowTime < 30000L) {
				if (!isDisplayed) {
					showInDecorView(true, showType);
				} else {
					show(true, showType);
				}
			} else {
				isPendingShow = false;
			}
		}
	};

	/**
	 * Formats the timestamp on each request/response log entry queued by the load task.
	 */
	static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	Runnable writeCheckTask = new Runnable() {

		@Override
		public void run() {
			try {

				// The writer thread is interrupted only once both the writer and the shared
				// LogQueue report nothing left to write.
				if (LogWriter.getInstance(adView.getContext().getApplicationContext()).isEmpty() && LogQueue.getInstance().isEmpty()) {
					LogWriter.getInstance(adView.getContext().getApplicationContext()).interrupt();
					Logger.logInfo("Adnet write runable has removed now!!");
				} else {
					adView.mHandler.postDelayed(this, 5000L);
					adView.mHandler.removeCallbacks(this);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	};

	/**
	 * When the latest response arrived; the click handlers measure from whichever is later, this
	 * or lastTouchTime.
	 */
	private long lastResponseTime;

	/**
	 * Posted to the main looper by both show paths; the getAndSet makes any post that arrives
	 * while a load is running return at once.
	 */
	Runnable loadTask = new Runnable() {
		public void run() {
			if (isLoading.getAndSet(true)) {
				return;
			}
			AdView.MTHREADPOOL.execute(new Runnable() {
				public void run() {
					lastRequestTime = System.currentTimeMillis();
					// Request type 3 matches the ad type each returned ad must have below.
					JSONObject requestJson = AdRequestParams.buildRequestParams(adView.getMyContext(), requestKey, 3,
							appId, slotId, api);
					Logger.logDebug("InterstialRq: " + requestJson);

					String responseText = AdUtil.httpPostJson(adView.getMyContext().getApplicationContext(), "https://ads.sdk-host.example/searchone.shtml",
							requestJson);
					// Tabs and line breaks become spaces before the text is logged and parsed.
					responseText = responseText.replaceAll("[\\t\\n\\r]", " ");
					try {
						// With logging on, each request/response pair is queued as one JSON entry,
						// with an empty response logged as an empty object. A response that isn't
						// valid JSON throws here and skips only the logging step.
						if (AdView.logSwitch) {
							if (AdUtil.isNonEmpty(responseText)) {
								LogQueue.getInstance().enqueue(new JSONObject().put("time", dateFormat.format(System.currentTimeMillis())).put("type", "插屏广告").put("request json", requestJson).put("response json", new JSONObject(responseText))
										.toString());
							} else {
								LogQueue.getInstance().enqueue(new JSONObject().put("time", dateFormat.format(System.currentTimeMillis())).put("type", "插屏广告").put("request json", requestJson).put("response json", new JSONObject()).toString());
							}
							// Starts the log writer on the pool only when it isn't already active,
							// and schedules the 5 s emptiness check.
							if (!LogWriter.isActive() && adView != null) {
								AdView.MTHREADPOOL.execute(LogWriter.getInstance(adView.getContext().getApplicationContext()));
								adView.mHandler.postDelayed(writeCheckTask, 5000L);
							}
						}
					} catch (Exception e) {
						Logger.logException(e);
					}

					lastResponseTime = System.currentTimeMillis();

					try {
						// A parse failure or any later exception falls to the outer catch, which
						// reports "no ad returned!!".
						JSONObject jRoot = new JSONObject(responseText);

						Logger.logDebug("response>>>" + responseText);

						if (jRoot.optBoolean("success")) {
							JSONArray jTAds = jRoot.getJSONArray("ads");
							int ad_source = jRoot.optInt("ad_source");
							// selectAds filters the returned list. An empty result returns early,
							// so isLoading has to be cleared here because the final reset is
							// skipped.
							JSONArray jAds = AdDataHandler.selectAds(adView.getMyContext(), jTAds, ad_source, true);
							if (jAds.length() <= 0) {
								String error_code = jRoot.optString("error_code");
								adView.getListener().onAdFailed("no ad returned,error_code:  " + error_code);
								isLoading.set(false);
								return;
							}
							if (jAds != null && jAds.length() > 0) {
								// Ads are tried in order. The first one whose type isn't 3 ends
								// the loop with a failure callback, installed-app ads are skipped,
								// and the first accepted ad ends it with a break. If every ad is
								// skipped, no listener call is made.
								for (int i = 0; i < jAds.length(); i++) {
									int type = ((JSONObject) jAds.get(i)).optInt("type");
									if (type != 3) {
										adView.getListener().onAdFailed("please check you adslot,it's not Interstial type!!");
										break;
									}
									// The app info and source are copied onto the material so that
									// fillAdInfo and later click handling see them together.
									JSONObject jMaterial = (JSONObject) ((JSONObject) jAds.get(i)).get("native_material");
									JSONObject jAppInfo = jAds.optJSONObject(i).optJSONObject("ad_appinfo");
									jMaterial.put("ad_appinfo", jAppInfo);
									jMaterial.put("ad_source", ad_source);

									String pkgName = "";
									if (jAppInfo != null)
										pkgName = AdUtil.optStringOrEmpty(jAppInfo, "pkgName"); // 首先获取ad_appinfo中的包名
									if (!AdUtil.isNonEmpty(pkgName)) {
										pkgName = AdUtil.optStringOrEmpty(jMaterial, "app_pkg"); // 然后再获取素材中的包名
									}
									if (ad_source == NativeAdResponse.NATIVEAD_SOURCE_YYB
											&& !"".equals(pkgName) // 如果来源为74，并且pkgName不为空时，检查是否安装，如果已安装，则丢弃该素材
											&& AdUtil.isPackageInstalled(context, pkgName)) {
										continue;
									}

									// The material is stored before the image download, so
									// tracking data reflects this ad even if the download then
									// throws.
									adTracker.fillAdInfo(jMaterial);
									adBitmap = AdUtil.fetchBitmap(jMaterial.getString("image_url")); // 下载位图文件，并返回Bitmap类型数据
									int oldWidth = adBitmap.getWidth();
									int oldHeight = adBitmap.getHeight();
									// Fills scaledWidth and scaledHeight for the current
									// orientation from the downloaded bitmap.
									scaleToScreen(adView.getMyContext(), adBitmap);
									// 计算缩放比例
									float scaleWidth = scaledWidth / oldWidth;
									float scaleHeight = scaledHeight / oldHeight;
									// 取得要转化为矩形的矩阵
									Matrix matrix = new Matrix();
									matrix.postScale(scaleWidth, scaleHeight);
									matrix.reset();
									adBitmap = Bitmap.createBitmap(adBitmap, 0, 0, oldWidth, oldHeight, matrix, true);
									// Runs on the pool thread, not the main thread.
									adView.getListener().onAdReady();
									// A show that was waiting for this load is retried on the main
									// thread, with the same 30-second freshness check as
									// refreshHandler.
									if (isPendingShow) {
										Handler mHandler = new Handler(Looper.getMainLooper());
										mHandler.post(new Runnable() {
											public void run() {
												try {
													if (System.currentTimeMillis() - lastShowTime < 30000L) {
														if (!isDisplayed) {
															showInDecorView(true, showType);
														} else {
															show(true, showType);
														}
													} else {
														isPendingShow = false;
													}
												} catch (Exception e) {
													Logger.logException(e);
												}
											}
										});
									}
									break;
								}
							} else {
								String error_code = jRoot.optString("error_code");
								adView.getListener().onAdFailed("no ad returned,error_code:  " + error_code);
							}
						} else {
							String error_code = jRoot.optString("error_code");
							adView.getListener().onAdFailed("request ad failed,error_code:  " + error_code);
						}
					} catch (Exception e) {
						// The null check guards only the failure callback; the exception is logged
						// either way.
						if (adView != null)
							adView.getListener().onAdFailed("no ad returned!!");
						Logger.logException(e);
					}
					// Reached on every path except the early return for an empty selection, which
					// clears the flag itself.
					isLoading.set(false);
				}
			});
		}
	};

	/**
	 * Refreshed by loadDisplayMetrics in the constructor and at the start of each show, so layout
	 * sizes follow the current screen.
	 */
	private DisplayMetrics displayMetrics;

	/**
	 * Picks which close button stays visible: 1 keeps the one in the title row, 2 the one beside
	 * the image, 3 the one under the image; any other value behaves like 1.
	 */
	private int showType = 1;
	/**
	 * Cleared by onDestroy; after that, neither show path starts a new load.
	 */
	private boolean isAlive = true;
	private long downTime;
	private long upTime;
	/**
	 * Set only through recordTouchTime.
	 */
	private long lastTouchTime;
	/**
	 * When the ad was last put on screen; used for click timing.
	 */
	private long showTime;

	/**
	 * Reads the adBitmap field for the image size. Portrait: 75% of screen width, with the height
	 * following the aspect ratio, shrunk by 0.9 (truncating) until the height fits within 75% of
	 * screen height. On a 1080x1920 screen, a 400x1000 image goes 810x2025, 729x1822, 656x1639,
	 * 590x1475, 531x1327. Landscape uses the short side for height and the long side as the width
	 * limit. Any other orientation leaves both fields unchanged.
	 */
	private void scaleToScreen(Context ctx, Bitmap bitmap) {
		int w;
		int h;
		int orientation = ctx.getResources().getConfiguration().orientation;

		int imgW = adBitmap.getWidth();
		int imgH = adBitmap.getHeight();
		int screenW = displayMetrics.widthPixels;
		int screenH = displayMetrics.heightPixels;

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			w = (int) (screenW * 0.75);
			h = (int) (screenW * 0.75 * imgH / imgW);

			while (h > (int) (screenH * 0.75)) {
				w *= 0.9;
				h *= 0.9;
			}

			scaledWidth = w;
			scaledHeight = h;

		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

			int longSide = screenW > screenH ? screenW : screenH; // 全屏幕的长边
			int shortSide = screenW < screenH ? screenW : screenH; // 全屏幕的短边

			h = (int) (shortSide * 0.75);
			w = (int) (shortSide * 0.75 * imgW / imgH);

			while (w > (int) (longSide * 0.75)) {
				h *= 0.9;
				w *= 0.9;
			}

			scaledWidth = w;
			scaledHeight = h;
		}
	}

	/**
	 * Passed to the request builder and to the click action handler so both carry the same key.
	 */
	String requestKey = "";
	private API api;

	/**
	 * Only stores its arguments, resets the countdown to the static default and reads display
	 * metrics; loading starts on the first show.
	 */
	public InterstitialView(Activity activity, AdView adView, String appId, String slotId, String requestKey, API api) {
		super(activity);
		this.requestKey = requestKey;
		countdown = defaultCountdown;
		context = activity;
		this.appId = appId;
		this.slotId = slotId;
		this.api = api;
		this.adView = adView;
		isPendingShow = false;
		loadDisplayMetrics();

	}

	/**
	 * autoShow is true for a caller's show: it fires onAdShow, reports impressions and marks a
	 * pending show. It is false for a relayout after a rotation, which rebuilds the layout
	 * silently. An auto call while already showing only refreshes lastShowTime.
	 */
	public void show(boolean autoShow, int showtype) {
		if (autoShow) {
			if (isShowing) {
				lastShowTime = System.currentTimeMillis();
				return;
			} else {
				isPendingShow = true;
				lastShowTime = System.currentTimeMillis();
			}
		}

		showType = showtype;

		// Set before the bitmap check, so a pending load that completes later re-enters this popup
		// path rather than the decor-view one.
		isDisplayed = true;

		if (adBitmap != null) {
			loadDisplayMetrics();
			Logger.logDebug("bitmap != null");
			isShowing = true;

			Context context = adView.getMyContext();

			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			setOrientation(LinearLayout.VERTICAL);
			setLayoutParams(lparams);
			setBackgroundColor(Color.TRANSPARENT);

			// All child views are built fresh on each call; dismiss and relayout remove the
			// previous ones first.
			adImageView = new ImageView(context);

			// Three close buttons are built and all share dismiss(false); the switch on showType
			// below leaves one of them visible.
			Bitmap adCloseBitmap = AdUtil.loadResourceBitmap("ad_close.png");
			ImageView adCloseView = new ImageView(context);
			adCloseView.setImageBitmap(adCloseBitmap);
			adCloseView.setAdjustViewBounds(true);

			ImageView adCloseView_h = new ImageView(context);
			adCloseView_h.setImageBitmap(AdUtil.loadResourceBitmap("lp_close_btn.png"));
			adCloseView_h.setAdjustViewBounds(true);

			ImageView adCloseView_t = new ImageView(context);
			adCloseView_t.setImageBitmap(adCloseBitmap);
			adCloseView_t.setAdjustViewBounds(true);

			// The ClickInfo carries down/up positions, this view's size, press duration, and
			// showTime minus the later of lastTouchTime and lastResponseTime.
			adImageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						ClickInfo clickInfo = new ClickInfo((int) downX, (int) downY, (int) upX, (int) upY, getWidth(), getHeight(),
								upTime - downTime, showTime - (lastTouchTime >= lastResponseTime ? lastTouchTime : lastResponseTime));
						adView.getListener().onAdClick(AdUtil.handleAdAction(adView.getMyContext(), adTracker.getClickInfo(), clickInfo,requestKey));
					} catch (Exception e) {
						Logger.printException(e);
					}
				}
			});

			if (autoShow) {
				adView.getListener().onAdShow();
			}

			if (autoShow) {
				adTracker.reportImpressions(adView.getMyContext());
			}
			RelativeLayout.LayoutParams relParams = null;

			// Integer math left to right. On a 1080 px wide portrait screen, a 600x500 bitmap
			// gives 810 wide and 810*500/600 = 675 high. In landscape the height is half the
			// screen height, so 1080 gives 540 high and 540*600/500 = 648 wide.
			if (AdUtil.isPortrait(adView.getMyContext())) {
				relParams = new RelativeLayout.LayoutParams(displayMetrics.widthPixels * 3 / 4, displayMetrics.widthPixels * 3 / 4 * adBitmap.getHeight() / adBitmap.getWidth());
				displayMode = 1;

			} else {
				displayMode = 2;
				relParams = new RelativeLayout.LayoutParams(displayMetrics.heightPixels * 1 / 2 * adBitmap.getWidth() / adBitmap.getHeight(), displayMetrics.heightPixels * 1 / 2);
			}

			relParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			relParams.topMargin = (int) (30 * displayMetrics.density);

			// The bitmap is cut to exactly the box computed above, then given corners with a 10 dp
			// radius; the field keeps the cut version for later relayouts.
			adBitmap = AdUtil.extractThumbnail(adBitmap, relParams.width, relParams.height);
			Bitmap roundBitmap = AdUtil.toRoundedBitmap(adBitmap, (int) (10 * displayMetrics.density));
			adImageView.setImageBitmap(roundBitmap);

			RelativeLayout bannerLayout = new RelativeLayout(context);
			RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			// View.generateViewId exists only from API 17. The id is needed because the side close
			// button is placed RIGHT_OF this layout.
			if (Build.VERSION.SDK_INT < 17) {
				bannerLayout.setId(AdUtil.generateViewId());
			} else {
				bannerLayout.setId(generateViewId());
			}
			bannerLayout.addView(adImageView, bannerParams);

			RelativeLayout layoutINT = new RelativeLayout(context);
			LinearLayout.LayoutParams adViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			Bitmap icon = AdUtil.loadResourceBitmap("adicon.png");
			ImageView adIconView = new ImageView(context);
			adIconView.setImageBitmap(icon);

			// The badge's bitmap size divided by 1.5 is treated as dp and converted to pixels.
			int width = AdRequestParams.dpToPx(context, (float) (icon.getWidth() / 1.5));
			int height = AdRequestParams.dpToPx(context, (float) (icon.getHeight() / 1.5));
			RelativeLayout.LayoutParams adIconViewParams = new RelativeLayout.LayoutParams(width, height);
			adIconViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			adIconViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adIconView.setLayoutParams(adIconViewParams);
			bannerLayout.addView(adIconView, adIconViewParams);

			RelativeLayout.LayoutParams adCloseParams_h = new RelativeLayout.LayoutParams((int) (30 * displayMetrics.density),
					(int) (30 * displayMetrics.density));
			adCloseParams_h.addRule(RelativeLayout.RIGHT_OF, bannerLayout.getId());

			LinearLayout.LayoutParams adCloseParams_e = new LinearLayout.LayoutParams((int) (31 * displayMetrics.density),
					(int) (31 * displayMetrics.density));
			adCloseParams_e.gravity = Gravity.CENTER_HORIZONTAL;
			adCloseParams_e.topMargin = (int) (30 * displayMetrics.density);

			LinearLayout titleLinearLayout = new LinearLayout(context);
			LinearLayout.LayoutParams adsTitleParams = new LinearLayout.LayoutParams(relParams.width, ViewGroup.LayoutParams.WRAP_CONTENT);
			adsTitleParams.gravity = Gravity.LEFT;
			adsTitleParams.leftMargin = (int) (15 * displayMetrics.density);
			// A negative bottom margin pulls the title row 7 dp down over the image.
			adsTitleParams.bottomMargin = (int) (-7 * displayMetrics.density);
			titleLinearLayout.setLayoutParams(adsTitleParams);

			countdownView = createCountdownView(context);

			// Leaves 31 dp of the image width free for the close button sharing this row.
			LinearLayout.LayoutParams countdownViewParams = new LinearLayout.LayoutParams(relParams.width - (int) (31 * displayMetrics.density), ViewGroup.LayoutParams.WRAP_CONTENT);
			countdownViewParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
			countdownView.setLayoutParams(countdownViewParams);

			Logger.logDebug("Interstial.addAdImage");

			LinearLayout.LayoutParams adCloseParams = new LinearLayout.LayoutParams((int) (31 * displayMetrics.density),
					(int) (31 * displayMetrics.density));
			adCloseParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			adCloseParams.bottomMargin = (int) (10 * displayMetrics.density);

			titleLinearLayout.addView(countdownView);
			if (!showCountdown) {
				countdownView.setVisibility(View.INVISIBLE);
			}
			titleLinearLayout.addView(adCloseView, adCloseParams);

			addView(titleLinearLayout);
			layoutINT.addView(bannerLayout, relParams);
			layoutINT.addView(adCloseView_h, adCloseParams_h);

			addView(layoutINT, adViewParams);
			addView(adCloseView_t, adCloseParams_e);

			adCloseView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss(false);
				}
			});

			adCloseView_h.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss(false);
				}
			});

			adCloseView_t.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss(false);
				}
			});

			// The context from getMyContext is cast to Activity, so it must be one for this path
			// to work.
			final Activity activity = (Activity) context;
			final ViewGroup rootView = (ViewGroup) (activity.getWindow().getDecorView());

			// The whole Activity window is dimmed to alpha 0.4; the popup's dismiss listener
			// restores it to 1.
			dimBackground(activity);

			switch (showType) {
			case 1:
				adCloseView_h.setVisibility(View.INVISIBLE);
				adCloseView_t.setVisibility(View.GONE);
				break;
			case 2:
				adCloseView.setVisibility(View.GONE);
				adCloseView_t.setVisibility(View.GONE);
				break;
			case 3:
				adCloseView.setVisibility(View.GONE);
				adCloseView_h.setVisibility(View.INVISIBLE);
				break;
			default:
				adCloseView_h.setVisibility(View.INVISIBLE);
				adCloseView_t.setVisibility(View.GONE);
				break;
			}

			// adViewParams.height is WRAP_CONTENT (-2). At density 3, type 3 gives (-2+90+93)/2 -
			// (-1) = 91, and type 1 gives -1 - (-2+9+93)/2 = -51; other types keep 0.
			int oldMarginTop = 0;
			if (showType == 3) {
				oldMarginTop = (adViewParams.height + (int) (30 * displayMetrics.density) + (int) (31 * displayMetrics.density)) / 2 - adViewParams.height / 2;
			} else if (showType == 1) {
				oldMarginTop = adViewParams.height / 2 - (adViewParams.height + (int) (3 * displayMetrics.density) + (int) (31 * displayMetrics.density)) / 2;
			}

			// The transparent container lets this view be centered, with the computed margin,
			// inside a popup that fills the screen.
			RelativeLayout container = new RelativeLayout(context);
			container.setBackgroundColor(Color.TRANSPARENT);
			RelativeLayout.LayoutParams lpContainer = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lpContainer.addRule(RelativeLayout.CENTER_IN_PARENT);
			lpContainer.setMargins(0, oldMarginTop, 0, 0);
			setLayoutParams(lpContainer);
			container.addView(this);

			popupWindow = new PopupWindow(container, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable());
			popupWindow.setOutsideTouchable(false);

			// When the popup closes without a relayout in progress, dismiss(true) tears this view
			// down and notifies the listener. The window alpha is restored in every case,
			// relayouts included, and show then dims it again.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (!isRelayouting) {
						dismiss(true);
					}
					restoreBackground(activity);
				}
			});
			// ACTION_OUTSIDE events are swallowed; everything else goes through normal dispatch.
			popupWindow.setTouchInterceptor(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						return true;
					}
					return false;
				}
			});

			// Turns off touch-modal mode through the helper below; a failure there is only
			// printed.
			setTouchModal(popupWindow, false);

			try {
				// The countdown starts 200 ms after the popup appears, and only when showCountdown
				// is on; a failure to show is logged and leaves isShowing set.
				popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
				showTime = System.currentTimeMillis();
				if (showCountdown) {
					adView.mHandler.postDelayed(countdownTask, 200);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}

			// Cleared after the new popup is up, so later popup dismissals tear down normally
			// again.
			isRelayouting = false;
		} else {
			Logger.logDebug("bitmap == null");
			// 加载广告,在其他线程
			if (!isLoading.get() && isAlive) {
				new Handler(Looper.getMainLooper()).post(loadTask);
			}
		}
		return;
	}

	/**
	 * Static, so these settings apply to every instance; countdown is reset to defaultCountdown on
	 * each dismiss or close.
	 */
	public static int defaultCountdown = 5;
	public static boolean showCountdown = false;
	private int countdown;
	TextView countdownView;
	/**
	 * Each tick shows the current value, then decrements it. Starting at 5, the ticks show 5, 4,
	 * 3, 2, 1, 0; after showing 0 the value becomes -1 and closePopAds is called. That is about
	 * 5.2 s after the popup appears. Removing callbacks before reposting keeps only one tick
	 * queued.
	 */
	Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			if (countdownView != null) {
				countdownView.setText(countdown + "秒后自动关闭");
			}

			countdown = countdown - 1;

			if (adView != null) {
				if (countdown > -1) {
					adView.mHandler.removeCallbacks(this);
					adView.mHandler.postDelayed(this, 1000);
				} else {
					adView.closePopAds();
				}
			}
		}
	};

	/**
	 * Text is 12 px times the display density, in white at alpha 0xcc. Returns null if building
	 * the view throws.
	 */
	public TextView createCountdownView(Context context) {
		TextView tv = null;
		try {
			tv = new TextView(context);
			tv.setText(countdown + "秒后自动关闭");
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (12 * DeviceUtil.getMetrics(context).density));
			tv.setTextColor(0xccffffff);
		} catch (Exception e) {
			Logger.logException(e);
		}

		return tv;
	}

	/**
	 * Alpha is applied to the Activity's whole window, not to the popup.
	 */
	private void dimBackground(Activity activity) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.alpha = 0.4f;
		activity.getWindow().setAttributes(params);
	}

	private void restoreBackground(Activity activity) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.alpha = 1f;
		activity.getWindow().setAttributes(params);
	}

	/**
	 * Calls PopupWindow's non-public setTouchModal through reflection; a null popup is ignored and
	 * other failures are printed.
	 */
	public static void setTouchModal(final PopupWindow popupWindow, final boolean touchModal) {
		if (null == popupWindow) {
			return;
		}
		try {
			Method method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
			method.setAccessible(true);
			method.invoke(popupWindow, touchModal);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The time recorded here counts toward click timing only when it is later than
	 * lastResponseTime.
	 */
	public void recordTouchTime() {
		lastTouchTime = System.currentTimeMillis();
	}

	// 在当前Activity主屏幕显示一个广告
	public boolean showInDecorView(boolean autoShow, int showtype) {
		if (autoShow) {
			if (isShowing) {
				lastShowTime = System.currentTimeMillis();
				return true;
			} else {
				isPendingShow = true;
				lastShowTime = System.currentTimeMillis();
			}
		}
		showType = showtype;

		if (adBitmap != null) {
			loadDisplayMetrics();
			Logger.logDebug("bitmap != null");
			isShowing = true;

			Context context = adView.getMyContext();

			setOrientation(LinearLayout.VERTICAL);
			adImageView = new ImageView(context);

			adImageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						ClickInfo clickInfo = new ClickInfo((int) downX, (int) downY, (int) upX, (int) upY, getWidth(), getHeight(),
								upTime - downTime, showTime - (lastTouchTime >= lastResponseTime ? lastTouchTime : lastResponseTime));
						adView.getListener().onAdClick(AdUtil.handleAdAction(adView.getMyContext(), adTracker.getClickInfo(), clickInfo,requestKey));
					} catch (Exception e) {
						Logger.printException(e);
					}
				}
			});

			if (autoShow) {
				adView.getListener().onAdShow();
			}

			if (autoShow) {
				adTracker.reportImpressions(adView.getMyContext());
			}
			RelativeLayout.LayoutParams relParams = null;

			if (AdUtil.isPortrait(adView.getMyContext())) {
				relParams = new RelativeLayout.LayoutParams(displayMetrics.widthPixels * 3 / 4, displayMetrics.widthPixels * 3 / 4 * adBitmap.getHeight() / adBitmap.getWidth());
			} else {
				relParams = new RelativeLayout.LayoutParams(displayMetrics.heightPixels * 3 / 4 * adBitmap.getWidth() / adBitmap.getHeight(), displayMetrics.heightPixels * 3 / 4);
			}
			relParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			relParams.topMargin = (int) (30 * displayMetrics.density);

			adBitmap = AdUtil.extractThumbnail(adBitmap, relParams.width, relParams.height);
			Bitmap roundBitmap = AdUtil.toRoundedBitmap(adBitmap, (int) (10 * displayMetrics.density));
			adImageView.setImageBitmap(roundBitmap);

			RelativeLayout bannerLayout = new RelativeLayout(context);
			LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			if (Build.VERSION.SDK_INT < 17) {
				bannerLayout.setId(AdUtil.generateViewId());
			} else {
				bannerLayout.setId(generateViewId());
			}
			bannerLayout.addView(adImageView, bannerParams);

			RelativeLayout layoutINT = new RelativeLayout(context);
			LinearLayout.LayoutParams adViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			Bitmap icon = AdUtil.loadResourceBitmap("adicon.png");
			ImageView adIconView = new ImageView(context);
			adIconView.setImageBitmap(icon);

			int width = AdRequestParams.dpToPx(context, (float) (icon.getWidth() / 1.5));
			int height = AdRequestParams.dpToPx(context, (float) (icon.getHeight() / 1.5));
			RelativeLayout.LayoutParams adIconViewParams = new RelativeLayout.LayoutParams(width, height);
			adIconViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			adIconViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adIconView.setLayoutParams(adIconViewParams);
			bannerLayout.addView(adIconView, adIconViewParams);
			// Unlike show, the image layout is added here first, so the side close button's
			// RIGHT_OF rule can resolve against it within the same parent.
			layoutINT.addView(bannerLayout, relParams);

			ImageView adCloseView_h = new ImageView(context);
			adCloseView_h.setImageBitmap(AdUtil.loadResourceBitmap("lp_close_btn.png"));
			RelativeLayout.LayoutParams adCloseParams_h = new RelativeLayout.LayoutParams((int) (30 * displayMetrics.density),
					(int) (30 * displayMetrics.density));
			adCloseParams_h.addRule(RelativeLayout.RIGHT_OF, bannerLayout.getId());
			layoutINT.addView(adCloseView_h, adCloseParams_h);

			LinearLayout titleLinearLayout = new LinearLayout(context);
			LinearLayout.LayoutParams adsTitleParams = new LinearLayout.LayoutParams(relParams.width, ViewGroup.LayoutParams.WRAP_CONTENT);
			adsTitleParams.gravity = Gravity.LEFT;
			adsTitleParams.leftMargin = (int) (15 * displayMetrics.density);
			adsTitleParams.bottomMargin = (int) (-7 * displayMetrics.density);
			titleLinearLayout.setLayoutParams(adsTitleParams);
			// 倒计时
			countdownView = createCountdownView(context);
			LinearLayout.LayoutParams countdownViewParams = new LinearLayout.LayoutParams(relParams.width - (int) (31 * displayMetrics.density), ViewGroup.LayoutParams.WRAP_CONTENT);
			countdownViewParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
			countdownView.setLayoutParams(countdownViewParams);

			Logger.logDebug("Interstial.addAdImage");

			ImageView adCloseView = new ImageView(context);
			Bitmap adCloseBitmap = AdUtil.loadResourceBitmap("ad_close_2.png");
			adCloseView.setImageBitmap(adCloseBitmap);

			LinearLayout.LayoutParams adCloseParams = new LinearLayout.LayoutParams((int) (31 * displayMetrics.density),
					(int) (31 * displayMetrics.density));
			adCloseParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			adCloseParams.bottomMargin = (int) (10 * displayMetrics.density);

			ImageView adCloseView_t = new ImageView(context);
			adCloseView_t.setImageBitmap(adCloseBitmap);
			LinearLayout.LayoutParams adCloseParams_t = new LinearLayout.LayoutParams((int) (31 * displayMetrics.density),
					(int) (31 * displayMetrics.density));
			adCloseParams_t.gravity = Gravity.CENTER_HORIZONTAL;
			adCloseParams_t.topMargin = (int) (30 * displayMetrics.density);
			titleLinearLayout.addView(countdownView);
			if (!showCountdown) {
				countdownView.setVisibility(View.INVISIBLE);
			}
			titleLinearLayout.addView(adCloseView, adCloseParams);

			addView(titleLinearLayout);
			addView(layoutINT, adViewParams);
			addView(adCloseView_t, adCloseParams_t);

			final Activity activity = (Activity) context;
			final ViewGroup rootView = (ViewGroup) (activity.getWindow().getDecorView());

			FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lparams.gravity = Gravity.CENTER;

			// 这样就可以监听Back键
			setFocusable(true);
			setFocusableInTouchMode(true);

			// Each close button tears down through close, then resets window alpha even though
			// this path never dimmed it.
			adCloseView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					close();
					restoreBackground(activity);
				}
			});

			adCloseView_h.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					close();
					restoreBackground(activity);
				}
			});

			adCloseView_t.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					close();
					restoreBackground(activity);
				}
			});

			switch (showType) {
			case 1:
				adCloseView_h.setVisibility(View.INVISIBLE);
				adCloseView_t.setVisibility(View.GONE);
				break;
			case 2:
				adCloseView.setVisibility(View.GONE);
				adCloseView_t.setVisibility(View.GONE);
				break;
			case 3:
				adCloseView.setVisibility(View.GONE);
				adCloseView_h.setVisibility(View.INVISIBLE);
				break;
			default:
				adCloseView_h.setVisibility(View.INVISIBLE);
				adCloseView_t.setVisibility(View.GONE);
				break;
			}

			int oldMarginTop = 0;
			if (showType == 3) {
				oldMarginTop = (adViewParams.height + (int) (30 * displayMetrics.density) + (int) (31 * displayMetrics.density)) / 2 - adViewParams.height / 2;
			} else if (showType == 1) {
				oldMarginTop = adViewParams.height / 2 - (adViewParams.height + (int) (3 * displayMetrics.density) + (int) (31 * displayMetrics.density)) / 2;
			}
			lparams.topMargin = oldMarginTop;
			// This view is added on top of the Activity's content, centered and offset by the same
			// margin rule as the popup path.
			rootView.addView(InterstitialView.this, lparams);

			showTime = System.currentTimeMillis();
			// The countdown here also needs adView to be non-null.
			if (showCountdown && adView != null) {
				adView.mHandler.postDelayed(countdownTask, 200);
			}

			return true;
		} else {
			Logger.logDebug("bitmap == null");
			// 加载广告,在其他线程
			if (!isLoading.get() && isAlive) {
				new Handler(Looper.getMainLooper()).post(loadTask);
			}

			return false;
		}
	}

	/**
	 * The back key closes the decor-view display and is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			close();
			Logger.logDebug("click back key on normal show");
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * fromDismissListener is false when called from close buttons or onDestroy. In that case
	 * popupWindow.dismiss() fires the popup's listener, which calls this with true, and that call
	 * sends onAdDismissed. Calls with true never dismiss the popup again.
	 */
	public void dismiss(boolean fromDismissListener) {
		try {
			adView.mHandler.removeCallbacks(countdownTask);
			countdown = defaultCountdown;
			if (popupWindow != null && !fromDismissListener && isShowing) {
				popupWindow.dismiss();
			}
			// Like close: the popup's container lets go of this view and its children, so the
			// next show can build and add them again.
			removeAllViews();
			if (getParent() != null) {
				((ViewGroup) getParent()).removeView(InterstitialView.this);
			}
			// With the bitmap cleared, the next show has to load a new ad.
			adBitmap = null;
			isPendingShow = false;
			if (fromDismissListener) {
				adView.getListener().onAdDismissed();
			}
			isShowing = false;
			isDisplayed = false;
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Teardown for the decor-view path: onAdDismissed is always sent, and isDisplayed is left as
	 * it was.
	 */
	public void close() {
		try {
			adView.mHandler.removeCallbacks(countdownTask);
			countdown = defaultCountdown;
			ViewGroup parent = (ViewGroup) getParent();
			removeAllViews();
			if (parent != null) {
				parent.removeView(InterstitialView.this);
			}
			adBitmap = null;
			isPendingShow = false;
			adView.getListener().onAdDismissed();
			isShowing = false;
			Logger.logDebug("Interstial.onClosed");
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * 获取触摸的坐标
	 */
	public String getAbsoluteCoord() {
		String coordinates = "";
		JSONObject coordinatesJSON = new JSONObject();
		try {
			coordinatesJSON.put("down_x", String.valueOf((int) downX));
			coordinatesJSON.put("down_y", String.valueOf((int) downY));
			coordinatesJSON.put("up_x", String.valueOf((int) upX));
			coordinatesJSON.put("up_y", String.valueOf((int) upY));

			coordinates = coordinatesJSON.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return coordinates;
	}

	/**
	 * 获取转化为 1000 * 1000 坐标系后的坐标
	 */
	public String getRelativeCoord() {
		String coordinates = "";
		JSONObject coordinatesJSON = new JSONObject();
		try {
			double width = (double) (this.getWidth());
			double height = (double) (this.getHeight());
			Logger.logDebug("Interstial ad width= " + width + " height= " + height);
			coordinatesJSON.put("down_x", String.valueOf((int) (downX * (1000 / width))));
			coordinatesJSON.put("down_y", String.valueOf((int) (downY * (1000 / height))));
			coordinatesJSON.put("up_x", String.valueOf((int) (upX * (1000 / width))));
			coordinatesJSON.put("up_y", String.valueOf((int) (upY * (1000 / height))));

			coordinates = coordinatesJSON.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return coordinates;
	}

	/**
	 * Any back-key event, whatever its action, runs close and is consumed here, so it never
	 * reaches onKeyDown through this view.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			try {
				close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Logger.logDebug("remove ad back key!!!");
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Positions and times are recorded for every down and up within this view and its children,
	 * and the event is then passed on as normal.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downTime = System.currentTimeMillis();

			Logger.logDebug("chapin ad down X= " + downX + "    down Y = " + downY + "---------down X = " + ev.getX() + " down Y = " + ev.getY());
			break;
		case MotionEvent.ACTION_UP:
			upX = ev.getX();
			upY = ev.getY();
			upTime = System.currentTimeMillis();

			Logger.logDebug("chapin ad up X= " + upX + "    up Y = " + upY + "---------up X = " + ev.getX() + " up Y = " + ev.getY());
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Reads full-display metrics through the application context. On failure the field keeps a
	 * fresh DisplayMetrics whose sizes are zero.
	 */
	public void loadDisplayMetrics() {
		try {
			displayMetrics = new DisplayMetrics();
			((WindowManager) adView.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
		} catch (Exception e) {
			Logger.printException(e);
		}
	}

	int lastOrientation = -1;
	private boolean isRelayouting = false;

	/**
	 * After a rotation, the layout is rebuilt only if the ad image is visible. The decor-view path
	 * removes this view and calls showInDecorView without re-reporting; a missing parent there
	 * throws and is logged. The popup path sets isRelayouting so the old popup's dismiss listener
	 * skips teardown, then rebuilds through show(false), which clears the flag.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		lastOrientation = newConfig.orientation;
		try {
			if (adImageView != null && adImageView.getVisibility() == View.VISIBLE) {
				if (!isDisplayed) {
					ViewGroup parent = (ViewGroup) getParent();
					removeAllViews();
					parent.removeView(InterstitialView.this);
					showInDecorView(false, showType);
				} else {
					isRelayouting = true;// 重新摆放
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					removeAllViews();
					if (getParent() != null) {
						((ViewGroup) getParent()).removeView(InterstitialView.this);
					}
					show(false, showType);
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Starts as INVISIBLE until the first window visibility callback arrives.
	 */
	int windowVisibility = View.INVISIBLE;

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		windowVisibility = visibility;
	}

	/**
	 * Reports the window's visibility rather than this view's own visibility flag.
	 */
	@Override
	public int getVisibility() {
		return windowVisibility;
	}

	/**
	 * Restores window alpha, stops future loads, and tears down by path: dismiss for the popup,
	 * close for the decor view. It then detaches this view and recycles any bitmap that neither
	 * teardown already cleared, such as one loaded but never shown.
	 */
	public void onDestroy() {
		try {
			restoreBackground((Activity) context);
			isAlive = false;

			if (isDisplayed) {
				dismiss(false);
			} else if (isShowing) {
				close();
			}

			removeAllViews();
			try {
				if (getParent() != null) {
					((ViewGroup) getParent()).removeView(InterstitialView.this);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
			if (adBitmap != null && !adBitmap.isRecycled()) {
				adBitmap.recycle();
				adBitmap = null;
			}

		} catch (Exception e) {
			Logger.logException(e);
		}
	}

}
