/*
 * Fetches one native banner ad on a background pool, downloads its image, and shows it on the main
 * thread in one of two layouts that buildBannerLayout creates. loadTask posts the request, filters
 * the returned ads with AdDataHandler.selectAds, and stores the image, the text and one tracking
 * entry in shared fields. renderTask runs on adView.mHandler and reads those fields. It picks the
 * wide-banner or the native layout by the image's aspect ratio, reports impressions, then either
 * schedules a refresh or retries with a growing delay. The loading flag tells renderTask whether a
 * request is pending, and requesting stops two loadTask runs from overlapping. buildBannerLayout
 * must run before renderTask can show an image, because renderTask uses the views it creates.
 */
package com.fenvezo.union.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields are written by loadTask on a pool thread and read by renderTask and the click
 * handlers on the main thread.
 */
public class NativeBannerAd {

    AdView adView;
    String appKey;
    String adSpaceId;
    /**
     * Milliseconds before renderTask runs again. It doubles after each reschedule (2000, 4000,
     * 8000 …) and goes back to 2000 after a successful show or when the screen comes back on.
     */
    private int retryDelay = 2000;
    private String slotId = "";

    /**
     * Field initializers, including mHandler and loadTask, run before this body, so loadTask is
     * already set when it is queued below. The first ad request starts as soon as the object is
     * built.
     */
    public NativeBannerAd(AdView adView, String appKey, String adSpaceId, String slotId, API api) {
        this.slotId = slotId;
        this.adView = adView;
        this.appKey = appKey;
        this.adSpaceId = adSpaceId;
        this.api = api;

        // The full-size background view is a child of adView. In the wide-banner layout renderTask
        // puts the scaled image here.
        if (backgroundView == null) {
            backgroundView = new ImageView(adView.getMyContext());
            backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            backgroundView.setLayoutParams(backgroundParams);
            adView.addView(backgroundView);
        }
        // Set before queuing the load, so a renderTask run that happens meanwhile waits instead of
        // starting a second request.
        loading = true;
        AdView.MTHREADPOOL.execute(loadTask);
    }
    /**
     * Main-thread handler. In this class it only schedules watchdogTask.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Polls every 5 s. Once both the log writer's buffer and the log queue are empty it interrupts
     * the writer thread; otherwise it re-posts itself. removeCallbacks before postDelayed keeps at
     * most one pending copy.
     */
    Runnable watchdogTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (LogWriter.getInstance(adView.getContext()).isEmpty()
                        && LogQueue.getInstance().isEmpty()) {
                    LogWriter.getInstance(adView.getContext()).interrupt();
                    Logger.info("AdNetwork write runable has removed now!!");
                } else {
                    mHandler.removeCallbacks(this);
                    mHandler.postDelayed(this, 5000);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    };

    /**
     * Snapshot of impressionData taken when renderTask starts a new load. Clicks made while that
     * load runs use the ad still on screen, because loadTask then assigns a new array to
     * impressionData and leaves this one alone.
     */
    JSONArray clickData = new JSONArray();
    /**
     * Array whose element 0 holds {id, impression, click} for the current ad. trackImpression and
     * onBannerClick read only index 0.
     */
    JSONArray impressionData = new JSONArray();
    /**
     * True from the start of a request until loadTask fails or renderTask shows the image. After a
     * successful load with an image it stays true until renderTask displays it.
     */
    private boolean loading;

    private String title = "";
    private String description;
    private Bitmap bannerImage;
    /**
     * Starts at -1 and rises by one per failed load. Each successful show sets it back to -1. With
     * retryCount 3 it goes -1→0→1→2→3 over four failures, and at 3 renderTask stops requesting.
     */
    private int errorCount = -1;
    /**
     * Together with lastRequestTime and lastShowTime this gives the request-to-show delay sent
     * with each click.
     */
    private long prevRequestTime;
    private long lastRequestTime;
    private long lastShowTime;
    private API api;

