/*
 * Shows a native ad as a full-screen, focusable PopupWindow over an Activity's decor view. The
 * popup holds either one of six card layouts built in code or a plain wrapper around the ad's own
 * view. A caller gets the single instance from getInstance, which also creates the main-thread
 * Handler, then calls showInterstitial or showSimpleAd. Both call reset first, remember the
 * application context and hand off to a builder. Each builder stores the ad, loads countdown,
 * builds the views, shows the popup, registers the container for clicks and, for video ads, starts
 * countdownTask. Every dismissal of a showing popup runs onPopupDismissed, which stops the timer,
 * notifies the ad's listener and clears the shared fields.
 */
package com.fenvezo.polyunion.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvezo.polyunion.bean.NativeAdInfo;
import com.fenvezo.polyunion.view.Log;
import com.fenvezo.polyunion.view.NativeInterstialAd;
import com.fenvezo.polyunion.view.NativeSelfRenderAdContainer;

import java.lang.reflect.Method;

/**
 * Holds the state of one popup at a time: popupWindow, adInfo, interstitialAd, countdownView and
 * countdown are overwritten by each show and cleared again on dismissal.
 */
public class InterstitialPopupManager {
    /**
     * Created in getInstance on the main looper, so the delayed countdown ticks run on the UI
     * thread. It stays null until the first getInstance call. Calling
     * removeCallbacksAndMessages(null) on it cancels every pending tick at once.
     */
    static Handler mainHandler;
    /**
     * Side of the square close button in dp. With rightOffset 20, the button overlaps the card by
     * 20 dp and sticks out 10 dp past the card's right edge.
     */
    int closeSize = 30;
    /**
     * Top margin of the card in dp. Being half of closeSize 30, it puts the close button's
     * vertical center on the card's top edge. The countdown label's bottom margin subtracts it, so
     * an 8 dp gap stays between label and card.
     */
    double topOffset = 15.0;
    /**
     * Used as a negative right margin on the card, so the close button, the next child in the same
     * horizontal row, starts 20 dp inside the card.
     */
    double rightOffset = 20.0;
    /**
     * Left margin of the centered main layout in dp. The row is the card plus 10 dp of overhanging
     * button, so shifting the centered row right by 5 dp (half of 10) puts the card itself in the
     * horizontal middle.
     */
    double leftOffset = 5;
    /**
     * Ad being shown. It is set by cannotShow or showSimpleLayout before any view is built, and
     * read later by registerClickView and onCloseClicked, so it must be in place before either
     * runs. Cleared by reset, destroy and onPopupDismissed.
     */
    private NativeAdInfo adInfo;
    /**
     * Ad whose listener gets onAdDismissed when the popup goes away. reset clears it; destroy and
     * onPopupDismissed leave it.
     */
    private NativeInterstialAd interstitialAd;
    /**
     * Application context taken from the first caller's context and never replaced afterwards. It
     * is used only when reporting a close to the ad's channel.
     */
    private Context appContext;
    /**
     * Current popup, or null when nothing has been built. Builders assign it and the clean-up
     * paths null it, which is why the show paths test both null and isShowing before dimming.
     */
    private PopupWindow popupWindow;
    /**
     * Seconds left before the automatic close. Each builder loads it from the ad's show type
     * before createCountdownView reads it, and countdownTask decrements it once per tick.
     */
    private int countdown;
    /**
     * Label of the current popup that countdownTask rewrites each tick. It is null before the
     * first show and after clean-up, which countdownTask checks for.
     */
    TextView countdownView;
    /**
     * Lazily created single instance shared by all callers.
     */
    static InterstitialPopupManager sInstance;

    /**
     * Double-checked lock: the outer test avoids locking once the instance exists, and the inner
     * test stops two threads that both saw null from creating two instances and two handlers. The
     * handler is created here, so mainHandler is set whenever an instance exists.
     */
    public static InterstitialPopupManager getInstance() {
        if (sInstance == null) {
            synchronized (InterstitialPopupManager.class) {
                if (sInstance == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                    sInstance = new InterstitialPopupManager();
                }
            }
        }
        // Returns the same object on every later call, so all callers share one popup state.
        return sInstance;
    }

    /**
     * Private, so every instance, and with it the handler set-up, comes from getInstance.
     */
    private InterstitialPopupManager() {
    }

    /**
     * Entry point for the six card styles. A style of 1 to 6 picks showStyleOne to showStyleSix.
     * Any other value, for example 0 or 7, builds nothing; because reset has already left
     * popupWindow null, the dim step is then skipped too. Exceptions are caught without logging,
     * so a failed show ends with no popup and no signal to the caller.
     */
    public void showInterstitial(Context context, NativeInterstialAd interstitialAd, int style, NativeAdInfo adInfo) {
        try {
            // Dismisses and forgets any earlier popup first, since the builders overwrite the
            // shared fields and would otherwise lose the handle to a window that is still showing.
            reset();

            // Only the first call fixes appContext. Later calls with a different context keep the
            // earlier application context.
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            // Stored before building so that the dismiss listener of the new popup reaches this
            // ad's listener.
            this.interstitialAd = interstitialAd;

            switch (style){
                case 1:
                    showStyleOne(context,adInfo);
                    break;
                case 2:
                    showStyleTwo(context,adInfo);
                    break;
                case 3:
                    showStyleThree(context,adInfo);
                    break;
                case 4:
                    showStyleFour(context,adInfo);
                    break;
                case 5:
                    showStyleFive(context,adInfo);
                    break;
                case 6:
                    showStyleSix(context,adInfo);
                    break;
                default:
                    break;
            }

            //弹窗显示后，给Activity加暗色背景
            if(context instanceof Activity){
                // Dims only when a builder actually showed a popup. A builder that returned early
                // through cannotShow, or an unknown style, leaves popupWindow null here.
                if(null != popupWindow && popupWindow.isShowing()) {
                    AdUtils.dimWindow((Activity) context);
                }
            }
        } catch (Exception e) {
        }
    }

    //显示简单条幅
    public void showSimpleAd(Context context, NativeInterstialAd interstitialAd, NativeAdInfo adInfo) {
        // Same sequence as showInterstitial, but always builds through showSimpleLayout and logs
        // exceptions instead of dropping them.
        try {
            reset();

            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            this.interstitialAd = interstitialAd;

            // The builder receives the ad directly; the adInfo field was just cleared by reset and
            // is set again inside.
            showSimpleLayout(context,adInfo);

            //弹窗显示后，给Activity加暗色背景
            if(context instanceof Activity){
                if(null != popupWindow && popupWindow.isShowing()) {
                    // Paired with AdUtils.restoreWindow in onPopupDismissed, which runs whenever
                    // this popup is dismissed.
                    AdUtils.dimWindow((Activity) context);
                }
            }
        } catch (Exception e) {
            Log.e(e);
        }
    }