    /**
     * Runs on AdView.MTHREADPOOL. Every path clears requesting before returning, because all
     * exceptions are caught inside.
     */
    Runnable loadTask = new Runnable() {
        public void run() {
            // getAndSet returns the old value, so if another run already holds the flag this one
            // returns at once and leaves loading untouched.
            if (requesting.getAndSet(true)) {
                return;
            }
            JSONObject adRequestParams = null;
            String response = "";
            try {
                adRequestParams = AdRequestParams.buildRequestParams(
                        adView.getContext(), slotId, 4, appKey, adSpaceId, api);

                Logger.debug("NativeBannerRq: " + adRequestParams);
                // Tabs and line breaks become spaces before parsing. If the post throws, response
                // stays empty, and the parse below then fails into the "no ad returned!!" branch.
                response = AdUtil.postJson(adView.getContext(), "https://ads.adnetwork.example/searchone.shtml", adRequestParams).replaceAll("[\\t\\n\\r]", " ");

            } catch (Exception e) {
                Logger.error(e);
            }

            try {
                // With logging on, each request/response pair is queued. An empty or failed
                // response is logged with an empty JSON object.
                if (AdView.logSwitch) {
                    JSONObject response_json = null;

                    if (AdUtil.isNotEmpty(response)) {
                        response_json = new JSONObject(response);
                        LogQueue.getInstance().enqueue(new JSONObject().put("time", DateConfig.secondFormat.format(System.currentTimeMillis())).put("type", "原生banner广告").put("request json", adRequestParams).put("response json", response_json).toString());
                    } else {
                        LogQueue.getInstance().enqueue(new JSONObject().put("time", DateConfig.secondFormat.format(System.currentTimeMillis())).put("type", "原生banner广告").put("request json", adRequestParams).put("response json", new JSONObject()).toString());
                    }

                    // Starts the log writer only when it is not running, and arms watchdogTask to
                    // stop it once the queues drain.
                    if (!LogWriter.isActive() && adView != null) {
                        AdView.MTHREADPOOL.execute(LogWriter.getInstance(adView.getContext()));
                        mHandler.postDelayed(watchdogTask, 5000);
                    }

                }
            } catch (Exception e) {
                Logger.error(e);
            }

            try {
                JSONObject responseJson = new JSONObject(response);
                Logger.debug("NativeBanner response>>>:"
                        + responseJson);
                if (responseJson.optBoolean("success")) {
                    JSONArray jsonArray = responseJson.getJSONArray("ads");
                    int adSource = responseJson.optInt("ad_source");
                    JSONArray jsonArray_new = AdDataHandler.selectAds(adView.getMyContext(), jsonArray, adSource, true);
                    if (jsonArray_new.length() > 0) {
                        if (jsonArray_new != null && jsonArray_new.length() > 0) {
                            // Each ad overwrites the same fields, so only the last one in the
                            // filtered array is kept. A single ad whose type is not 4 makes the
                            // whole response count as a failure.
                            for (int i = 0; i < jsonArray_new.length(); i++) {
                                JSONObject adInfo = jsonArray_new.getJSONObject(i);
                                int type = adInfo.optInt("type");
                                if (type != 4) {
                                    adView.getListener().onAdFailed("returned ad is not NativeBanner type!");
                                    errorCount = errorCount + 1;
                                    loading = false;
                                    // Cleared here because this return skips the reset at the end
                                    // of run.
                                    requesting.set(false);
                                    return;
                                }
                                // The previous request time is kept so onBannerClick still has a
                                // positive delay when a new request started after the last show.
                                prevRequestTime = lastRequestTime;
                                lastRequestTime = System.currentTimeMillis();

                                // Parsing a string copy means the put of ad_source below does not
                                // change the object inside jsonArray_new.
                                JSONObject object = new JSONObject(adInfo.toString());
                                JSONObject native_material = object.getJSONObject("native_material");
                                native_material.put("ad_source", responseJson.optInt("ad_source"));
                                AdDataHandler myAdObj = new AdDataHandler();
                                myAdObj.fillAdInfo(native_material);
                                // A new single-element array replaces the old one, so clickData,
                                // if it was set from it, keeps the previous ad's entry. The id
                                // falls back to the loop index as a string.
                                impressionData = new JSONArray();
                                impressionData.put(new JSONObject().put("id", native_material.optString("id", i + ""))
                                        .put("impression", myAdObj.getImpressionUrls())
                                        .put("click", myAdObj.getClickInfo()));

                                Logger.debug("impressionAndClickArray =" + impressionData.toString());
                                String imageUrl = native_material.isNull("image_url") ? "" : native_material.optString("image_url");
                                // The download blocks this pool thread. A null image clears
                                // loading without counting an error, so renderTask may request
                                // again.
                                bannerImage = AdUtil.downloadBitmap(imageUrl);
                                title = native_material.isNull("title") ? "" : native_material.optString("title");
                                description = native_material.isNull("description") ? "" : native_material.optString("description");
                                if (bannerImage == null) {
                                    loading = false;
                                }
                            }
                            // onAdReady fires only for the first response that yields ads.
                            // Clearing firstReady also lets onBannerClick accept clicks during
                            // later loads.
                            if (firstReady) {
                                adView.getListener().onAdReady();
                                firstReady = false;
                            }

                        }
                    } else {
                        String error_code = responseJson.optString("error_code");
                        adView.getListener().onAdFailed("no ad returned,error_code:  " + error_code);
                        errorCount = errorCount + 1;
                        loading = false;
                    }
                } else {
                    String error_cd = responseJson.optString("error_code");
                    adView.getListener().onAdFailed("request ad failed,error_code:  " + error_cd);
                    errorCount = errorCount + 1;
                    loading = false;
                }

            } catch (Exception e) {
                if (adView != null) {
                    adView.getListener().onAdFailed("no ad returned!!");
                    errorCount = errorCount + 1;
                    loading = false;
                }
                Logger.error(e);
            }

            requesting.set(false);
        }
    };

    boolean firstReady = true;
    AtomicBoolean requesting = new AtomicBoolean(false);

    private RelativeLayout textLayout;

    private RelativeLayout rootLayout;
    //native banner
    RelativeLayout nativeLayout;
    private RelativeLayout.LayoutParams textLayoutParams;


    private RelativeLayout.LayoutParams iconLayoutParams;

    TextView titleView;
    ImageView adLogoView;
    ImageView closeView;
    ImageView iconView;
    private int screenWidth;
    private int contentWidth;
    private int contentHeight;

    private ImageView bottomCloseView;
    private RelativeLayout bottomTextLayout;
    private TextView bannerTitleView;


    private ImageView backgroundView;
    LinearLayout bannerContainer;
    private LinearLayout bottomContentLayout;
    private long downTime;
    private long upTime;
    private float downX;
    private float upX;
    private float downY;
    private float upY;
    private int bannerWidthPx;
    private int bannerHeightPx;
    // Cleared while the screen is off; the retry delay is reset once it is back on.
    private boolean firstAttempt = true;
    /**
     * Runs on adView.mHandler and handles four cases. If an image is ready it shows it. If nothing
     * is loading and retries remain it starts a load. If nothing is loading and retries are used
     * up it gives up. If a load is still running it only reschedules. The retry and loading cases
     * reach the reschedule at the end.
     */
    public Runnable renderTask = new Runnable() {
        public void run() {
            try {
                if (bannerImage != null) {
                    // Very wide images use the banner layout, all others the native layout.
                    float ratio = (float) bannerImage.getHeight()
                            / bannerImage.getWidth();

                    View shownLayout = null;
                    // A ratio below 0.2 means the height is under a fifth of the width. For
                    // example, 800×120 gives 0.15 and uses the banner layout, while 300×300 gives
                    // 1.0 and uses the native layout.
                    if (ratio < 0.2f) {
                        bannerContainer.setVisibility(View.VISIBLE);
                        bottomTextLayout.setVisibility(View.VISIBLE);
                        bottomCloseView.setVisibility(View.VISIBLE);
                        nativeLayout.setVisibility(View.INVISIBLE);
                        // contentWidth and contentHeight come from buildBannerLayout. The corners
                        // are then rounded with a radius of 5 dp in pixels.
                        bannerImage = Bitmap.createScaledBitmap(bannerImage, contentWidth, contentHeight, true);
                        bannerImage = AdUtil.roundCorners(bannerImage, (int) (5 * DeviceUtil.getMetrics(adView.getMyContext()).density));
                        backgroundView.setImageBitmap(bannerImage);
                        if (bannerTitleView != null) {
                            bannerTitleView.setText(title);
                        }
                        shownLayout = bottomContentLayout;
                    } else {
                        nativeLayout.setVisibility(View.VISIBLE);
                        textLayout.setVisibility(View.VISIBLE);
                        iconView.setVisibility(View.VISIBLE);
                        bannerContainer.setVisibility(View.INVISIBLE);
                        // The icon is 70 dp tall, so dividing by the ratio keeps the image's
                        // proportions. At density 2, a 300×200 image has ratio 0.667, which gives
                        // 140 / 0.667 ≈ 210 px.
                        int iconWidth = (int) (70 * DeviceUtil.getMetrics(adView.getMyContext()).density / ratio);

                        iconView.setImageBitmap(bannerImage);
                        iconLayoutParams.width = iconWidth;
                        // Width left beside the icon, capped at 202 dp. With screenWidth 1080,
                        // density 2 and icon 210: 1080 − 210 − 173 = 697, which is capped to 404.
                        int widthForTitle = screenWidth - iconWidth - (int) (86.67 * DeviceUtil.getMetrics(adView.getMyContext()).density);
                        if (widthForTitle > (int) (202 * DeviceUtil.getMetrics(adView.getMyContext()).density)) {
                            widthForTitle = (int) (202 * DeviceUtil.getMetrics(adView.getMyContext()).density);
                        }
                        textLayoutParams.width = widthForTitle;

                        if (titleView != null) {
                            // The title is preferred and the description is the fallback. If both
                            // are empty, the view keeps its earlier text.
                            if (AdUtil.isNotEmpty(title)) {
                                titleView.setText(title);
                            } else if (AdUtil.isNotEmpty(description)) {
                                titleView.setText(description);
                            }
                        }
                        shownLayout = nativeLayout;
                    }
                    // Both layouts get the same background bitmap. setBackground exists only from
                    // API 16, so older versions use setBackgroundDrawable.
                    Bitmap background = AdUtil.loadAssetBitmap("ad_banner_back.png");
                    if (Build.VERSION.SDK_INT>=16) {
                        shownLayout.setBackground(new BitmapDrawable(adView.getMyContext().getResources(), background));
                    } else {
                        shownLayout.setBackgroundDrawable(new BitmapDrawable(adView.getMyContext().getResources(), background));
                    }

                    Logger.debug("add native banner ad image success!!!");

                    trackImpression(shownLayout);

                    adView.getListener().onAdSwitch();
                    adView.getListener().onAdShow();
                    lastShowTime = System.currentTimeMillis();
                    errorCount = -1;
                    retryDelay = 2000;
                    // Schedules the next refresh 28 s later. That run finds bannerImage null and
                    // starts a new load through the retry case.
                    adView.mHandler.postDelayed(this, 28000);
                    loading = false;
                    // Cleared so the next run does not show the same bitmap again.
                    bannerImage = null;
                    return;

                } else if (!loading && errorCount < AdRequestParams.retryCount) {

                    if (isScreenOn()) {
                        // Keeps the shown ad's tracking entry for clicks that arrive while the
                        // next ad loads.
                        clickData = impressionData;
                        loading = true;
                        AdView.MTHREADPOOL.execute(loadTask);
                        // firstAttempt is false only after isScreenOn reported the screen off. On
                        // the first run with the screen back on, the delay returns to 2000.
                        if (!firstAttempt) {
                            retryDelay = 2000;
                            firstAttempt = true;
                        }
                    } else {
                        // While the screen is off no request is sent. This run is posted with
                        // 30000 and the doubled value is reset here on the next pass, so it keeps
                        // polling every 30 s.
                        retryDelay = 30000;
                    }

                } else if (!loading) {
                    // Reached only when not loading and errorCount has reached retryCount. It
                    // removes pending runs and reports code 444 without rescheduling.
                    Logger.debug("error counts === nativeBannerErrorCounts === " + AdRequestParams.retryCount + "  return....! ");
                    adView.mHandler.removeCallbacks(this);
                    adView.getListener().onAdFailed("request failed,error code = " + 444);
                    return;
                }
                // Removing first leaves one pending copy. The delay doubles after posting, so
                // while a load is running the checks come at 2, 4, 8, 16 s and so on.
                adView.mHandler.removeCallbacks(this);
                adView.mHandler.postDelayed(this, retryDelay);
                retryDelay = retryDelay * 2;
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    };

    private View touchView;
    /**
     * Installs a touch recorder on the shown layout, then reports the current ad's impression
     * URLs. The listener returns false, so the layout's click listener still gets the event after
     * the coordinates and times are stored.
     */
    private void trackImpression(View view) {
        if (view != null) {
            touchView = view;
            touchView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getX();
                            downY = event.getY();
                            downTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_UP:
                            upX = event.getX();
                            upY = event.getY();
                            upTime = System.currentTimeMillis();
                            break;
                    }

                    return false;
                }
            });
        }

        try {
            // Report each impression URL once, then clear the list.
            JSONArray imArray = new JSONArray();
            // The loop body runs only for index 0. If impressionData is empty, getJSONObject
            // throws and the outer catch skips reporting.
            for (int i = 0; i < 1; i++) {
                JSONObject itemObject = impressionData.getJSONObject(i);
                try {
                    JSONArray impressions1 = itemObject.getJSONArray("impression");
                    for (int im = 0; im < impressions1.length(); im++) {
                        String url1 = impressions1.get(im).toString();
                        String replacedUrl1 = AdUtil.replaceUrlMacros(adView.getMyContext(), url1);
                        AdUtil.reportUrl(adView.getMyContext(), replacedUrl1, false);
                    }
                    // Emptying the list means a second call for the same entry reports nothing.
                    itemObject.put("impression", new JSONArray("[]"));
                } catch (JSONException e) {
                    Logger.error(e);
                }
                imArray.put(itemObject);
            }
            impressionData = imArray;
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Uses isInteractive on API 20 and later and isScreenOn below that. When the screen is off it
     * also clears firstAttempt, so renderTask resets the retry delay once the screen turns back
     * on.
     */
    private boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) adView.getMyContext().getApplicationContext().getSystemService(Context.POWER_SERVICE);
        boolean result;
        if (Build.VERSION.SDK_INT >= 20) {
            result = powerManager.isInteractive();
            if (result) {
                return true;
            }
        } else if (Build.VERSION.SDK_INT < 20) {
            result = powerManager.isScreenOn();
            if (result) {
                return true;
            }
        }
        firstAttempt = false;
        return false;
    }

    /**
     * Builds the view tree only on the first call; later calls return the same rootLayout. It
     * holds the native layout on top of the image-banner container, both bottom-aligned, and sets
     * the sizes that renderTask later reads.
     */
    public RelativeLayout buildBannerLayout() {
        screenWidth = DeviceUtil.getMetrics(adView.getMyContext()).widthPixels;
        int height = DeviceUtil.getMetrics(adView.getMyContext()).heightPixels;
        // Takes the shorter side of the display, so in landscape the height is used as the width.
        screenWidth = screenWidth < height ? screenWidth : height;
        float density = DeviceUtil.getMetrics(adView.getMyContext()).density;
        if (rootLayout == null) {
            rootLayout = new RelativeLayout(adView.getMyContext());

            /**
             * native banner
             */
            if (nativeLayout == null) {
                nativeLayout = new RelativeLayout(adView.getMyContext());
                RelativeLayout.LayoutParams nativeParams = new RelativeLayout.LayoutParams(screenWidth, (int) (100.2 * density));
                nativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                nativeLayout.setLayoutParams(nativeParams);

                iconView = new ImageView(adView.getMyContext());
                iconLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (70 * density));
                iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                iconLayoutParams.setMargins((int)(10.3 * density), (int) (19.67 * density), (int) (24.3 * density), 0);
                iconView.setLayoutParams(iconLayoutParams);
                int iconId;
                // View.generateViewId is available only from API 17, so older versions use
                // AdUtil's generator. The id must be set before RIGHT_OF refers to it below.
                if (Build.VERSION.SDK_INT < 17) {
                    iconId = AdUtil.generateViewId();
                } else {
                    iconId = View.generateViewId();
                }
                iconView.setId(iconId);
                nativeLayout.addView(iconView);

                textLayout = new RelativeLayout(adView.getMyContext());
                textLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (100.2 * density));
                textLayoutParams.setMargins(0, 0, 0, 0);
                textLayoutParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
                textLayout.setLayoutParams(textLayoutParams);

                titleView = new TextView(adView.getMyContext());
                titleView.setLines(2);
                titleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (15 * density));
                titleView.setTextColor(Color.parseColor("#242424"));
                titleView.setMaxWidth((int) (202 * density));
                RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                titleParams.setMargins(0, (int) (25 * density), 0, 0);
                titleView.setLayoutParams(titleParams);

                adLogoView = new ImageView(adView.getMyContext());
                Bitmap adLogo = AdUtil.loadAssetBitmap("adicon2.png");
                adLogoView.setImageBitmap(adLogo);
                RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(
                        (int) (32 * density), (int) (18 * density));
                logoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                logoLayoutParams.setMargins(0, 0, 0, (int) (10.3 * density));
                adLogoView.setLayoutParams(logoLayoutParams);

                textLayout.addView(titleView);
                textLayout.addView(adLogoView);
                nativeLayout.addView(textLayout);

                closeView = new ImageView(adView.getMyContext());
                Bitmap closeImage = AdUtil.loadAssetBitmap("banner_close2.png");
                closeView.setImageBitmap(closeImage);
                RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams((int) (32 * density), (int) (32 * density));
                buttonParams.setMargins((int) (20 * density), (int) (9.3 * density), 0, 0);
                buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                closeView.setLayoutParams(buttonParams);

                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeBanner();
                    }
                });
                nativeLayout.addView(closeView);

                nativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBannerClick(v);
                    }
                });
                // Hidden until renderTask chooses the native layout.
                textLayout.setVisibility(View.INVISIBLE);
                closeView.setVisibility(View.INVISIBLE);
            }

            /**
             * image banner
             */
            if (bannerContainer == null) {
                bottomContentLayout = new LinearLayout(adView.getMyContext());
                bottomContentLayout.setOrientation(LinearLayout.VERTICAL);

                if (adView.bannerWidth > 0) {
                    bannerWidthPx = adView.bannerWidth;
                } else {
                    bannerWidthPx = screenWidth;
                }
                // Per-space size configuration, with 800×120 as defaults. Banner height = (width −
                // 25.3 dp) × h/w + 50 dp. At density 3, width 1080 and 800×120: 75 px margin, 1005
                // × 0.15 = 150, plus 150 = 300 px.
                JSONObject sizeConfigs = AdRequestParams.adSizeConfigs.get(adSpaceId);
                if (sizeConfigs != null) {
                    int width = sizeConfigs.optInt("width", 800);
                    int height1 = sizeConfigs.optInt("height", 120);
                    float ratio = height1 / (float) width;
                    bannerHeightPx = ((int) ((bannerWidthPx - (int) (25.3 * density)) * ratio)  + (int)(50 * density) );
                } else {
                    bannerHeightPx = (int) ((bannerWidthPx - (int) (25.3 * density)) * 0.15f) + (int) (50 * density);
                }


                bannerContainer = new LinearLayout(adView.getMyContext());
                RelativeLayout.LayoutParams linLayoutParams = new RelativeLayout.LayoutParams(bannerWidthPx, bannerHeightPx + (int) (5.67 * density));
                linLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bannerContainer.setOrientation(LinearLayout.HORIZONTAL);
                bannerContainer.setLayoutParams(linLayoutParams);

                LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(bannerWidthPx, bannerHeightPx);
                linParams.gravity = Gravity.TOP;
                linParams.topMargin = (int) (5.67 * density);
                bottomContentLayout.setLayoutParams(linParams);
                // With the example above, the content area is 1005 × 150 px, the size the wide
                // image is scaled to.
                contentWidth = bannerWidthPx - (int) (25.3 * density);
                contentHeight = bannerHeightPx - (int) (50 * density);
                LinearLayout.LayoutParams adViewParams = new LinearLayout.LayoutParams(contentWidth, contentHeight);
                adViewParams.gravity = Gravity.LEFT;
                adViewParams.setMargins((int) (12.67 * density),
                        (int) (20 * density), 0, (int) (6 * density));
                // adView itself moves into this column, so its background child shows the scaled
                // banner image.
                adView.setLayoutParams(adViewParams);
                bottomContentLayout.addView(adView);

                bottomTextLayout = new RelativeLayout(adView.getMyContext());
                LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                bottomTextLayout.setLayoutParams(bottomLayoutParams);

                bannerTitleView = new TextView(adView.getMyContext());
                bannerTitleView.setSingleLine();
                bannerTitleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                bannerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (12 * density));
                bannerTitleView.setTextColor(Color.parseColor("#222222"));
                RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(
                        bannerWidthPx * 1 / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
                titleLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                titleLayout.addRule(RelativeLayout.CENTER_VERTICAL);
                titleLayout.leftMargin = (int) (12.67 * density);
                bannerTitleView.setLayoutParams(titleLayout);
                bottomTextLayout.addView(bannerTitleView);

                ImageView adLogo = new ImageView(adView.getMyContext());
                Bitmap adLogoImage = AdUtil.loadAssetBitmap("cp_ad_txt.png");
                RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams((int) (31.67 * density), (int) (18 * density));
                logoParams.addRule(RelativeLayout.CENTER_VERTICAL);
                logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                logoParams.setMargins(0, 0, (int) (12.67 * density), 0);
                adLogo.setImageBitmap(adLogoImage);
                adLogo.setLayoutParams(logoParams);
                bottomTextLayout.addView(adLogo);

                bottomContentLayout.addView(bottomTextLayout);

                bottomCloseView = new ImageView(adView.getMyContext());
                Bitmap closeBanner = AdUtil.loadAssetBitmap("cp_close_banner.png");
                bottomCloseView.setImageBitmap(closeBanner);
                LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                        (int) (30 * density), (int) (30 * density));
                closeParams.gravity = Gravity.TOP;
                // A negative margin pulls the 30 dp close button left over the content's top-right
                // corner.
                closeParams.leftMargin = -(int) (30 * density);
                bottomCloseView.setLayoutParams(closeParams);
                bottomCloseView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeBanner();
                    }
                });

                bannerContainer.addView(bottomContentLayout);

                bannerContainer.addView(bottomCloseView);
                bottomContentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBannerClick(v);
                    }
                });

                bottomTextLayout.setVisibility(View.INVISIBLE);
                bottomCloseView.setVisibility(View.INVISIBLE);
            }

            // The native layout is added last, so it is drawn above the banner container. The
            // banner container is hidden until renderTask picks it.
            rootLayout.addView(bannerContainer);
            rootLayout.addView(nativeLayout);

            bannerContainer.setVisibility(View.INVISIBLE);

            // The root is as tall as the banner container, including the 5.67 dp margin.
            ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(
                    screenWidth, bannerContainer.getLayoutParams().height);
            rootLayout.setLayoutParams(rootParams);
        }

        return rootLayout;
    }

    /**
     * Recycles a bitmap that has not been shown yet and detaches all child views.
     */
    public void onDestroy() {
        Logger.debug("banner view ondestroy");
        if (bannerImage != null && !bannerImage.isRecycled()) {
            bannerImage.recycle();
        }
        if (adView != null) {
            adView.removeAllViews();
        }
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        if (nativeLayout != null) {
            nativeLayout.removeAllViews();
        }
    }

    /**
     * Walks up from rootLayout to the topmost View, the one added to the WindowManager, and
     * removes it. onAdDismissed fires even if the removal throws.
     */
    public void closeBanner() {
        try {
            ViewParent view = rootLayout;
            View usableView = null;
            // The topmost view's parent is not a View, so the loop stops with usableView on the
            // last View that had a parent. If rootLayout has no parent, usableView stays null and
            // the removal fails into the catch.
            while (view.getParent() != null) {
                usableView = (View) view;
                view = view.getParent();
            }
            Logger.debug("remove dialog by  windowmanager!!!");
            WindowManager windowManager = (WindowManager)adView.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(usableView);
            adView.getListener().onAdDismissed();
        } catch (Exception e) {
            if (adView != null) {
                adView.getListener().onAdDismissed();
            }
            Logger.error(e);
        }
    }

    /**
     * Builds the click URL for the ad on screen from the last recorded touch and reports it
     * through onAdClick. Called off the main thread it ends the process.
     */
    public void onBannerClick(View touchView) {
        if(Looper.myLooper()!=Looper.getMainLooper()){
            System.err.println("需在UI线程中调用该方法！");
            System.exit(-1);
        }

        // Clicks are ignored until a response has produced ads, as long as a request is still
        // running.
        if (firstReady && loading) {
            return;
        }

        JSONArray clickArray = new JSONArray();
        int flag = 0;
        // While loading, clickData holds the entry of the ad still shown. Otherwise impressionData
        // is current.
        if (loading) {
            clickArray = clickData;
            flag = 1;
        } else {
            clickArray = impressionData;
        }
        String finalUrl = "";
        try {
            JSONArray updatedClickArray = new JSONArray();
            for (int i = 0; i < 1; i++) {
                JSONObject itemObject = clickArray.getJSONObject(i);
                JSONObject clk = itemObject.getJSONObject("click");
                // Touch coordinates are cut to ints, then come the view size, how long the press
                // lasted and the request-to-show delay.
                ClickInfo clickInfo = new ClickInfo((int) downX, (int) downY, (int) upX, (int) upY,
                        this.touchView.getWidth(), this.touchView.getHeight(), upTime - downTime,
                        lastShowTime - lastRequestTime > 0 ? lastShowTime - lastRequestTime : lastShowTime - prevRequestTime);
                finalUrl = AdUtil.buildClickUrl(adView.getMyContext(), clk, clickInfo, slotId);

                //处理extra中的cmurl；
                JSONObject extra = clk.getJSONObject("extra");
                // Writes an empty cmurl list back into the stored entry, so later clicks on the
                // same ad see it empty.
                extra.put("cmurl", new JSONArray());
                clk.put("extra", extra);

                itemObject.put("click", clk);
                updatedClickArray.put(itemObject);
            }

            //在获取点击数据的同时，将点击监测的数据置空
            if (flag != 0) {
                if (loading) {
                    clickData = updatedClickArray;
                }
            } else {
                if (loading) {
                    clickData = updatedClickArray;
                } else {
                    impressionData = updatedClickArray;
                }
            }

        } catch (Exception e) {
            Logger.error(e);
        }
        // Called even after a failure above, in which case the URL is empty.
        adView.getListener().onAdClick(finalUrl);

    }

}