    /**
     * Wraps the ad's own view, if it has one, in a padded column. For video ads it places the
     * countdown label above that view, then shows the column centered in a full-screen popup.
     * Unlike the card styles, it needs no icon, stores adInfo itself and adds no close button. The
     * popup therefore goes away through, for example, countdown expiry for video ads, reset or
     * destroy.
     */
    private void showSimpleLayout(final Context context, final NativeAdInfo adInfo) {

        // Returns silently for a non-Activity context, because the popup is anchored to an
        // Activity's window and its decor view.
        if(!(context instanceof Activity))
            return;

        // A null ad builds nothing, so popupWindow stays null and the caller skips dimming.
        if(adInfo == null)
            return;

        this.adInfo = adInfo;
        // Screen density used to turn dp into px. At density 3, the 15 dp side padding below
        // becomes 45 px and the 10 dp top and bottom padding 30 px.
        float coeff = AdUtils.getDisplayMetrics2(context).density;

        // Must be set before createCountdownView, which prints the current countdown value into
        // the label's first text.
        this.countdown = adInfo.getShowType();

        //设置主布局
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setPadding((int)(15*coeff),(int)(10*coeff),(int)(15*coeff),(int)(10*coeff));

        //设置倒计时
        countdownView = createCountdownView(context);
        LinearLayout.LayoutParams countdownViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        countdownViewParams.gravity = Gravity.LEFT;
        // Leaves an 8 dp gap between the countdown label and the ad view below it; here there is
        // no card top margin to subtract.
        countdownViewParams.bottomMargin = (int)(8*coeff);
        countdownView.setLayoutParams(countdownViewParams);

        //倒计时
        if (adInfo.isVideo()) {
            mainLayout.addView(countdownView);
        }

        // The ad's own view is added as it is. A view that already has a parent makes addView
        // throw, and showSimpleAd then logs the exception and no popup is shown.
        if(adInfo.getView() != null) {
            LinearLayout.LayoutParams layoutParamsTemp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mainLayout.addView(adInfo.getView(), layoutParamsTemp);
        }

        // The cast is guaranteed by the instanceof check at the top.
        final Activity activity = (Activity)context;

        //对应父DecorView
        ViewGroup decorView = (ViewGroup)activity.getWindow().getDecorView();

        int left = (int) (leftOffset*coeff);

        // A transparent RelativeLayout fills the popup and centers the column inside it.
        RelativeLayout parentLayout = new RelativeLayout(context);
        parentLayout.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams wrapParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        wrapParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainLayout.setLayoutParams(wrapParams);
        parentLayout.addView(mainLayout);

        // The popup covers the whole window; the last argument true makes it focusable.
        popupWindow = new PopupWindow(parentLayout,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // A background lets PopupWindow wrap the content in its own decor view. An argument-less
        // ColorDrawable has color 0, so nothing is drawn.
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        // 控制外部可点
        popupWindow.setOutsideTouchable(true);

        //PopupWindow消失时的监听
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onPopupDismissed(activity);
            }
        });
        //拦截弹窗外部的触摸事件
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                    return true;
                }
                return false;
            }
        });
        // Turns off touch modality through setPopupTouchModal. If the reflective call fails, the
        // popup keeps its default mode and showing continues.
        setPopupTouchModal(popupWindow,false);

        try {
            // Registering clicks and starting the countdown happen only after the popup was shown
            // without an exception; a failure here is logged and nothing further runs.
            popupWindow.showAtLocation(decorView, Gravity.CENTER, 0,0);
            //添加条幅可点击区
            registerClickView(mainLayout);
            if(adInfo.isVideo()){
                // The first tick comes 200 ms after showing and displays the starting value; later
                // ticks come one second apart.
                mainHandler.postDelayed(countdownTask, 200);
            }
        } catch (Exception e) {
            Log.e(e);
        }

    }

    /**
     * Builds a card with a title row (optional circular logo, title, ad tag), then the image, then
     * a description row with a click image. A close button sits at the card's top-right corner.
     * The card is 275.6 dp wide with 15.3 dp left padding and no right padding, which leaves about
     * 260 dp for the 245 dp image.
     */
    public void showStyleOne(Context context,NativeAdInfo adInfo){
        // cannotShow rejects non-Activity contexts and ads without an icon. On success it stores
        // adInfo, which registerClickView and onCloseClicked read later.
        if (cannotShow(context, adInfo))
            return;
        Bitmap iconBitmap = adInfo.getIcon();
        Bitmap logoBitmap = adInfo.getImage();

        // Set before createCountdownView below, which reads it for the label's first text.
        this.countdown = adInfo.getShowType();

        // cannotShow has already rejected a null icon, so this test only repeats that check on the
        // value fetched again above.
        if(iconBitmap != null) {

            float coeff = AdUtils.getDisplayMetrics2(context).density;

            //设置主布局
            LinearLayout mainLayout = new LinearLayout(context);
            mainLayout.setOrientation(LinearLayout.VERTICAL);

            //内容和关闭按钮布局
            LinearLayout footLayout = new LinearLayout(context);
            footLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams foorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            footLayout.setLayoutParams(foorParams);

            //内容布局,包含image/title/desc
            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);

            // Gives the content column the white rounded card look; everything else in the card is
            // drawn on top of it.
            AdUtils.setWhiteRoundBackground(context, contentLayout);

            // Fixed card width: at density 2 it is (int)551.2 = 551 px. Height follows the
            // content.
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams((int) (275.6 * coeff), LinearLayout.LayoutParams.WRAP_CONTENT);

            contentParams.gravity = Gravity.TOP;
            // The negative right margin lets the close button overlap the card by rightOffset dp.
            // The top margin drops the card topOffset dp below the button's top.
            contentParams.setMargins(0, (int) (topOffset * coeff), -(int) (rightOffset * coeff), 0);
            contentLayout.setLayoutParams(contentParams);
            // No right padding here: the rows inside add their own 15.3 dp right margins instead.
            // The space left for children is 275.6 − 15.3 = 260.3 dp.
            contentLayout.setPadding((int) (15.3 * coeff), (int) (10.67 * coeff), 0, (int) (13.3 * coeff));

            final Activity activity = (Activity)context;

            //对应父DecorView
            ViewGroup decorView = (ViewGroup)activity.getWindow().getDecorView();

            //设置标题布局
            RelativeLayout titleContentLt = new RelativeLayout(context);
            LinearLayout.LayoutParams titleContentLtParams  = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // 6.67 dp gap below the title row, above the image.
            titleContentLtParams.setMargins(0,0,0,(int)(6.67*coeff));
            titleContentLt.setLayoutParams(titleContentLtParams);

            //图片
            ImageView imageView = new ImageView(context);
            // Target image width of 245 dp, which is 490 px at density 2.
            int logoWidth = (int) (245 * coeff);
            // Scales the icon to 245 dp wide while keeping its aspect ratio. For example, a
            // 1000×500 icon at density 2 gives a height of (int)(490 × 0.5) = 245 px.
            iconBitmap = AdUtils.extractThumbnail(iconBitmap, logoWidth, (int) ((float) logoWidth * ((float) iconBitmap.getHeight() / iconBitmap.getWidth())));
            imageView.setImageBitmap(iconBitmap);

            // Sizes the view from the resized bitmap's own ratio, so the view and its bitmap have
            // the same proportions.
            LinearLayout.LayoutParams imageViewParam = new LinearLayout.LayoutParams(logoWidth, (int) (logoWidth * ((float) iconBitmap.getHeight() / iconBitmap.getWidth())));
            imageViewParam.gravity = Gravity.LEFT;
            imageView.setLayoutParams(imageViewParam);

            //title-logo
            ImageView logoView = null;
            // The logo is optional. Without it, the title starts at the left edge and takes over
            // the logo's space.
            if(logoBitmap != null) {
                logoView = new ImageView(context);
                // Crops the logo to a circle before it is shown.
                Bitmap cropCircleLogo = AdUtils.cropToCircle(logoBitmap);
                logoView.setImageBitmap(cropCircleLogo);

                // The 28 dp logo plus its 10 dp right margin take 38 dp, the amount added to the
                // title width when there is no logo.
                RelativeLayout.LayoutParams logoViewParam = new RelativeLayout.LayoutParams((int) (28 * coeff), (int) (28 * coeff));
                logoViewParam.setMargins(0,0,(int)(10*coeff),0);
                logoViewParam.addRule(RelativeLayout.CENTER_VERTICAL);
                logoViewParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                logoView.setLayoutParams(logoViewParam);
                titleContentLt.addView(logoView);
                // The title's RIGHT_OF rule needs an id. View.generateViewId exists only from API
                // 17, so older systems use AdUtils.nextSequenceId.
                if (Build.VERSION.SDK_INT < 17) {
                    logoView.setId(AdUtils.nextSequenceId());
                } else {
                    logoView.setId(View.generateViewId());
                }
            }

            //title
            TextView titleView = new TextView(context);
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));//显示省略号
            // A null title is shown as an empty string rather than failing.
            String title = (adInfo.getTitle() == null) ? "" : adInfo.getTitle();
            titleView.setText(title);
            // Size is given in px computed from dp, e.g. 12 dp at density 3 is 36 px, so the
            // user's font scale does not change it.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (12 * coeff));
            titleView.setTextColor(Color.parseColor("#222222"));

            int titleWidth = 0;
            // Title width is 142 dp beside the logo, or 142 + 38 = 180 dp without it. At density 2
            // that is 284 px or 284 + 76 = 360 px.
            if(logoBitmap != null) {
                //title左边有logo
                titleWidth = (int) (142 * coeff);
            } else {
                titleWidth = (int) (142 * coeff) + (int) (38 * coeff);
            }

            RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(
                    titleWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            titleViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);//垂直居中

            // logoView is non-null exactly when logoBitmap is, so both tests agree. RIGHT_OF uses
            // the id assigned above.
            if(logoBitmap != null && logoView != null) {
                titleViewParams.addRule(RelativeLayout.RIGHT_OF, logoView.getId());
            } else {
                titleViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }

            titleViewParams.addRule(RelativeLayout.BELOW);
            titleView.setLayoutParams(titleViewParams);

            titleContentLt.addView(titleView);

            //广告标识
            ImageView adTagView = new ImageView(context);
            // Ad marker image in the title row.
            Bitmap adTagBitmap = AdUtils.loadResourceBitmap("cp_ad_txt.png");

            RelativeLayout.LayoutParams adTagParams = new RelativeLayout.LayoutParams((int) (31.67 * coeff), (int) (18 * coeff));
            adTagParams.addRule(RelativeLayout.CENTER_VERTICAL);//垂直居中
            adTagParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The 15.3 dp right margin takes the place of the card's missing right padding and
            // matches its left padding.
            adTagParams.setMargins(0,0,(int)(15.3*coeff),0);
            adTagView.setImageBitmap(adTagBitmap);
            adTagView.setLayoutParams(adTagParams);

            titleContentLt.addView(adTagView);

            //倒计时
            countdownView = createCountdownView(context);
            LinearLayout.LayoutParams countdownViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            countdownViewParams.gravity = Gravity.LEFT;
            // Margin of 8 − topOffset = −7 dp. The card sits 15 dp below the row's top, so the
            // label ends 8 dp above the card. At density 2 this is (int)(−14.0) = −14 px.
            countdownViewParams.bottomMargin = (int) ((8 - topOffset) * coeff);
            countdownView.setLayoutParams(countdownViewParams);

            contentLayout.addView(titleContentLt);
            contentLayout.addView(imageView);//先加标题，后加图片

            //设置广告描述布局
            RelativeLayout descContentLt = new RelativeLayout(context);
            LinearLayout.LayoutParams descContentLtParams  = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // 10.67 dp above the description row and 15.3 dp on its right, again standing in for
            // the card's right padding.
            descContentLtParams.setMargins(0,(int)(10.67*coeff),(int)(15.3*coeff),0);
            descContentLt.setLayoutParams(descContentLtParams);

            //desc
            TextView descTextView = new TextView(context);
            descTextView.setSingleLine();
            descTextView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));//显示省略号
            String desc = (adInfo.getDescription() == null) ? "" : adInfo.getDescription();
            descTextView.setText(desc);
            descTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (10 * coeff));
            descTextView.setTextColor(Color.parseColor("#444444"));

            // The description is 160 dp wide, leaving room at the row's right for the 45 dp click
            // image.
            RelativeLayout.LayoutParams descTextViewParams = new RelativeLayout.LayoutParams(
                    (int)(160*coeff),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            descTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            descTextViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            descTextView.setLayoutParams(descTextViewParams);
            descContentLt.addView(descTextView);

            //点击布局
            ImageView clickView = new ImageView(context);
            // Ad type 2 selects the cp_click_down image; any other type selects cp_click_lp.
            if(adInfo.getAdType() == 2){
                clickView.setImageBitmap(AdUtils.loadResourceBitmap("cp_click_down.png"));
            }
            else {
                clickView.setImageBitmap(AdUtils.loadResourceBitmap("cp_click_lp.png"));
            }

            RelativeLayout.LayoutParams clickViewParams = new RelativeLayout.LayoutParams((int) (45 * coeff), (int) (19 * coeff));
            clickViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            clickViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
            clickView.setLayoutParams(clickViewParams);

            descContentLt.addView(clickView);

            contentLayout.addView(descContentLt);

            // The card becomes the first child of the horizontal row; the close button is added
            // after it so it can overlap through the negative margin.
            footLayout.addView(contentLayout);

            ImageView closeImageView = new ImageView(context);
            closeImageView.bringToFront();
            Bitmap closeBitmap = AdUtils.loadResourceBitmap("cp_close.png");
            closeImageView.setImageBitmap(closeBitmap);
            // Square of closeSize dp, for example 30 dp is 90 px at density 3.
            LinearLayout.LayoutParams closeImageViewParams = new LinearLayout.LayoutParams((int) (closeSize * coeff), (int) (closeSize * coeff));
            // Top gravity keeps the button at the row's top, in the band above the card's top
            // margin.
            closeImageViewParams.gravity = Gravity.TOP;
            footLayout.addView(closeImageView, closeImageViewParams);

            // The countdown goes above the row so that its −7 dp margin reaches into the row's
            // empty top band.
            if (adInfo.isVideo()) {
                mainLayout.addView(countdownView);
            }
            mainLayout.addView(footLayout);

            // Passes true to mark a user close, so onCloseClicked reports it before dismissing.
            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCloseClicked(true);
                }
            });

            int left = (int) (leftOffset * coeff);

            //布局作为父布局
            NativeSelfRenderAdContainer parentLt = new NativeSelfRenderAdContainer(context);
            parentLt.setBackgroundColor(Color.TRANSPARENT);

            FrameLayout.LayoutParams wrapParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Centers the layout in the full-screen container; the 5 dp left margin then evens out
            // the button overhang as described at leftOffset.
            wrapParams.gravity = Gravity.CENTER;
            wrapParams.setMargins(left,0,0,0);
            mainLayout.setLayoutParams(wrapParams);

            parentLt.addView(mainLayout);

            // Full-screen, focusable popup, set up as in showSimpleLayout.
            popupWindow = new PopupWindow(parentLt,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    true);
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable());

            //控制外部可点
            popupWindow.setOutsideTouchable(true);
            //PopupWindow消失时的监听
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    onPopupDismissed(activity);
                }
            });
            //拦截弹窗外部的触摸事件
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                        return true;
                    }
                    return false;
                }
            });
            setPopupTouchModal(popupWindow,false);

            try {
                // If showing throws, the exception is logged and neither click registration nor
                // the countdown runs.
                popupWindow.showAtLocation(decorView, Gravity.CENTER, 0,0);

                //添加条幅可点击区
                registerClickView(parentLt);

                if(adInfo.isVideo()){
                    // The first tick 200 ms after showing prints the starting value; later ticks
                    // follow every second.
                    mainHandler.postDelayed(countdownTask, 200);
                }
            } catch (Exception e) {
                Log.e(e);
            }
        }

    }

    /**
     * Hands the container to the response object of adInfo. It does nothing when either is null.
     * Any exception, such as a null response, is dropped, so a shown popup stays up without click
     * registration.
     */
    private void registerClickView(ViewGroup viewCtn){
        try {
            if(viewCtn != null && adInfo != null){
                adInfo.getResponse().registerNativeClickableView(viewCtn);
            }
        }
        catch (Exception e){

        }

    }

    /**
     * Dismisses a showing popup, which runs onPopupDismissed through the dismiss listener, and
     * then clears the shared fields. interstitialAd is cleared only after dismiss, so the listener
     * can still notify the previous ad. Pending ticks are removed by that listener rather than
     * here.
     */
    public void reset() {
        try {
            if(popupWindow !=null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // Cleared so that a later dismissal cannot notify an ad that is no longer shown.
            interstitialAd = null;
            countdownView = null;
            adInfo = null;
            popupWindow = null;
        } catch (Exception e) {

        }
    }

    /**
     * Like reset, but it also removes every pending message on mainHandler directly, and it leaves
     * interstitialAd set.
     */
    public void destroy() {
        try {
            if(popupWindow !=null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            if (mainHandler != null) {
                // A null token removes all callbacks and messages on the handler, which stops
                // countdownTask.
                mainHandler.removeCallbacksAndMessages(null);
            }

            popupWindow = null;
            countdownView = null;
            adInfo = null;
        } catch (Exception e) {

        }
    }

    /**
     * Runs on every dismissal of a popup built here, whatever the cause: close button, countdown,
     * reset or destroy. It restores the Activity window, cancels the countdown, tells the ad's
     * listener and clears the view state; interstitialAd is kept until the next reset.
     */
    private void onPopupDismissed(Activity activity) {
        Log.i("onPopupWindowDismiss invoke");
        try {
            //取消Activity的暗色背景
            AdUtils.restoreWindow(activity);

            if (mainHandler != null) {
                // Stops countdownTask so that a tick cannot fire after the popup is gone.
                mainHandler.removeCallbacksAndMessages(null);
            }

            if (interstitialAd != null) {
                // Set by showInterstitial and showSimpleAd before building, so the ad that was
                // shown is the one notified.
                interstitialAd.getListener().onAdDismissed();
            }

            // Cleared so that later ticks or calls see no popup; countdown keeps its last value
            // until the next builder sets it.
            popupWindow = null;
            countdownView = null;
            adInfo = null;
        } catch (Exception e) {

        }
    }

    /**
     * byCloseButton is true for the close button and false for countdown expiry. Only a true call
     * reports a close to the ad's current channel, with appContext and a null second argument.
     * Dismissing then leads into onPopupDismissed.
     */
    private void onCloseClicked(boolean byCloseButton) {
        Log.i("onCloseBtnClick invoke: " + byCloseButton);
        try {
            //通知渠道关闭按钮被点击
            if(byCloseButton && adInfo != null){
                adInfo.getResponse().getCurrentChannel().reportClose(appContext, null);
            }
            // Skipped when the popup is already gone, so a late tick or double click does nothing
            // more.
            if(null != popupWindow && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds a card with the image on top and, below it, a 245 dp row holding the title at the
     * left and the cp_ad_txt ad tag at the right. It has no logo, description or click image.
     * Layout sizes, close button, popup set-up and countdown follow showStyleOne.
     */
    public void showStyleTwo(Context context,NativeAdInfo adInfo){
        if (cannotShow(context, adInfo))
            return;
        Bitmap iconBitmap = adInfo.getIcon();
        Bitmap logoBitmap = adInfo.getImage();

        this.countdown = adInfo.getShowType();

        // Computed before the icon check; the dp values below are multiplied by it.
        float coeff = AdUtils.getDisplayMetrics2(context).density;

        if(iconBitmap != null) {

            ImageView imageView = new ImageView(context);

            //整体布局
            LinearLayout mainLayout = new LinearLayout(context);
            mainLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout footLayout = new LinearLayout(context);
            footLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams foorParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            footLayout.setLayoutParams(foorParams);

            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);

            AdUtils.setWhiteRoundBackground(context,contentLayout);

            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams((int)(275.6*coeff),
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            contentParams.gravity = Gravity.TOP;
            // Same overlap geometry as showStyleOne: topOffset drops the card and the negative
            // rightOffset margin slides the close button over it.
            contentParams.setMargins(0,(int)(topOffset*coeff),-(int)(rightOffset*coeff),0);
            contentLayout.setLayoutParams(contentParams);
            // 15.3 dp padding on the left and top, 11.67 dp at the bottom, none at the right.
            contentLayout.setPadding((int)(15.3*coeff),(int)(15.3*coeff),0,(int)(11.67*coeff));

            final Activity activity = (Activity)context;

            //对应父DecorView
            ViewGroup decorView = (ViewGroup)activity.getWindow().getDecorView();

            int logoWidth = (int) (245 * coeff);
            // Scales the icon to 245 dp wide keeping its ratio, as in showStyleOne.
            iconBitmap = AdUtils.extractThumbnail(iconBitmap, logoWidth, (int) ((float)logoWidth * ((float)iconBitmap.getHeight() / iconBitmap.getWidth())));
            imageView.setImageBitmap(iconBitmap);

            LinearLayout.LayoutParams imageViewParam = new LinearLayout.LayoutParams(logoWidth, (int) (logoWidth * ((float) iconBitmap.getHeight() / iconBitmap.getWidth())));
            imageViewParam.gravity = Gravity.LEFT;
            imageView.setLayoutParams(imageViewParam);

            RelativeLayout titleContentLt = new RelativeLayout(context);
            // The title row is exactly the image width, so the tag at its right edge lines up with
            // the image's right edge.
            LinearLayout.LayoutParams titleContentLtParams  = new LinearLayout.LayoutParams(
                    (int)(245*coeff),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            titleContentLtParams.gravity = Gravity.LEFT;
            // 11.67 dp gap between the image and the title row.
            titleContentLtParams.setMargins(0,(int)(11.67*coeff),0,0);
            titleContentLt.setLayoutParams(titleContentLtParams);

            TextView titleView = new TextView(context);
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));//显示省略号
            String title = (adInfo.getTitle() == null) ? "" : adInfo.getTitle();
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (12 * coeff));
            titleView.setTextColor(Color.parseColor("#222222"));

            // The title is 122 dp wide in both branches, leaving space for the 31.67 dp tag in the
            // 245 dp row.
            int titleWidth = 0;
            if(logoBitmap != null) {
                titleWidth = (int) (122 * coeff);
            }else {
                titleWidth = (int) (122 * coeff);
            }

            RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(
                    titleWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            titleViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            titleViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            titleViewParams.addRule(RelativeLayout.BELOW, RelativeLayout.TRUE);
            titleView.setLayoutParams(titleViewParams);

            titleContentLt.addView(titleView);

            ImageView adTagView = new ImageView(context);
            Bitmap adTagBitmap = AdUtils.loadResourceBitmap("cp_ad_txt.png");

            RelativeLayout.LayoutParams adTagParams = new RelativeLayout.LayoutParams((int) (31.67 * coeff), (int) (18 * coeff));
            adTagParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

            // Right-aligned tag with no right margin, flush with the image's right edge.
            adTagParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

            adTagView.setImageBitmap(adTagBitmap);
            adTagView.setLayoutParams(adTagParams);

            titleContentLt.addView(adTagView);

            countdownView = createCountdownView(context);
            LinearLayout.LayoutParams countdownViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            countdownViewParams.gravity = Gravity.LEFT;
            // −7 dp bottom margin, leaving 8 dp between the label and the card as in showStyleOne.
            countdownViewParams.bottomMargin = (int) ((8 - topOffset) * coeff);
            countdownView.setLayoutParams(countdownViewParams);

            // The image is added first, so the title row appears under it.
            contentLayout.addView(imageView);

            contentLayout.addView(titleContentLt);

            footLayout.addView(contentLayout);

            ImageView closeImageView = new ImageView(context);
            closeImageView.bringToFront();
            Bitmap closeBitmap = AdUtils.loadResourceBitmap("cp_close.png");
            closeImageView.setImageBitmap(closeBitmap);
            LinearLayout.LayoutParams closeImageViewParams = new LinearLayout.LayoutParams((int) (closeSize * coeff), (int) (closeSize * coeff));
            closeImageViewParams.gravity = Gravity.TOP;

            footLayout.addView(closeImageView,closeImageViewParams);

            if (adInfo.isVideo()) {
                mainLayout.addView(countdownView);
            }
            mainLayout.addView(footLayout);

            // A user close, reported before dismissing.
            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCloseClicked(true);
                }
            });

            //布局作为父布局
            NativeSelfRenderAdContainer parentLt = new NativeSelfRenderAdContainer(context);
            parentLt.setBackgroundColor(Color.TRANSPARENT);
            FrameLayout.LayoutParams wrapParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            wrapParams.gravity = Gravity.CENTER;

            wrapParams.setMargins((int) (leftOffset * coeff),0,0,0);

            mainLayout.setLayoutParams(wrapParams);

            parentLt.addView(mainLayout);

            // Popup set up as in the other card styles: full screen, focusable, transparent
            // background.
            popupWindow = new PopupWindow(parentLt,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    true);
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable());

            //控制外部可点
            popupWindow.setOutsideTouchable(true);

            //PopupWindow消失时的监听
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    onPopupDismissed(activity);
                }
            });
            //拦截弹窗外部的触摸事件
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consumes outside touches so they do not dismiss the popup.
                    if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                        return true;
                    }
                    return false;
                }
            });
            setPopupTouchModal(popupWindow,false);

            try {
                // A failure here is logged; click registration and the countdown then do not
                // happen.
                popupWindow.showAtLocation(decorView, Gravity.CENTER, 0,0);
                //添加条幅可点击区
                registerClickView(parentLt);
                if(adInfo.isVideo()){
                    // Started only for video ads, matching where the label was attached.
                    mainHandler.postDelayed(countdownTask, 200);
                }
            } catch (Exception e) {
                Log.e(e);
            }
        }

    }

    /**
     * Builds a card holding only the image, with the cp_ad_txt2 tag drawn over the image's
     * bottom-left corner and no text. The close button, popup set-up and countdown follow the
     * other styles.
     */
    public void showStyleThree(Context context,NativeAdInfo adInfo){
        if (cannotShow(context, adInfo))
            return;
        Bitmap iconBitmap = adInfo.getIcon();
        this.countdown = adInfo.getShowType();

        float coeff = AdUtils.getDisplayMetrics2(context).density;

        if(iconBitmap != null) {

            ImageView imageView = new ImageView(context);

            //整体布局
            LinearLayout mainLayout = new LinearLayout(context);
            mainLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout footLayout = new LinearLayout(context);
            footLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams foorParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            footLayout.setLayoutParams(foorParams);

            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);

            AdUtils.setWhiteRoundBackground(context,contentLayout);

            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams((int)(275.6*coeff),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            contentParams.gravity = Gravity.TOP;
            contentParams.setMargins(0,(int)(topOffset*coeff),-(int)(rightOffset*coeff),0);
            contentLayout.setLayoutParams(contentParams);
            // Equal 15.3 dp padding at the left, top and bottom; the right has none, as in the
            // other cards.
            contentLayout.setPadding((int)(15.3*coeff),(int)(15.3*coeff),0,(int)(15.3*coeff));

            final Activity activity = (Activity)context;

            //对应父DecorView
            ViewGroup decorView = (ViewGroup)activity.getWindow().getDecorView();

            int logoWidth = (int) (245 * coeff);
            // Scales the icon to 245 dp wide keeping its ratio, e.g. 490 px at density 2.
            iconBitmap = AdUtils.extractThumbnail(iconBitmap, logoWidth, (int) ((float)logoWidth * ((float)iconBitmap.getHeight() / iconBitmap.getWidth())));
            imageView.setImageBitmap(iconBitmap);

            RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(logoWidth, (int) (logoWidth * ((float) iconBitmap.getHeight() / iconBitmap.getWidth())));
            imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView.setLayoutParams(imageViewParams);

            // A RelativeLayout the same size as the image, so the tag can be laid over the image
            // instead of beside it.
            RelativeLayout iconLt = new RelativeLayout(context);
            LinearLayout.LayoutParams iconLtParams  = new LinearLayout.LayoutParams(
                    logoWidth,
                    (int) (logoWidth * ((float) iconBitmap.getHeight() / iconBitmap.getWidth())));
            iconLt.setLayoutParams(iconLtParams);

            iconLt.addView(imageView);

            ImageView tagImageView = new ImageView(context);
            Bitmap adTagBitmap = AdUtils.loadResourceBitmap("cp_ad_txt2.png");

            RelativeLayout.LayoutParams adTagParams = new RelativeLayout.LayoutParams((int) (31.67 * coeff), (int) (18 * coeff));
            // Bottom and left alignment with the 4 dp insets below places the tag just inside the
            // image's bottom-left corner.
            adTagParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            adTagParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            adTagParams.setMargins((int)(4*coeff),0,0,(int)(4*coeff));//Left,Top,Right,Bottom
            tagImageView.setImageBitmap(adTagBitmap);
            tagImageView.setLayoutParams(adTagParams);

            iconLt.addView(tagImageView);

            countdownView = createCountdownView(context);
            LinearLayout.LayoutParams countdownViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            countdownViewParams.gravity = Gravity.LEFT;
            countdownViewParams.bottomMargin = (int) ((8 - topOffset) * coeff);
            countdownView.setLayoutParams(countdownViewParams);

            // The image frame is the card's only content.
            contentLayout.addView(iconLt);

            footLayout.addView(contentLayout);

            ImageView closeImageView = new ImageView(context);
            closeImageView.bringToFront();
            Bitmap closeBitmap = AdUtils.loadResourceBitmap("cp_close.png");
            closeImageView.setImageBitmap(closeBitmap);
            LinearLayout.LayoutParams closeImageViewParams = new LinearLayout.LayoutParams((int) (closeSize * coeff), (int) (closeSize * coeff));
            closeImageViewParams.gravity = Gravity.TOP;

            footLayout.addView(closeImageView,closeImageViewParams);

            // Label attached only for video ads, above the card row.
            if (adInfo.isVideo()) {
                mainLayout.addView(countdownView);
            }
            mainLayout.addView(footLayout);

            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCloseClicked(true);
                }
            });

            FrameLayout.LayoutParams wrapParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            wrapParams.gravity = Gravity.CENTER;

            wrapParams.setMargins((int) (leftOffset * coeff),0,0,0);

            mainLayout.setLayoutParams(wrapParams);

            //布局作为父布局
            NativeSelfRenderAdContainer parentLt = new NativeSelfRenderAdContainer(context);

            parentLt.setBackgroundColor(Color.TRANSPARENT);

            parentLt.addView(mainLayout);

            // Popup set up as in the other card styles.
            popupWindow = new PopupWindow(parentLt,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    true);
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable());

            //控制外部可点
            popupWindow.setOutsideTouchable(true);

            //PopupWindow消失时的监听
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    onPopupDismissed(activity);
                }
            });

            //拦截弹窗外部的触摸事件
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Outside touches are consumed rather than dismissing the popup.
                    if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                        return true;
                    }
                    return false;
                }
            });
            setPopupTouchModal(popupWindow,false);

            try {
                // Any failure is logged and no countdown starts.
                popupWindow.showAtLocation(decorView, Gravity.CENTER, 0,0);
                //添加条幅可点击区
                registerClickView(parentLt);
                if(adInfo.isVideo()){
                    mainHandler.postDelayed(countdownTask, 200);
                }
            } catch (Exception e) {
                Log.e(e);
            }
        }

    }

    /**
     * Builds a card with the image, tag over its top-left corner, above an info row. The info row
     * holds an optional rounded-corner logo, a 142 dp column of title and description, and a click
     * image at the top right. Close button, popup set-up and countdown follow the other styles.
     */
    public void showStyleFour(Context context,NativeAdInfo adInfo){
        if (cannotShow(context, adInfo))
            return;
        Bitmap iconBitmap = adInfo.getIcon();
        Bitmap logoBitmap = adInfo.getImage();

        this.countdown = adInfo.getShowType();

        float coeff = AdUtils.getDisplayMetrics2(context).density;

        if(iconBitmap != null) {

            ImageView imageView = new ImageView(context);

            //整体布局
            LinearLayout mainLayout = new LinearLayout(context);
            mainLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout footLayout = new LinearLayout(context);
            footLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams foorParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            footLayout.setLayoutParams(foorParams);

            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);

            AdUtils.setWhiteRoundBackground(context,contentLayout);

            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams((int)(275.6*coeff),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            contentParams.gravity = Gravity.TOP;
            contentParams.setMargins(0,(int)(topOffset*coeff),-(int)(rightOffset*coeff),0);
            contentLayout.setLayoutParams(contentParams);
            // Bottom padding is 18 dp here, larger than in the other cards.
            contentLayout.setPadding((int)(15.3*coeff),(int)(15.3*coeff),0,(int)(18*coeff));

            final Activity activity = (Activity)context;

            //对应父DecorView
            ViewGroup decorView = (ViewGroup)activity.getWindow().getDecorView();

            int logoWidth = (int) (245 * coeff);
            iconBitmap = AdUtils.extractThumbnail(iconBitmap, logoWidth, (int) ((float)logoWidth * ((float)iconBitmap.getHeight() / iconBitmap.getWidth())));
            imageView.setImageBitmap(iconBitmap);

            RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(logoWidth, (int) (logoWidth * ((float) iconBitmap.getHeight() / iconBitmap.getWidth())));
            imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView.setLayoutParams(imageViewParams);

            RelativeLayout iconLt = new RelativeLayout(context);
            LinearLayout.LayoutParams iconLtParams  = new LinearLayout.LayoutParams(
                    logoWidth,
                    (int) (logoWidth * ((float) iconBitmap.getHeight() / iconBitmap.getWidth())));
            iconLtParams.gravity = Gravity.LEFT;

            iconLt.setLayoutParams(iconLtParams);

            iconLt.addView(imageView);

            ImageView tagImageView = new ImageView(context);
            Bitmap adTagBitmap = AdUtils.loadResourceBitmap("cp_ad_txt2.png");

            RelativeLayout.LayoutParams adTagParams = new RelativeLayout.LayoutParams((int) (31.67 * coeff), (int) (18 * coeff));
            // Top and left alignment with 4 dp insets places the tag inside the image's top-left
            // corner.
            adTagParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            adTagParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            adTagParams.setMargins((int)(4*coeff),(int)(4*coeff),0,0);//Left,Top,Right,Bottom
            tagImageView.setImageBitmap(adTagBitmap);
            tagImageView.setLayoutParams(adTagParams);

            iconLt.addView(tagImageView);

            //设置logo+标题+描述布局
            RelativeLayout infoContentLt = new RelativeLayout(context);
            LinearLayout.LayoutParams infoContentLtParams  = new LinearLayout.LayoutParams(
                    (int)(245*coeff),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            infoContentLtParams.gravity = Gravity.LEFT;
            // 14 dp gap between the image and the info row.
            infoContentLtParams.setMargins(0,(int)(14*coeff),0,0);
            infoContentLt.setLayoutParams(infoContentLtParams);

            //title-logo
            ImageView logoView = new ImageView(context);
            // logoView is always created and given layout params, but it is given an id, and later
            // added, only when a logo bitmap exists.
            if(logoBitmap != null) {
                // Corner radius of 3.3 dp, e.g. (int)(3.3 × 3) = 9 px at density 3.
                Bitmap roundCornerLogo = AdUtils.roundCorners(logoBitmap, (int)(3.3*coeff));
                logoView.setImageBitmap(roundCornerLogo);
                if (Build.VERSION.SDK_INT < 17) {
                    logoView.setId(AdUtils.nextSequenceId());
                } else {
                    logoView.setId(View.generateViewId());
                }

            }

            RelativeLayout.LayoutParams logoViewParam = new RelativeLayout.LayoutParams((int) (29 * coeff), (int) (29 * coeff));
            logoViewParam.addRule(RelativeLayout.CENTER_VERTICAL);
            logoViewParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            logoView.setLayoutParams(logoViewParam);

            //标题+描述布局
            LinearLayout descLayout = new LinearLayout(context);
            descLayout.setOrientation(LinearLayout.VERTICAL);
            // With a logo, the column sits 12 dp to its right and is 142 dp wide. Without one, it
            // takes the left edge at 142 + 38 = 180 dp. The text views inside stay 142 dp wide
            // either way.
            if(logoBitmap != null) {

                RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(
                        (int)(142*coeff), RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins((int)(12*coeff), 0, 0,0);
                params.addRule(RelativeLayout.RIGHT_OF, logoView.getId());
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                descLayout.setLayoutParams(params);

            } else {

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        (int) (142 * coeff) + (int) (38 * coeff), RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                descLayout.setLayoutParams(params);
            }

            //title
            TextView titleView = new TextView(context);
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));//显示省略号
            String title = (adInfo.getTitle() == null) ? "" : adInfo.getTitle();
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (12 * coeff));
            titleView.setTextColor(Color.parseColor("#222222"));

            LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(
                    (int)(142*coeff),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // 5.6 dp gap between the title and the description.
            titleViewParams.setMargins(0,0,0,(int)(5.6*coeff));//Left,Top,Right,Bottom
            titleViewParams.gravity = Gravity.LEFT;

            titleView.setLayoutParams(titleViewParams);

            //desc
            TextView descView = new TextView(context);
            descView.setSingleLine();
            descView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));//显示省略号
            // A null description is shown as an empty string.
            String desc = (adInfo.getDescription() == null) ? "" : adInfo.getDescription();

            descView.setText(desc);
            descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (10 * coeff));
            descView.setTextColor(Color.parseColor("#444444"));

            LinearLayout.LayoutParams descViewParams = new LinearLayout.LayoutParams(
                    (int)(142*coeff),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            descViewParams.gravity = Gravity.LEFT;
            descView.setLayoutParams(descViewParams);

            descLayout.addView(titleView);
            descLayout.addView(descView);

            // The logo is added only when there is a bitmap, matching the id and RIGHT_OF rule set
            // above.
            if(logoBitmap != null) {
                infoContentLt.addView(logoView);
            }
            infoContentLt.addView(descLayout);

            //点击
            ImageView clickImageView = new ImageView(context);

            // Ad type 2 selects cp_click_down; any other type selects cp_click_lp.
            if(adInfo.getAdType() == 2){
                clickImageView.setImageBitmap(AdUtils.loadResourceBitmap("cp_click_down.png"));
            }
            else {
                clickImageView.setImageBitmap(AdUtils.loadResourceBitmap("cp_click_lp.png"));
            }

            RelativeLayout.LayoutParams clickImageViewParams = new RelativeLayout.LayoutParams((int) (45 * coeff), (int) (19 * coeff));
            clickImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Aligned to the row's top with a 5 dp offset, rather than centered like the column.
            clickImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            clickImageViewParams.setMargins(0, (int)(5*coeff), 0, 0);
            clickImageView.setLayoutParams(clickImageViewParams);

            infoContentLt.addView(clickImageView);

            countdownView = createCountdownView(context);
            LinearLayout.LayoutParams countdownViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            countdownViewParams.gravity = Gravity.LEFT;
            countdownViewParams.bottomMargin = (int) ((8 - topOffset) * coeff);
            countdownView.setLayoutParams(countdownViewParams);

            // The image frame goes first, then the info row.
            contentLayout.addView(iconLt);
            contentLayout.addView(infoContentLt);

            footLayout.addView(contentLayout);

            ImageView closeImageView = new ImageView(context);
            closeImageView.bringToFront();
            Bitmap closeBitmap = AdUtils.loadResourceBitmap("cp_close.png");
            closeImageView.setImageBitmap(closeBitmap);
            LinearLayout.LayoutParams closeImageViewParams = new LinearLayout.LayoutParams((int) (closeSize * coeff), (int) (closeSize * coeff));
            closeImageViewParams.gravity = Gravity.TOP;

            footLayout.addView(closeImageView,closeImageViewParams);

            if (adInfo.isVideo()) {
                mainLayout.addView(countdownView);
            }
            mainLayout.addView(footLayout);

            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCloseClicked(true);
                }
            });

            FrameLayout.LayoutParams wrapParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            wrapParams.gravity = Gravity.CENTER;

            wrapParams.setMargins((int) (leftOffset * coeff),0,0,0);

            mainLayout.setLayoutParams(wrapParams);


            NativeSelfRenderAdContainer parentLt = new NativeSelfRenderAdContainer(context);
            parentLt.setBackgroundColor(Color.TRANSPARENT);

            parentLt.addView(mainLayout);

            // Popup set up as in the other card styles.
            popupWindow = new PopupWindow(parentLt,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    true);
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable());

            //控制外部可点
            popupWindow.setOutsideTouchable(true);

            //PopupWindow消失时的监听
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    onPopupDismissed(activity);
                }
            });
            //拦截弹窗外部的触摸事件
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Outside touches are consumed rather than dismissing the popup.
                    if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                        return true;
                    }
                    return false;
                }
            });
            setPopupTouchModal(popupWindow,false);

            try {
                // A failure is logged and stops the remaining set-up.
                popupWindow.showAtLocation(decorView, Gravity.CENTER, 0,0);
                //添加条幅可点击区
                registerClickView(parentLt);
                if(adInfo.isVideo()){
                    mainHandler.postDelayed(countdownTask, 200);
                }
            } catch (Exception e) {
                Log.e(e);
            }
        }

    }

    //返回true表示不能展示
    private boolean cannotShow(Context context, NativeAdInfo adInfo){
        // Returns true, meaning do not show, for a non-Activity context. The builders rely on this
        // before casting the context to Activity.
        if(!(context instanceof Activity)) {
            Log.e("不能在非Activity下展示插屏");
            return true;
        }

        // A null ad or an ad without an icon also blocks showing. Only when every check passes is
        // the ad stored in adInfo, a side effect the builders rely on.
        if(adInfo == null || adInfo.getIcon() == null){
            return true;
        }
        this.adInfo = adInfo;

        return false;
    }

    /**
     * Builds a card with the image (tag over its top-left corner), a row with an optional circular
     * logo and the title text, and a full-width action image below. The close button, popup set-up
     * and countdown follow the other styles.
     */
    public void showStyleFive(Context context,NativeAdInfo adInfo){
        if (cannotShow(context, adInfo))
            return;
        Bitmap iconBitmap = adInfo.getIcon();
        Bitmap logoBitmap = adInfo.getImage();

        this.countdown = adInfo.getShowType();

        float coeff = AdUtils.getDisplayMetrics2(context).density;

        if(iconBitmap != null) {

            LinearLayout mainLayout = new LinearLayout(context);
            ImageView imageView = new ImageView(context);
            mainLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout footLayout = new LinearLayout(context);
            footLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams foorParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            footLayout.setLayoutParams(foorParams);

            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);

            AdUtils.setWhiteRoundBackground(context,contentLayout);

            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams((int)(275.6*coeff),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            contentParams.gravity = Gravity.TOP;
            contentParams.setMargins(0,(int) (topOffset * coeff), -(int) (rightOffset * coeff),0);
            contentLayout.setLayoutParams(contentParams);
            contentLayout.setPadding((int)(15.3*coeff),(int)(15.3*coeff),0,(int)(13.3*coeff));

            final Activity activity = (Activity)context;

            //对应父DecorView
            ViewGroup decorView = (ViewGroup)activity.getWindow().getDecorView();

            int logoWidth = (int) (245 * coeff);
            // Scales the icon to 245 dp wide keeping its ratio.
            iconBitmap = AdUtils.extractThumbnail(iconBitmap, logoWidth, (int) ((float)logoWidth * ((float)iconBitmap.getHeight() / iconBitmap.getWidth())));
            imageView.setImageBitmap(iconBitmap);

            RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(logoWidth, (int)(logoWidth * ((float)iconBitmap.getHeight() / iconBitmap.getWidth())));
            imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView.setLayoutParams(imageViewParams);

            RelativeLayout iconLt = new RelativeLayout(context);
            LinearLayout.LayoutParams iconLtParams  = new LinearLayout.LayoutParams(
                    logoWidth,
                    (int) (logoWidth * ((float) iconBitmap.getHeight() / iconBitmap.getWidth())));
            iconLt.setLayoutParams(iconLtParams);

            iconLt.addView(imageView);

            ImageView tagImageView = new ImageView(context);
            Bitmap adTagBitmap = AdUtils.loadResourceBitmap("cp_ad_txt2.png");

            RelativeLayout.LayoutParams adTagParams = new RelativeLayout.LayoutParams((int)(31.67 * coeff), (int)(18*coeff));
            adTagParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            adTagParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // 4 dp insets from the top and left place the tag inside the image's corner.
            adTagParams.setMargins((int)(4*coeff),(int)(4*coeff),0,0);//Left,Top,Right,Bottom
            tagImageView.setImageBitmap(adTagBitmap);
            tagImageView.setLayoutParams(adTagParams);

            iconLt.addView(tagImageView);

            //title-logo
            ImageView logoView = new ImageView(context);
            // With a bitmap, the logo is cropped to a circle and given an id for the text's
            // RIGHT_OF rule.
            if(logoBitmap != null) {
                Bitmap cropCircleLogo = AdUtils.cropToCircle(logoBitmap);
                logoView.setImageBitmap(cropCircleLogo);
                if (Build.VERSION.SDK_INT < 17) {
                    logoView.setId(AdUtils.nextSequenceId());
                } else {
                    logoView.setId(View.generateViewId());
                }

            }

            RelativeLayout.LayoutParams logoViewParam = new RelativeLayout.LayoutParams((int) (28 * coeff), (int) (28 * coeff));
            logoViewParam.addRule(RelativeLayout.CENTER_VERTICAL);
            logoViewParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            logoView.setLayoutParams(logoViewParam);

            //设置logo+标题布局
            RelativeLayout infoContentLt = new RelativeLayout(context);
            LinearLayout.LayoutParams infoContentLtParams  = new LinearLayout.LayoutParams(
                    (int)(245*coeff),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            infoContentLtParams.gravity = Gravity.LEFT;
            // 10 dp above and 14.7 dp below the logo row, separating it from the image and the
            // action image.
            infoContentLtParams.setMargins(0,(int)(10*coeff),0,(int)(14.7*coeff));
            infoContentLt.setLayoutParams(infoContentLtParams);

            if(logoBitmap != null) {
                infoContentLt.addView(logoView);
            }

            //logo后边的标题
            TextView descView = new TextView(context);

            // Shows the ad's title, not its description, in the smaller 10 dp grey style. It is
            // not set to a single line and wraps to its content width.
            descView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));//显示省略号
            String desc = (adInfo.getTitle() == null) ? "" : adInfo.getTitle();

            descView.setText(desc);
            descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (10 * coeff));
            descView.setTextColor(Color.parseColor("#444444"));

            RelativeLayout.LayoutParams descViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            descViewParams.addRule(RelativeLayout.CENTER_VERTICAL);

            // With a logo, the text sits 12 dp to its right; without one, it starts at the row's
            // left edge.
            if(logoBitmap != null) {
                descViewParams.addRule(RelativeLayout.RIGHT_OF, logoView.getId());
                descViewParams.setMargins((int) (12 * coeff), 0, 0, 0);//Left,Top,Right,Bottom
            } else {
                descViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }

            descView.setLayoutParams(descViewParams);

            infoContentLt.addView(descView);

            countdownView = createCountdownView(context);
            LinearLayout.LayoutParams countdownViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            countdownViewParams.gravity = Gravity.LEFT;
            countdownViewParams.bottomMargin = (int) ((8 - topOffset) * coeff);
            countdownView.setLayoutParams(countdownViewParams);

            contentLayout.addView(iconLt);
            // Image first, then the logo row, then the action image added further down.
            contentLayout.addView(infoContentLt);//先image,后文本

            //点击
            ImageView clickImageView = new ImageView(context);
            Bitmap clickBitmap;

            // Ad type 1 selects down_action_1; any other type selects down_action_2.
            if(adInfo.getAdType() == 1){
                clickBitmap = AdUtils.loadResourceBitmap("down_action_1.png");
            }
            else {
                clickBitmap = AdUtils.loadResourceBitmap("down_action_2.png");
            }

            clickImageView.setImageBitmap(clickBitmap);
            // The action image spans the full 245 dp content width at 27.3 dp high.
            clickImageView.setLayoutParams(new LinearLayout.LayoutParams((int) (245 * coeff), (int) (27.3 * coeff)));

            contentLayout.addView(clickImageView);
            footLayout.addView(contentLayout);

            ImageView closeImageView = new ImageView(context);
            closeImageView.bringToFront();
            Bitmap closeBitmap = AdUtils.loadResourceBitmap("cp_close.png");
            closeImageView.setImageBitmap(closeBitmap);
            LinearLayout.LayoutParams closeImageViewParams = new LinearLayout.LayoutParams((int) (closeSize * coeff), (int) (closeSize * coeff));
            closeImageViewParams.gravity = Gravity.TOP;

            footLayout.addView(closeImageView,closeImageViewParams);

            if (adInfo.isVideo()) {
                mainLayout.addView(countdownView);
            }
            mainLayout.addView(footLayout);

            Log.d("Interstial.closeImage");

            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCloseClicked(true);
                }
            });

            FrameLayout.LayoutParams wrapParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            wrapParams.gravity = Gravity.CENTER;

            wrapParams.setMargins((int) (leftOffset * coeff),0,0,0);

            mainLayout.setLayoutParams(wrapParams);

            NativeSelfRenderAdContainer parentLt = new NativeSelfRenderAdContainer(context);
            parentLt.setBackgroundColor(Color.TRANSPARENT);

            parentLt.addView(mainLayout);

            // Popup set up as in the other card styles.
            popupWindow = new PopupWindow(parentLt,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    true);

            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable());

            //控制外部可点
            popupWindow.setOutsideTouchable(true);

            //PopupWindow消失时的监听
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    onPopupDismissed(activity);
                }
            });

            //拦截弹窗外部的触摸事件
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Outside touches are consumed rather than dismissing the popup.
                    if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                        return true;
                    }
                    return false;
                }
            });
            setPopupTouchModal(popupWindow,false);

            try {
                // A failure is logged and stops click registration and the countdown.
                popupWindow.showAtLocation(decorView, Gravity.CENTER, 0,0);
                //添加条幅可点击区
                registerClickView(parentLt);
                if(adInfo.isVideo()){
                    mainHandler.postDelayed(countdownTask, 200);
                }
            } catch (Exception e) {
                Log.e(e);
            }
        }

    }

    /**
     * Builds a card with the info row on top (optional rounded logo, title and description), the
     * image in the middle, and a bottom row holding the ad tag at the left and a click image at
     * the right. The close button, popup set-up and countdown follow the other styles.
     */
    public void showStyleSix(Context context,NativeAdInfo adInfo){
        if (cannotShow(context, adInfo))
            return;
        Bitmap iconBitmap = adInfo.getIcon();
        Bitmap logoBitmap = adInfo.getImage();

        this.countdown = adInfo.getShowType();

        float coeff = AdUtils.getDisplayMetrics2(context).density;

        if(iconBitmap != null) {

            LinearLayout mainLayout = new LinearLayout(context);
            ImageView imageView = new ImageView(context);
            mainLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout footLayout = new LinearLayout(context);
            footLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams foorParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            footLayout.setLayoutParams(foorParams);

            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);

            AdUtils.setWhiteRoundBackground(context,contentLayout);

            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams((int)(275.6*coeff),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            contentParams.gravity = Gravity.TOP;
            contentParams.setMargins(0,(int)(topOffset*coeff),-(int)(rightOffset*coeff),0);
            contentLayout.setLayoutParams(contentParams);
            contentLayout.setPadding((int)(15.3*coeff),(int)(15.3*coeff),0,(int)(15.3*coeff));

            final Activity activity = (Activity)context;

            //对应父DecorView
            ViewGroup decorView = (ViewGroup)activity.getWindow().getDecorView();

            int logoWidth = (int) (245 * coeff);
            // Scales the icon to 245 dp wide keeping its ratio.
            iconBitmap = AdUtils.extractThumbnail(iconBitmap, logoWidth, (int) ((float)logoWidth * ((float)iconBitmap.getHeight() / iconBitmap.getWidth())));
            imageView.setImageBitmap(iconBitmap);


            LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(logoWidth, (int)(logoWidth * ((float)iconBitmap.getHeight() / iconBitmap.getWidth())));

            imageViewParams.gravity = Gravity.LEFT;
            imageView.setLayoutParams(imageViewParams);

            ImageView tagImageView = new ImageView(context);
            Bitmap adTagBitmap = AdUtils.loadResourceBitmap("cp_ad_txt.png");

            // The tag is sized and centered here but only placed later, inside the bottom row.
            RelativeLayout.LayoutParams adTagParams = new RelativeLayout.LayoutParams((int)(31.67*coeff), (int)(18*coeff));
            adTagParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            adTagParams.addRule(RelativeLayout.CENTER_VERTICAL);
            tagImageView.setImageBitmap(adTagBitmap);
            tagImageView.setLayoutParams(adTagParams);

            //设置logo+标题+描述布局
            RelativeLayout infoContentLt = new RelativeLayout(context);
            LinearLayout.LayoutParams infoContentLtParams  = new LinearLayout.LayoutParams(
                    (int)(245*coeff),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // No top margin, since this row is the first in the card; 10.7 dp below it before the
            // image.
            infoContentLtParams.setMargins(0,0,0,(int)(10.7*coeff));
            infoContentLt.setLayoutParams(infoContentLtParams);

            //title-logo
            ImageView logoView = new ImageView(context);
            if(logoBitmap != null) {
                // Corner radius of 3.3 dp, as in showStyleFour.
                Bitmap roundCornerLogo = AdUtils.roundCorners(logoBitmap, (int)(3.3*coeff));
                logoView.setImageBitmap(roundCornerLogo);
                if (Build.VERSION.SDK_INT < 17) {
                    logoView.setId(AdUtils.nextSequenceId());
                } else {
                    logoView.setId(View.generateViewId());
                }
            }

            RelativeLayout.LayoutParams logoViewParam = new RelativeLayout.LayoutParams((int) (29 * coeff), (int) (29 * coeff));
            logoViewParam.addRule(RelativeLayout.CENTER_VERTICAL);
            logoViewParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            logoView.setLayoutParams(logoViewParam);

            if(logoBitmap != null) {
                infoContentLt.addView(logoView);
            }

            //标题+描述布局
            LinearLayout descLayout = new LinearLayout(context);

            descLayout.setOrientation(LinearLayout.VERTICAL);

            RelativeLayout.LayoutParams descTitleLtParams  = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // With a logo, the column sits 12 dp to its right; without one, it starts at the left
            // edge.
            if(logoBitmap != null) {
                descTitleLtParams.addRule(RelativeLayout.RIGHT_OF, logoView.getId());
                descTitleLtParams.setMargins((int) (12 * coeff), 0, 0, 0);
            } else {
                descTitleLtParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            descLayout.setLayoutParams(descTitleLtParams);

            //title
            TextView titleView = new TextView(context);
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));//显示省略号
            String title = (adInfo.getTitle() == null) ? "" : adInfo.getTitle();
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (12 * coeff));
            titleView.setTextColor(Color.parseColor("#222222"));

            //desc
            TextView descView = new TextView(context);
            descView.setSingleLine();
            descView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));//显示省略号
            String desc = (adInfo.getDescription() == null) ? "" : adInfo.getDescription();

            descView.setText(desc);
            descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (10 * coeff));
            descView.setTextColor(Color.parseColor("#444444"));

            int titleWidth = 0;
            int descWidth = 0;
            // 194 dp with a logo, 235 dp without. 235 − 194 = 41 dp, the 29 dp logo plus its 12 dp
            // gap.
            if(logoBitmap != null) {
                titleWidth = (int) (194 * coeff);
                descWidth = (int) (194 * coeff);
            }
            else {
                titleWidth = (int) (235 * coeff);
                descWidth = (int) (235 * coeff);
            }
            LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(
                    titleWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams descViewParams = new LinearLayout.LayoutParams(
                    descWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            titleViewParams.gravity = Gravity.LEFT;
            //标题和描述之间的间距
            titleViewParams.setMargins(0,0,0,(int)(5.7*coeff));//Left,Top,Right,Bottom
            descViewParams.gravity = Gravity.LEFT;

            titleView.setLayoutParams(titleViewParams);
            descView.setLayoutParams(descViewParams);

            descLayout.addView(titleView);
            descLayout.addView(descView);

            infoContentLt.addView(descLayout);

            countdownView = createCountdownView(context);
            LinearLayout.LayoutParams countdownViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            countdownViewParams.gravity = Gravity.LEFT;
            countdownViewParams.bottomMargin = (int) ((8 - topOffset) * coeff);
            countdownView.setLayoutParams(countdownViewParams);

            // The text row goes first, then the image, then the tag and click row.
            contentLayout.addView(infoContentLt);
            contentLayout.addView(imageView);

            //广告标识+点击
            RelativeLayout clickLt = new RelativeLayout(context);
            LinearLayout.LayoutParams clickLtParams  = new LinearLayout.LayoutParams(
                    (int)(245*coeff),
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // 10.67 dp gap between the image and the bottom row.
            clickLtParams.setMargins(0,(int)(10.67*coeff),0,0);
            clickLt.setLayoutParams(clickLtParams);


            clickLt.addView(tagImageView);

            ImageView clickImageView = new ImageView(context);

            Bitmap clickBitmap = null;
            // Here ad type 2 selects cp_click_lp, and any other type selects cp_click_down.
            if(adInfo.getAdType() == 2){
                clickBitmap = AdUtils.loadResourceBitmap("cp_click_lp.png");
            }
            else {
                clickBitmap = AdUtils.loadResourceBitmap("cp_click_down.png");
            }

            clickImageView.setImageBitmap(clickBitmap);

            RelativeLayout.LayoutParams clickImageViewParams = new RelativeLayout.LayoutParams((int) (45 * coeff), (int) (19 * coeff));
            clickImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Right-aligned and vertically centered, facing the tag at the left of the same row.
            clickImageViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
            clickImageView.setLayoutParams(clickImageViewParams);


            clickLt.addView(clickImageView);

            contentLayout.addView(clickLt);

            footLayout.addView(contentLayout);

            ImageView closeImageView = new ImageView(context);
            closeImageView.bringToFront();
            Bitmap closeBitmap = AdUtils.loadResourceBitmap("cp_close.png");
            closeImageView.setImageBitmap(closeBitmap);
            LinearLayout.LayoutParams closeImageViewParams = new LinearLayout.LayoutParams((int) (closeSize * coeff), (int) (closeSize * coeff));
            closeImageViewParams.gravity = Gravity.TOP;

            footLayout.addView(closeImageView,closeImageViewParams);

            if (adInfo.isVideo()) {
                mainLayout.addView(countdownView);
            }
            mainLayout.addView(footLayout);

            Log.d("Interstial.closeImage");

            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCloseClicked(true);
                }
            });


            FrameLayout.LayoutParams wrapParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            wrapParams.gravity = Gravity.CENTER;

            wrapParams.setMargins((int) (leftOffset * coeff),0,0,0);

            mainLayout.setLayoutParams(wrapParams);

            NativeSelfRenderAdContainer parentLt = new NativeSelfRenderAdContainer(context);
            parentLt.setBackgroundColor(Color.TRANSPARENT);

            parentLt.addView(mainLayout);

            // Popup set up as in the other card styles.
            popupWindow = new PopupWindow(parentLt,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    true);


            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable());

            //控制外部可点
            popupWindow.setOutsideTouchable(true);

            //PopupWindow消失时的监听
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    onPopupDismissed(activity);
                }
            });

            //拦截弹窗外部的触摸事件
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Outside touches are consumed rather than dismissing the popup.
                    if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                        return true;
                    }
                    return false;
                }
            });
            setPopupTouchModal(popupWindow,false);

            try {
                // A failure is logged and stops click registration and the countdown.
                popupWindow.showAtLocation(decorView, Gravity.CENTER, 0,0);
                //添加条幅可点击区
                registerClickView(parentLt);
                if(adInfo.isVideo()){
                    mainHandler.postDelayed(countdownTask, 200);
                }
            } catch (Exception e) {
                Log.e(e);
            }
        }

    }

    /**
     * Each run writes the current value into the label, decrements it, and then either schedules
     * itself again in one second or closes the popup. Starting from 5, the runs show 5, 4, 3, 2, 1
     * and 0. The run that shows 0 drops the value to −1 and closes, about 5.2 s after showing. A
     * start value of 0 or below closes on the first run, 200 ms after showing.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // The label may already be cleared by clean-up; the count still advances either way.
            if (countdownView != null) {
                countdownView.setText(countdown + "秒后自动关闭");
            }
            countdown--;
            if (countdown > -1) {
                // Removing before reposting leaves just one pending copy of this task, even if a
                // show posted it again meanwhile.
                mainHandler.removeCallbacks(this);
                mainHandler.postDelayed(this, 1000);
            } else {
                // false marks expiry, so the close is not reported to the channel; dismissing
                // still runs onPopupDismissed.
                onCloseClicked(false);
            }
        }
    };

    /**
     * Calls PopupWindow's hidden setTouchModal method through reflection, since it is not part of
     * the public API. A null popup is ignored. Any reflection failure is printed and otherwise
     * ignored, leaving the window's mode unchanged.
     */
    public static void setPopupTouchModal(PopupWindow popupWindow, boolean touchModal) {
        if (null == popupWindow) {
            return;
        }

        try {
            Method method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);

            // setAccessible allows the call even when the method is not public.
            method.setAccessible(true);
            method.invoke(popupWindow, touchModal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the white countdown label with the current countdown value in it, so callers must set
     * countdown first. The text is 12 dp converted to px. If construction throws, the error is
     * logged and null is returned.
     */
    public TextView createCountdownView(Context context) {
        TextView countdownView = null;
        try {
            countdownView = new TextView(context);
            // The label text shows the current countdown number; countdownTask rewrites it on each
            // tick.
            countdownView.setText(countdown + "秒后自动关闭");
            countdownView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(12*AdUtils.getDisplayMetrics2(context).density));
            // ARGB white with alpha 0xCC, which is 204 of 255 and about 80% opaque.
            countdownView.setTextColor(0xccffffff);
        } catch (Exception e) {
            Log.e(e);
        }
        return countdownView;
    }


}
