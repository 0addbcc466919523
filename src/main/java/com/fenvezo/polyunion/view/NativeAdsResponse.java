/*
 * Wraps one native ad from any of several ad SDKs into a single object that a host app reads,
 * binds, renders and destroys. Package-private static factories each take one SDK's ad object,
 * copy its title, text, image URLs, interaction type and creative type into shared fields, and for
 * some sources attach video or download listeners at once. A factory returns null for input it
 * rejects. For template ads the host calls render() and reads getExpressAdView(); for
 * self-rendered ads it reads the fields and getVideoView() and then calls
 * registerNativeClickableView(). SDK callbacks go into reports on the stored channel and into the
 * NativeActionListener, with adShown and the per-source download-state fields keeping repeated
 * callbacks from reporting twice.
 */
package com.fenvezo.polyunion.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvezo.polyunion.bean.AdRequestInfo;
import com.fenvezo.polyunion.bean.AdSource;
import com.fenvezo.polyunion.listener.FenveZoAppDownloadListener;
import com.fenvezo.polyunion.util.AdConstants;
import com.fenvezo.polyunion.util.AdReportUtil;
import com.fenvezo.polyunion.util.AdUtils;
import com.fenvezo.polyunion.util.FilterWordUtils;
import com.fenvezo.polyunion.util.ResourceIdUtil;
import com.fenvezo.union.NativeVideoResponse;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.XAdNativeResponse;
import com.baidu.mobads.component.FeedNativeView;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.huawei.hms.ads.VideoOperator;
import com.huawei.hms.ads.nativead.DislikeAdListener;
import com.huawei.hms.ads.nativead.NativeView;
import com.jd.ad.sdk.core.an.JadMaterialData;
import com.jd.ad.sdk.core.an.JadNativeAd;
import com.jd.ad.sdk.core.an.JadNativeAdInteractionListener;
import com.jd.ad.sdk.imp.feed.FeedAd;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsAppDownloadListener;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.sogou.feedads.api.opensdk.SGAdError;
import com.sogou.feedads.api.opensdk.SGFeedAd;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 原生广告请求返回实体类
 */
public class NativeAdsResponse implements Serializable {
    /**
     * Context passed in by the factory. It is used for reports, building views and toasts, and
     * resource lookups. bindJdClickable casts it to Activity, and the default TouTiao dislike
     * callback is used only when it is an Activity.
     */
    private Context context;
    /**
     * Ad slot id copied in by every factory; it starts as an empty string.
     */
    private String slotId = "";
    /**
     * Which SDK produced this ad. Every factory overwrites the FENVEZO default, and
     * registerNativeClickableView picks its binding step from this value.
     */
    private AdSource adSource = AdSource.FENVEZO;
    /**
     * True for template ads whose finished view comes from the SDK, false for self-rendered ads
     * the host lays out from the fields. getExpressAdView, onCloseBtnClicked, the render timeout
     * and the Baidu host download callbacks all branch on it. fromBaidu takes it from
     * channel.isStyle() instead of fixing it.
     */
    private boolean expressAd = false;
    /**
     * Channel that every show, click, close and event report goes through. Most callbacks
     * dereference it without a check, so factories need a non-null channel; fromBaidu also calls
     * isStyle() on it at once.
     */
    private AdRequestInfo.DspAd currentChannel;
    //通用属性 start
    private NativeActionListener actionListener;
    //下载进度上报,只用上报一次，保存状态
    private boolean downloadProgressReported;
    /**
     * Set by the first show callback from whichever source fires. Each show path checks it first,
     * so reportShow and onAdShow run at most once per instance even when an SDK reports exposure
     * repeatedly.
     */
    private boolean adShown = false;
    private String logoUrl;//头图
    /**
     * Starts as an empty mutable list. fromJdMaterial and GDT pattern 3 replace it with the list
     * object the SDK call returned, and the other self-render factories append to it.
     */
    private List<String> imageUrls = new ArrayList<>();
    private String desc;//描述
    private String brandName;//来源
    private String title;
    /**
     * Filled from AdConfig constants by the self-render factories and by fromTouTiaoExpress.
     * fromGdtExpress, fromKsFeed, fromSougou, fromHuawei and fromJdFeed leave it at 0.
     */
    private int interactionType = 0;//0:无 1:浏览 2:下载 3:拨号
    /**
     * Stays UNKNOWN for factories that only wrap a template object. Self-render factories set
     * TEXT, IMAGE or VIDEO and return null for creative types they do not map.
     */
    private int selfRenderAdMediaType = NATIVE_AD_MEDIA_TYPE_UNKNOWN;
    //自渲染类型 0:无 1:大图 2：小图 3：组图
    private int selfRenderAdStyle = NATIVE_AD_STYLE_NONE;
    //通用属性 end
    //以下是各个广告源的实体类，未必都有值
    //头条原生广告
    private TTFeedAd touTiaoFeedAd;
    /**
     * Each factory fills only the objects for its own source, so the getters and bind methods
     * below pick the SDK to call by testing these fields for null. JD self-render keeps both
     * jdNativeAd and jdMaterial, and GDT video keeps both gdtUnifiedData and gdtMediaView.
     */
    private TTNativeExpressAd touTiaoExpressAd;
    /**
     * Last download state reported for TouTiao. The express and feed listeners share it, and each
     * callback reports only on a change. Repeated active callbacks therefore send
     * APP_DOWNLOAD_START once, and send it again only after another state came in between.
     */
    private int touTiaoDownloadState = AdConstants.DOWNLOAD_STATE_NONE;

    //搜狗
    private SGFeedAd sougouFeedAd;

    //自有广告源
    private NativeVideoResponse fenvezoVideoResponse;

    //广点通
    private NativeExpressADView gdtExpressView;
    /**
     * GDT self-render data. onResume and onDestroy forward to it, and bindGdtClickable binds it to
     * the host's views.
     */
    private NativeUnifiedADData gdtUnifiedData;
    /**
     * Created in fromGdtUnified only for pattern type 2. It is null for image patterns, which
     * makes getVideoView return null for them.
     */
    private MediaView gdtMediaView;
    private VideoOption videoOption;//控制广点通视频

    //快手
    private KsFeedAd ksFeedAd;
    /**
     * Kuaishou self-render ad. fromKsNative may already have attached a video play listener to it
     * during creation.
     */
    private KsNativeAd ksNativeAd;
    /**
     * Play config handed to the Kuaishou SDK each time getVideoView is called.
     */
    private KsAdVideoPlayConfig ksVideoConfig;
    /**
     * Last reported Kuaishou download state. Failure, finish and install are each reported once
     * per change, while the host listener is called on every callback.
     */
    private int ksDownloadState = AdConstants.DOWNLOAD_STATE_NONE;

    //百度
    private NativeResponse baiduResponse;

    //华为
    private com.huawei.hms.ads.nativead.NativeAd huaweiAd;

    //京东
    private FeedAd jdFeedAd;
    /**
     * Template view supplied to fromJdFeed together with the feed ad. getExpressAdView returns it
     * unchanged.
     */
    private View jdView;
    private JadNativeAd jdNativeAd;
    /**
     * JD material, kept so that click, close and show reports can carry the material info.
     */
    private JadMaterialData jdMaterial;
    private String baiduLogoUrl;

    /**
     * Values of selfRenderAdMediaType. UNKNOWN means the factory assigned no creative type, which
     * is the case for the template-only factories and for Baidu style ads.
     */
    public static final int NATIVE_AD_MEDIA_TYPE_UNKNOWN = -1;
    public static final int NATIVE_AD_MEDIA_TYPE_TEXT = 0;
    public static final int NATIVE_AD_MEDIA_TYPE_IMAGE = 1;
    public static final int NATIVE_AD_MEDIA_TYPE_VIDEO = 2;
    /**
     * Values of selfRenderAdStyle. Only the JD material and FENVEZO factories set anything other
     * than NONE.
     */
    public static final int NATIVE_AD_STYLE_NONE = 0;
    public static final int NATIVE_AD_STYLE_LARGE_IMAGE = 1;
    public static final int NATIVE_AD_STYLE_SMALL_IMAGE = 2;
    public static final int NATIVE_AD_STYLE_GROUP_IMAGE = 3;

    //dislike功能相关
    private boolean defaultDislike = false;
    /**
     * Dialog handed to the TouTiao express ad. It is set only through the two setTT*Dislike
     * methods, either from the caller or as a DislikeDialog built inside this class.
     * isDislikeDialogShowing reads it to suppress click reports while it is open.
     */
    private FenvezoTTDislikeDialogAbstract dislikeDialog = null;
    /**
     * Only fromKsNative fills this; other sources return the empty string.
     */
    private String appName = "";
    private String downloadCountsDes;
    /**
     * Filled by fromGdtUnified and fromKsNative; every other source returns 0.
     */
    private float appScore = 0.f;

    /**
     * Host listener for download progress. It may stay null, so every forwarding call in the
     * download paths checks it first.
     */
    private FenveZoAppDownloadListener appDownloadListener;
    /**
     * Last reported download state for the GDT unified and Baidu paths. A result, pause or install
     * event is sent only when the new state differs from this one.
     */
    private int appDownloadState = AdConstants.DOWNLOAD_STATE_NONE;

    //私有构造
    private NativeAdsResponse() {
    }

    //广告请求辅助方法
    static NativeAdsResponse fromTouTiaoExpress(Context context, TTNativeExpressAd expressAd, AdRequestInfo.DspAd channel, String slotId) {
        // Builds a template instance around a TouTiao express ad, which must be non-null because
        // it is read at once. Interaction codes 2 and 3 both map to landing page, 4 to download, 5
        // to call, and any other code to unknown. The three bind calls then attach interaction,
        // download and video listeners at creation time, before the host calls render().
        final NativeAdsResponse result = new NativeAdsResponse();
        result.touTiaoExpressAd = expressAd;
        result.adSource = AdSource.TOUTIAO;
        result.currentChannel = channel;
        result.context = context;
        result.slotId = slotId;
        result.expressAd = true;
        //加载交互类型，
        switch (expressAd.getInteractionType()) {
            case 2:
            case 3:
                result.interactionType = AdConfig.NATIVE_INTERACTION_TYPE_LANDINGPAGE;
                break;
            case 4:
                result.interactionType = AdConfig.NATIVE_INTERACTION_TYPE_DOWNLOAD;
                break;
            case 5:
                result.interactionType = AdConfig.NATIVE_INTERACTION_TYPE_CALL;
                break;
            default:
                result.interactionType = AdConfig.NATIVE_INTERACTION_TYPE_UNKNOWN;
                break;
        }
        result.bindTouTiaoExpressListener();
        result.bindTouTiaoDownload();
        result.bindTouTiaoExpressVideoListener();
        return result;
    }

    static NativeAdsResponse fromTouTiaoFeed(Context context, TTFeedAd feedAd, AdRequestInfo.DspAd channel, String slotId) {
        // Builds a self-render instance from a TouTiao feed ad, or returns null. Both video modes
        // and mode -1 are rejected before any object is created. An image mode other than 2, 3, 4
        // or 16 is then rejected by the creative switch below.
        int imageMode = feedAd.getImageMode();
        if (imageMode == TTAdConstant.IMAGE_MODE_VIDEO
                || imageMode == TTAdConstant.IMAGE_MODE_VIDEO_VERTICAL
                || imageMode == -1) {
            return null;
        }
        final NativeAdsResponse result = new NativeAdsResponse();
        result.touTiaoFeedAd = feedAd;
        result.adSource = AdSource.TOUTIAO;
        result.currentChannel = channel;
        result.context = context;
        result.slotId = slotId;
        // Description, title and source name are copied straight from the SDK; the source becomes
        // brandName.
        result.desc = feedAd.getDescription();
        result.title = feedAd.getTitle();
        result.brandName = feedAd.getSource();

        result.expressAd = false;
        //加载交互类型，
        switch (feedAd.getInteractionType()) {
            case 2:
            case 3:
                result.interactionType = AdConfig.NATIVE_INTERACTION_TYPE_LANDINGPAGE;
                break;
            case 4:
                result.interactionType = AdConfig.NATIVE_INTERACTION_TYPE_DOWNLOAD;
                break;
            case 5:
                result.interactionType = AdConfig.NATIVE_INTERACTION_TYPE_CALL;
                break;
            default:
                result.interactionType = AdConfig.NATIVE_INTERACTION_TYPE_UNKNOWN;
                break;
        }
        //加载创意类型
        switch (imageMode) {
            case TTAdConstant.IMAGE_MODE_VIDEO:
            case TTAdConstant.IMAGE_MODE_VIDEO_VERTICAL:
                result.selfRenderAdMediaType = NATIVE_AD_MEDIA_TYPE_VIDEO;
                break;
            case 2:
            case 3:
            case 4:
            case 16:
                result.selfRenderAdMediaType = NATIVE_AD_MEDIA_TYPE_IMAGE;
                // Collects the URL of each non-null image and skips blank URLs. Three images, one
                // of them with a blank URL, give two entries in imageUrls.
                List<TTImage> ttImages = feedAd.getImageList();
                if (ttImages != null && !ttImages.isEmpty()) {
                    for (TTImage ttImage : ttImages) {
                        if (ttImage == null)
                            continue;
                        String imgUrl = ttImage.getImageUrl();
                        if (AdUtils.isNotBlank(imgUrl))
                            result.imageUrls.add(imgUrl);
                    }
                }
                break;
            default:
                return null;
        }
        //加载头图
        TTImage icon = feedAd.getIcon();
        // Without an icon, logoUrl stays null.
        if (icon != null)
            result.logoUrl = icon.getImageUrl();

        // The bind method checks the image mode itself and attaches a listener only for the two
        // video modes.
        result.bindTouTiaoFeedVideoListener();
        return result;
    }

    static NativeAdsResponse fromGdtExpress(Context context, NativeExpressADView data, AdRequestInfo.DspAd channel, String slotId) {
        // Wraps an already created GDT express view as a template ad, or returns null for null
        // input. Nothing is read from the view until render().
        if (data == null)
            return null;
        final NativeAdsResponse result = new NativeAdsResponse();
        result.gdtExpressView = data;
        result.adSource = AdSource.GDT;
        result.currentChannel = channel;
        result.context = context;
        result.slotId = slotId;
        result.expressAd = true;
        return result;
    }

    static NativeAdsResponse fromJdMaterial(Context context, JadNativeAd ad, JadMaterialData material, AdRequestInfo.DspAd channel, String slotId) {
        // Builds a self-render JD ad from the native ad and its material; either one being null
        // gives null. Interaction is always landing page and the media type always image, with no
        // logo or brand name.
        if (material == null || ad == null)
            return null;
        final NativeAdsResponse result = new NativeAdsResponse();
        result.jdNativeAd = ad;
        result.jdMaterial = material;
        result.currentChannel = channel;
        result.context = context;
        result.slotId = slotId;

        result.expressAd = false;
        result.title = material.getAdTitle();
        result.desc = material.getAdDescription();
        result.adSource = AdSource.JD;
        result.interactionType = AdConfig.NATIVE_INTERACTION_TYPE_LANDINGPAGE;
        result.selfRenderAdMediaType = NATIVE_AD_MEDIA_TYPE_IMAGE;

        // imageUrls becomes the material's own list, which must be non-null because size() is
        // called on it. Three or more URLs give GROUP_IMAGE; two URLs give LARGE_IMAGE.
        result.imageUrls = material.getAdImages();
        if (result.imageUrls.size() >= 3)
            result.selfRenderAdStyle = NATIVE_AD_STYLE_GROUP_IMAGE;
        else
            result.selfRenderAdStyle = NATIVE_AD_STYLE_LARGE_IMAGE;

        return result;
    }

    static NativeAdsResponse fromGdtUnified(Context context, NativeUnifiedADData data, VideoOption videoOption, AdRequestInfo.DspAd channel, String slotId) {
        // Builds a self-render GDT ad, or returns null for null data. Icon, description, title and
        // app score are copied before the pattern type is checked. The pattern type then decides
        // both the media type and where the images come from.
        if (data == null)
            return null;
        final NativeAdsResponse result = new NativeAdsResponse();
        result.gdtUnifiedData = data;
        result.videoOption = videoOption;
        result.adSource = AdSource.GDT;
        result.currentChannel = channel;
        result.context = context;
        result.slotId = slotId;

        result.expressAd = false;
        result.logoUrl = data.getIconUrl();
        result.desc = data.getDesc();
        result.title = data.getTitle();
        result.appScore = data.getAppScore();
        result.expressAd = false;

        //加载交互类型，
        Log.v("GDT_mLogoUrl: " + result.logoUrl);
        Log.v("GDT_mDesc: " + result.desc);
        Log.v("GDT_mTitle: " + result.title);
        Log.v("GDT_AdPatternType: " + data.getAdPatternType());
        // App ads are marked as download and all others as landing page; no call type is produced
        // for GDT.
        result.interactionType = data.isAppAd() ? AdConfig.NATIVE_INTERACTION_TYPE_DOWNLOAD : AdConfig.NATIVE_INTERACTION_TYPE_LANDINGPAGE;
        //加载创意类型
        switch (data.getAdPatternType()) {
            // Pattern 2 is treated as video and gets a new MediaView built on the stored context,
            // which bindGdtClickable later binds. Pattern 3 takes the SDK's image list, patterns 1
            // and 4 add the single image URL, and any other pattern rejects the ad.
            case 2:
                result.selfRenderAdMediaType = NATIVE_AD_MEDIA_TYPE_VIDEO;
                result.gdtMediaView = new MediaView(result.context);
                break;
            case 3:
                result.selfRenderAdMediaType = NATIVE_AD_MEDIA_TYPE_IMAGE;
                result.imageUrls = data.getImgList();
                break;
            case 1:
            case 4:
                result.selfRenderAdMediaType = NATIVE_AD_MEDIA_TYPE_IMAGE;
                result.imageUrls.add(data.getImgUrl());
                break;
            default:
                return null;
        }
        return result;
    }

    static NativeAdsResponse fromKsFeed(Context context, KsFeedAd feedAd, AdRequestInfo.DspAd channel, String slotId) {
        // Wraps a Kuaishou feed ad as a template ad, or returns null for null input. Its view is
        // built later in getExpressAdView.
        if (feedAd == null)
            return null;
        final NativeAdsResponse result = new NativeAdsResponse();
        result.ksFeedAd = feedAd;
        result.adSource = AdSource.KUAISHOU;
        result.currentChannel = channel;
        result.context = context;
        result.slotId = slotId;
        result.expressAd = true;
        return result;
    }

    static NativeAdsResponse fromKsNative(Context context, KsNativeAd ad, KsAdVideoPlayConfig videoPlayConfig, AdRequestInfo.DspAd channel, String slotId) {
        // Builds a self-render Kuaishou ad; ad must be non-null because its fields are read at
        // once. Both desc and title are filled from the action description, and the app name,
        // download-count text and score are kept for download-style layouts.
        final NativeAdsResponse result = new NativeAdsResponse();
        result.ksVideoConfig = videoPlayConfig;
        result.ksNativeAd = ad;
        result.adSource = AdSource.KUAISHOU;
        result.currentChannel = channel;
        result.context = context;
        result.slotId = slotId;
        result.desc = ad.getActionDescription();
        result.brandName = ad.getAdSource();
        result.logoUrl = ad.getAppIconUrl();
        result.appName = ad.getAppName();
        result.downloadCountsDes = ad.getAppDownloadCountDes();
        result.appScore = ad.getAppScore();
        result.title = ad.getActionDescription();//似乎没有真实标题
        result.expressAd = false;
        //加载交互类型，
        switch (ad.getInteractionType()) {
            case 1: //下载
                result.interactionType = AdConfig.NATIVE_INTERACTION_TYPE_DOWNLOAD;
                break;
            case 2: //访问
                result.interactionType = AdConfig.NATIVE_INTERACTION_TYPE_LANDINGPAGE;
                break;
            default:
                result.interactionType = AdConfig.NATIVE_INTERACTION_TYPE_UNKNOWN;
                break;
        }
        //加载创意类型
        switch (ad.getMaterialType()) {
            case 1:
                // Material type 1 is video. A play listener is attached here, so start, complete
                // and error events are reported with the ad's info from creation on, before any
                // view is bound. The lambda captures the factory's context and channel parameters.
                result.selfRenderAdMediaType = NATIVE_AD_MEDIA_TYPE_VIDEO;
                ad.setVideoPlayListener(new KsNativeAd.VideoPlayListener() {
                    @Override
                    public void onVideoPlayStart() {
                        AdReportUtil.sendEventWithAdInfo(context, channel, "VIDEO_START", null, AdReportUtil.buildKsNativeInfo(ad));
                    }

                    @Override
                    public void onVideoPlayComplete() {
                        AdReportUtil.sendEventWithAdInfo(context, channel, "VIDEO_COMPLETE", null, AdReportUtil.buildKsNativeInfo(ad));
                    }

                    @Override
                    public void onVideoPlayError(int code, int extra) {
                        String errorMsg = "code=" + code + ",extra=" + extra;
                        Log.e("KS selfrender video play error: " + errorMsg);
                        Map<String, String> errInfo = new HashMap<>();
                        // The extra code is sent under err_msg: code 3 with extra 7 sends err_code
                        // "3" and err_msg "7".
                        errInfo.put("err_code", code + "");
                        errInfo.put("err_msg", extra + "");
                        AdReportUtil.sendEventWithAdInfo(context, channel, "VIDEO_ERROR", errInfo, AdReportUtil.buildKsNativeInfo(ad));
                    }
                });
                break;
            case 2:
            case 3:
                // Material types 2 and 3 are image ads. Each image's URL is added in list order
                // and blank URLs are skipped.
                result.selfRenderAdMediaType = NATIVE_AD_MEDIA_TYPE_IMAGE;
                List<KsImage> images = ad.getImageList();
                if (images != null && !images.isEmpty()) {
                    for (int i = 0; i < images.size(); i++) {
                        String imgUrl = images.get(i).getImageUrl();
                        if (AdUtils.isNotBlank(imgUrl))
                            result.imageUrls.add(imgUrl);
                    }
                }
                break;
            default:
                return null;
        }
        return result;
    }

    static NativeAdsResponse fromSougou(Context context, SGFeedAd feedAd, AdRequestInfo.DspAd channel, String slotId) {
        // Wraps a Sogou feed ad as a template ad, or returns null for null input. Its view comes
        // from the SDK in getExpressAdView.
        if (feedAd == null)
            return null;
        final NativeAdsResponse result = new NativeAdsResponse();
        result.context = context;
        result.sougouFeedAd = feedAd;
        result.adSource = AdSource.SOUGOU;
        result.currentChannel = channel;
        result.slotId = slotId;

        result.expressAd = true;
        return result;
    }

    static NativeAdsResponse fromFenvezoVideo(Context context, NativeVideoResponse data, AdRequestInfo.DspAd channel, String slotId) {
        // Builds a self-render ad from the in-house response, or returns null for null data.
        // native_type 0 is text; 1, 2 and 3 are images with large, small and group style; 4 is
        // video; 5 is an image with no style; any other value rejects the ad.
        if (data == null)
            return null;
        NativeAdsResponse result = new NativeAdsResponse();
        result.fenvezoVideoResponse = data;
        result.adSource = AdSource.FENVEZO;
        result.currentChannel = channel;
        result.context = context;
        result.slotId = slotId;

        result.expressAd = false;

        result.desc = data.getDesc();
        result.logoUrl = data.getLogo_url();
        result.title = data.getTitle();

        // App ads are marked as download and all others as landing page.
        result.interactionType = data.isAppAd() ? AdConfig.NATIVE_INTERACTION_TYPE_DOWNLOAD : AdConfig.NATIVE_INTERACTION_TYPE_LANDINGPAGE;
        switch (data.getNative_type()) {
            case 0:
                result.selfRenderAdMediaType = NATIVE_AD_MEDIA_TYPE_TEXT;
                break;
            case 1:
                result.selfRenderAdMediaType = NATIVE_AD_MEDIA_TYPE_IMAGE;
                result.selfRenderAdStyle = NATIVE_AD_STYLE_LARGE_IMAGE;
                break;
            case 2:
                result.selfRenderAdMediaType = NATIVE_AD_MEDIA_TYPE_IMAGE;
                result.selfRenderAdStyle = NATIVE_AD_STYLE_SMALL_IMAGE;
                break;
            case 3:
                result.selfRenderAdMediaType = NATIVE_AD_MEDIA_TYPE_IMAGE;
                result.selfRenderAdStyle = NATIVE_AD_STYLE_GROUP_IMAGE;
                break;
            case 4:
                result.selfRenderAdMediaType = NATIVE_AD_MEDIA_TYPE_VIDEO;
                break;
            case 5:
                result.selfRenderAdMediaType = NATIVE_AD_MEDIA_TYPE_IMAGE;
                break;
            default:
                return null;
        }
        // Only image types collect URLs. A non-empty JSON array is used first, with blank entries
        // skipped, and img_url is then ignored. A two-entry array with a blank second entry gives
        // one URL. img_url is used only when the array is null or empty.
        if (result.selfRenderAdMediaType == NATIVE_AD_MEDIA_TYPE_IMAGE) {
            JSONArray imgUrls = data.getImgUrls();
            if (imgUrls != null && imgUrls.length() > 0) {
                for (int i = 0; i < imgUrls.length(); i++) {
                    String imgUrl = imgUrls.optString(i);
                    if (AdUtils.isNotBlank(imgUrl))
                        result.imageUrls.add(imgUrl);
                }
            } else if (AdUtils.isNotBlank(data.getImg_url())) {
                result.imageUrls.add(data.getImg_url());
            }
        }
        return result;
    }

    static NativeAdsResponse fromBaidu(Context context, NativeResponse data, AdRequestInfo.DspAd channel, String slotId) {
        // Builds a Baidu ad of either kind, or returns null for null data. channel.isStyle()
        // decides whether it is a template. Only the non-style path reads text fields and the
        // material type, so a style ad comes back with media type UNKNOWN and no image URLs.
        if (data == null)
            return null;
        NativeAdsResponse result = new NativeAdsResponse();
        result.baiduResponse = data;
        result.adSource = AdSource.BAIDU;
        result.currentChannel = channel;
        result.context = context;
        result.slotId = slotId;

        result.expressAd = channel.isStyle();
        // Interaction comes from isDownloadApp for both kinds, so a style ad still carries
        // download or landing page.
        result.interactionType = data.isDownloadApp() ? AdConfig.NATIVE_INTERACTION_TYPE_DOWNLOAD : AdConfig.NATIVE_INTERACTION_TYPE_LANDINGPAGE;
        if (!channel.isStyle()) {
            result.title = data.getTitle();
            result.desc = data.getDesc();
            result.logoUrl = data.getIconUrl();
            result.baiduLogoUrl = data.getBaiduLogoUrl();

            result.brandName = data.getBrandName();

            String materialType = data.getAdMaterialType();
            // HTML material is rejected before the switch, so the HTML case inside the switch is
            // reached only through the same check.
            if (NativeResponse.MaterialType.HTML == NativeResponse.MaterialType.parse(materialType)) {
                //百度HTML类型不处理
                return null;
            }
            switch (NativeResponse.MaterialType.parse(materialType)) {
                case NORMAL:
                    // NORMAL material adds the main image first and then each multi-picture URL.
                    // One main image plus two extra pictures gives three entries, in that order,
                    // with blanks skipped.
                    result.selfRenderAdMediaType = NATIVE_AD_MEDIA_TYPE_IMAGE;
                    String imgUrl = data.getImageUrl();
                    if (AdUtils.isNotBlank(imgUrl))
                        result.imageUrls.add(imgUrl);
                    List<String> multiImgs = data.getMultiPicUrls();
                    if (multiImgs != null) {
                        for (String img : multiImgs) {
                            if (AdUtils.isNotBlank(img))
                                result.imageUrls.add(img);
                        }
                    }
                    break;
                case VIDEO:
                    // Video material keeps no image URLs.
                    result.selfRenderAdMediaType = NATIVE_AD_MEDIA_TYPE_VIDEO;
                    break;
                case HTML:
                default:
                    return null;
            }
        }
        return result;
    }

    static NativeAdsResponse fromHuawei(Context context, com.huawei.hms.ads.nativead.NativeAd ad, AdRequestInfo.DspAd channel, String slotId) {
        // Wraps a Huawei native ad as a template ad, or returns null for null input. Its view is
        // inflated from layout resources in getExpressAdView.
        if (ad == null)
            return null;
        final NativeAdsResponse result = new NativeAdsResponse();
        result.huaweiAd = ad;
        result.adSource = AdSource.HUAWEI;
        result.currentChannel = channel;
        result.context = context;
        result.slotId = slotId;
        result.expressAd = true;
        return result;
    }

    static NativeAdsResponse fromJdFeed(Context context, FeedAd ad, View adView, AdRequestInfo.DspAd channel, String slotId) {
        // Wraps a JD feed ad together with its view as a template ad. Both must be non-null or
        // null is returned.
        if (ad == null || adView == null)
            return null;
        final NativeAdsResponse result = new NativeAdsResponse();
        result.jdFeedAd = ad;
        result.jdView = adView;
        result.adSource = AdSource.JD;
        result.currentChannel = channel;
        result.context = context;
        result.slotId = slotId;
        result.expressAd = true;
        return result;
    }

    //获取实体接口
    public boolean isExpressAd() {
        return expressAd;
    }

    public AdSource getAdSource() {
        return adSource;
    }

    public AdRequestInfo.DspAd getCurrentChannel() {
        return currentChannel;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public List<String> getImageUrls() {
        // Returns the stored list itself, so changes made by the caller show up in this object.
        return imageUrls;
    }

    public String getDesc() {
        return desc;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getTitle() {
        return title;
    }

    /**
     * 获取交互类型：0:无 1:浏览 2:下载 3:拨号
     */
    public int getInteractionType() {
        return interactionType;
    }

    /**
     * 获取渲染类型，可参考常量NATIVE_AD_MEDIA_TYPE_*
     */
    public int getSelfRenderAdMediaType() {
        return selfRenderAdMediaType;
    }

    /**
     * NATIVE_AD_STYLE_*
     * 自渲染类型 0:无 1:大图 2：小图 3：组图
     */
    public int getSelfRenderAdStyle() {
        return selfRenderAdStyle;
    }

    /**
     * 开发者需要将用户点击关闭按钮事件通知SDK
     */
    public void onCloseBtnClicked() {
        // Self-rendered ads report the close here; template ads and instances with no channel
        // return without reporting. Baidu and Huawei templates report from the close button added
        // in getExpressAdView instead.
        if (null == currentChannel || isExpressAd())
            return;
        currentChannel.reportClose(context, null);
    }

    /**
     * 获取广告icon，在外部自行展示，SDK不会管理icon的显示
     */
    public ImageView getAdIcon(Context context) {
        // Builds an ImageView from the bundled icon asset. Each side is the bitmap's pixel size
        // divided by 1.5 and passed to AdUtils.dpToPx as dp, so a 60x30 bitmap is sized as 40x20
        // dp. The asset is decoded again for each of the three calls.
        ImageView v = new ImageView(context);
        v.setImageBitmap(loadAdIconBitmap());
        int width = AdUtils.dpToPx(context, (float) (loadAdIconBitmap().getWidth()/1.5));
        int height =  AdUtils.dpToPx(context, (float) (loadAdIconBitmap().getHeight()/1.5));
        v.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return v;
    }

    private static Bitmap loadAdIconBitmap() {
        // Reads /assets/adicon.png as a classpath resource next to this class, not through the
        // Android AssetManager. An IOException is only printed, and the bitmap is returned as
        // decoded, which is null if decoding fails.
        Bitmap bitmap = null;
        String resName = "/assets/adicon.png";
        try {
            InputStream inputStream = NativeAdsResponse.class.getResourceAsStream(resName);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public float getAppScore() {
        return appScore;
    }

    public String getDownloadCountsDes() {
        return downloadCountsDes;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * 如果是模板渲染请求，获取渲染完成的View
     */
    public View getExpressAdView() {
        // Returns null for self-rendered ads. Otherwise it tests each source's object in a fixed
        // order, TouTiao, GDT, Kuaishou, Sogou, Baidu, Huawei, JD, and returns the first match, or
        // null if none is set. The Baidu and Huawei views are built anew on each call, each with
        // its own close button, so callers should keep the returned view instead of calling again.
        if (!isExpressAd())
            return null;
        if (null != touTiaoExpressAd)
            return touTiaoExpressAd.getExpressAdView();
        if (null != gdtExpressView)
            return gdtExpressView;
        if (null != ksFeedAd)
            return ksFeedAd.getFeedView(context);
        if (null != sougouFeedAd)
            return sougouFeedAd.getSGFeedView();
        if (null != baiduResponse) {
            FeedNativeView baiduFeedView = new FeedNativeView(context);
            if (baiduFeedView.getParent() != null) {
                ((ViewGroup) baiduFeedView.getParent()).removeView(baiduFeedView);
            }
            // setAdData needs the response to be an XAdNativeResponse; any other NativeResponse
            // fails this cast.
            baiduFeedView.setAdData((XAdNativeResponse) baiduResponse);
            // The close button is 21 dp square, pinned top-right with 10 dp top and right margins.
            // At density 3 that is 63 px with 30 px margins, truncated by the int casts.
            float density = AdUtils.getDisplayMetrics2(context).density;
            ImageView mCloseBtn = new ImageView(context);
            mCloseBtn.bringToFront();
            Bitmap cpClose = AdUtils.loadResourceBitmap("cp_close.png");
            mCloseBtn.setImageBitmap(cpClose);
            RelativeLayout.LayoutParams mParams1 = new RelativeLayout.LayoutParams((int) (21 * density), (int) (21 * density));
            mParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mParams1.setMargins(0, (int) (10 * density), (int) (10 * density), 0);
            baiduFeedView.addView(mCloseBtn, mParams1);
            mCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the close with Baidu ad info, then notifies the host with an empty
                    // reason.
                    currentChannel.reportClose(context,AdReportUtil.buildNativeResponseInfo(baiduResponse) );
                    getActionListener().onAdClose("");
                }
            });
            return baiduFeedView;
        }
        if (null != huaweiAd) {
            // inflateHuaweiNativeView returns null when a layout or id is missing. In that case no
            // close button is added and null is returned.
            RelativeLayout rl = inflateHuaweiNativeView();
            if (null != rl) {
                float density = AdUtils.getDisplayMetrics2(context).density;
                ImageView mCloseBtn = new ImageView(context);
                mCloseBtn.bringToFront();
                Bitmap cpClose = AdUtils.loadResourceBitmap("cp_close.png");
                mCloseBtn.setImageBitmap(cpClose);
                RelativeLayout.LayoutParams mParams1 = new RelativeLayout.LayoutParams((int) (21 * density), (int) (21 * density));
                mParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                mParams1.setMargins(0, (int) (10 * density), (int) (10 * density), 0);
                rl.addView(mCloseBtn, mParams1);
                mCloseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same close handling as Baidu, but the report carries the Huawei ad info.
                        currentChannel.reportClose(context,AdReportUtil.buildHuaweiNativeInfo(huaweiAd) );
                        getActionListener().onAdClose("");
                    }
                });
            }

            return rl;
        }
        if (null != jdView)
            return jdView;
        return null;
    }

    /**
     * 如果是自渲染请求，如果有视频素材应该调用该方法获取视频控件
     */
    public View getVideoView() {
        // Tests TouTiao feed, GDT unified and Kuaishou native in that order. The GDT result is the
        // MediaView made only for pattern 2, so GDT image ads give null. The TouTiao view is
        // returned for any image mode, and Kuaishou builds its video view with the stored play
        // config on each call.
        if (null != touTiaoFeedAd)
            return touTiaoFeedAd.getAdView();
        if (null != gdtUnifiedData) {
            return gdtMediaView;
        }
        if (null != ksNativeAd)
            return ksNativeAd.getVideoView(context, ksVideoConfig);
        return null;
    }

    /**
     * 渲染超时时间
     */
    private static long renderTimeoutMs = 5000;

    //渲染完成标识符
    boolean renderDone = false;
    /**
     * Created on the main looper the first time startRenderTimeout, render or onDestroy needs it.
     * Because it is shared, onDestroy's removeCallbacksAndMessages also drops a pending render
     * timeout or delayed render success.
     */
    Handler handler;

    /**
     * 设置渲染超时时间renderTimeoutMs
     *
     * @param timeout 毫秒
     */
    public static void setExpressRenderTimeOut(long timeout) {
        // The field is static, so the new value applies to timeouts started afterwards by every
        // instance, not just one.
        renderTimeoutMs = timeout;
    }

    void setRenderDone(boolean done) {
        // Lets other classes in the package mark rendering finished, which makes a pending timeout
        // do nothing.
        renderDone = done;
    }

    private void startRenderTimeout() {
        // After renderTimeoutMs on the main thread, fires onExpressRenderTimeout unless a render
        // callback has set renderDone or the ad is self-rendered. renderDone is not reset when the
        // timer starts, so after one successful render a later call to render() cannot time out.
        if (null == handler)
            handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (renderDone || !isExpressAd())
                    return;
                getActionListener().onExpressRenderTimeout();
            }
        }, renderTimeoutMs);
    }

    /**
     * 绑定方法，展示原生广告需要先调用该方法
     */
    public void registerNativeClickableView(ViewGroup toBoundClickAdContainer) {
        // First the source-specific binding runs. Then the Baidu and FENVEZO click handlers are
        // added on the container, replacing any click listener already set on it.
        if (AdSource.FENVEZO == adSource) {
            bindFenvezoClickable(toBoundClickAdContainer);
        } else if (AdSource.GDT == adSource) {
            bindGdtClickable(toBoundClickAdContainer);
        } else if (AdSource.TOUTIAO == adSource) {
            bindTouTiaoClickable(toBoundClickAdContainer);
        } else if (AdSource.KUAISHOU == adSource) {
            bindKuaishouClickable(toBoundClickAdContainer);
        } else if (AdSource.SOUGOU == adSource) {
            bindSougouClickable(toBoundClickAdContainer);
        } else if (AdSource.BAIDU == adSource) {
            bindBaiduClickable(toBoundClickAdContainer);
        } else if (AdSource.JD == adSource) {
            // Sources without a branch here, such as HUAWEI, have no binding step in this chain.
            bindJdClickable(toBoundClickAdContainer);
        }
        // Clicks on the container are forwarded to the Baidu response together with the view that
        // was tapped.
        if (null != baiduResponse) {
            toBoundClickAdContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (null != baiduResponse)
                        baiduResponse.handleClick(v);
                }
            });
        }
        // FENVEZO ads are reported as shown as soon as the container is registered, not on a
        // visibility callback. The adShown flag keeps this to one show report per instance.
        if (null != fenvezoVideoResponse) {
            if (!adShown) {
                adShown = true;
                getCurrentChannel().reportShow(context, null);
                getActionListener().onAdShow();
            }
            toBoundClickAdContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (null != fenvezoVideoResponse) {
                        // setAdClick returns an app-info string that is passed on to onAdClick.
                        // The click report is sent on every tap, unlike the show report.
                        String appinfo = fenvezoVideoResponse.setAdClick(context, v);
                        getCurrentChannel().reportClick(context, null);
                        getActionListener().onAdClick(appinfo);
                    }
                }
            });
        }
    }


    private void bindFenvezoClickable(ViewGroup toBoundClickAdContainer) {
        // Hands the container to the in-house response for its impression handling; nothing
        // happens if this is not a FENVEZO ad.
        if (null != fenvezoVideoResponse) {
            fenvezoVideoResponse.setAdImpression(toBoundClickAdContainer);
        }
    }

    private void bindGdtClickable(ViewGroup toBoundClickAdContainer) {
        // Installs the event listener first, so exposure, click, error and status callbacks feed
        // reports, and then pushes the current download state once. Views are bound only when the
        // container is a NativeSelfRenderAdContainer with at least one child. That child is
        // wrapped in a GDT NativeAdContainer unless it already is one, and every child of the
        // wrapper is made clickable.
        if (null == gdtUnifiedData)
            return;
        gdtUnifiedData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                Log.d("GDT NativeSelfRender onADExposed");
                if (!adShown) {
                    adShown = true;
                    currentChannel.reportShow(context, AdReportUtil.buildNativeUnifiedInfo(gdtUnifiedData));
                    getActionListener().onAdShow();
                }
            }

            @Override
            public void onADClicked() {
                Log.d("GDT NativeSelfRender onADClicked");
                currentChannel.reportClick(context, AdReportUtil.buildNativeUnifiedInfo(gdtUnifiedData));
                getActionListener().onAdClick("");
            }

            @Override
            public void onADError(AdError adError) {
                String errorMsg = "GDT NativeSelfRender onADError: " + adError.getErrorCode() + ", " + adError.getErrorMsg();
                Log.d(errorMsg);
                // The host gets onError before the AD_ERROR event goes out with err_code and
                // err_msg.
                getActionListener().onError(errorMsg);
                Map<String, String> errInfo = null;
                if (adError != null) {
                    errInfo = new HashMap<>();
                    errInfo.put("err_code", adError.getErrorCode() + "");
                    errInfo.put("err_msg", adError.getErrorMsg());
                }
                AdReportUtil.sendEventWithAdInfo(context, currentChannel, "AD_ERROR", errInfo, AdReportUtil.buildNativeUnifiedInfo(gdtUnifiedData));
            }

            @Override
            public void onADStatusChanged() {
                // Each status change from the SDK runs the same download-state mapping as the call
                // below.
                handleGdtDownloadState(gdtUnifiedData);
            }
        });
        // Runs once right away so the host sees the current download status at bind time, not only
        // after the next change.
        handleGdtDownloadState(gdtUnifiedData);

        if (toBoundClickAdContainer instanceof NativeSelfRenderAdContainer) {
            NativeSelfRenderAdContainer container = (NativeSelfRenderAdContainer) toBoundClickAdContainer;
            View firstChild = container.getChildAt(0);
            if (null == firstChild) {
                return;
            }
            NativeAdContainer nativeAdContainer;
            if (firstChild instanceof NativeAdContainer) {
                nativeAdContainer = (NativeAdContainer) firstChild;
            } else {
                // The child's current layout params are reused inside the wrapper, which requires
                // them to be FrameLayout params. Without params it gets match_parent width and
                // wrap_content height. The wrapper is then appended to the container in place of
                // the child.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) firstChild.getLayoutParams();
                if (null == layoutParams)
                    layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                nativeAdContainer = new NativeAdContainer(context);
                container.removeView(firstChild);
                nativeAdContainer.addView(firstChild, layoutParams);
                container.addView(nativeAdContainer);
            }
            List<View> clickableViews = new ArrayList<>();
            for (int i = 0; i < nativeAdContainer.getChildCount(); i++) {
                clickableViews.add(nativeAdContainer.getChildAt(i));
            }
            FrameLayout.LayoutParams mediaParam;
            mediaParam = new FrameLayout.LayoutParams(0, 0);

            // Binds with 0x0 media params. The clickable list holds the wrapper's children as they
            // were just before this call.
            gdtUnifiedData.bindAdToView(context, nativeAdContainer, mediaParam, clickableViews);
            //如果为视频广告则绑定视频播放控制
            if (2 != gdtUnifiedData.getAdPatternType())
                return;
            // Only pattern 2 reaches this point, and it is also the only pattern with a
            // gdtMediaView. Each video stage is reported as its own event with the unified ad
            // info.
            gdtUnifiedData.bindMediaView(gdtMediaView, videoOption, new NativeADMediaListener() {
                @Override
                public void onVideoInit() {
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_INIT", null, AdReportUtil.buildNativeUnifiedInfo(gdtUnifiedData));
                }

                @Override
                public void onVideoLoading() {
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_LOADING", null, AdReportUtil.buildNativeUnifiedInfo(gdtUnifiedData));
                }

                @Override
                public void onVideoReady() {
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_READY", null, AdReportUtil.buildNativeUnifiedInfo(gdtUnifiedData));
                }

                @Override
                public void onVideoLoaded(int duration) {
                    Map<String, String> eventInfo = new HashMap<>();
                    eventInfo.put("duration", String.valueOf(duration));
                    eventInfo.put("success", AdConstants.RESULT_SUCCESS);
                    // The load result carries the duration from the SDK as a string along with a
                    // success flag.
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_LOAD_RESULT", eventInfo, AdReportUtil.buildNativeUnifiedInfo(gdtUnifiedData));
                }

                @Override
                public void onVideoStart() {
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_START", null, AdReportUtil.buildNativeUnifiedInfo(gdtUnifiedData));
                }

                @Override
                public void onVideoPause() {
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_PAUSE", null, AdReportUtil.buildNativeUnifiedInfo(gdtUnifiedData));
                }

                @Override
                public void onVideoResume() {
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_RESUME", null, AdReportUtil.buildNativeUnifiedInfo(gdtUnifiedData));
                }

                @Override
                public void onVideoCompleted() {
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_COMPLETE", null, AdReportUtil.buildNativeUnifiedInfo(gdtUnifiedData));
                }

                @Override
                public void onVideoError(AdError adError) {
                    // errorMsg falls back to "unknown error" for logging, and errInfo stays null
                    // when there is no AdError.
                    String errorMsg = "unknown error";
                    if (adError != null) {
                        errorMsg = adError.getErrorCode() + "|" + adError.getErrorMsg();
                    }
                    Log.d("GDT NativeSelfRender onVideoError: " + errorMsg);
                    Map<String, String> errInfo = null;
                    if (adError != null) {
                        errInfo = new HashMap<>();
                        errInfo.put("err_code", adError.getErrorCode() + "");
                        errInfo.put("err_msg", adError.getErrorMsg());
                    }
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_ERROR", errInfo, AdReportUtil.buildNativeUnifiedInfo(gdtUnifiedData));
                }

                @Override
                public void onVideoStop() {
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_STOP", null, AdReportUtil.buildNativeUnifiedInfo(gdtUnifiedData));
                }

                @Override
                public void onVideoClicked() {
                }
            });
        }
    }

    private void bindTouTiaoClickable(ViewGroup toBoundClickAdContainer) {
        // The container is passed as both the clickable and the creative view list. Only
        // onAdCreativeClick reports the click and notifies the host; onAdClicked just logs. Show
        // follows the shared adShown rule. The download listener is attached after registration.
        if (null == touTiaoFeedAd)
            return;
        List<View> views = new ArrayList<>();
        views.add(toBoundClickAdContainer);
        //广告可创作区域
        touTiaoFeedAd.registerViewForInteraction(toBoundClickAdContainer, views, views, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                Log.d("TT NativeAd onAdClick");
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                Log.d("TT NativeAd onAdCreativeClick");
                currentChannel.reportClick(context, AdReportUtil.buildTtFeedInfo(touTiaoFeedAd));
                getActionListener().onAdClick("");
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                Log.d("TT NativeAd onAdShow");
                if (!adShown) {
                    adShown = true;
                    currentChannel.reportShow(context, AdReportUtil.buildTtFeedInfo(touTiaoFeedAd));
                    getActionListener().onAdShow();
                }
            }
        });
        bindTouTiaoFeedDownload();
    }

    private void bindKuaishouClickable(ViewGroup toBoundClickAdContainer) {
        // Feed ads only get interaction callbacks, and their dislike goes through closeWithReason
        // with an empty reason. Native ads register the container for clicks and then attach the
        // download listener, which only takes effect for download-type ads.
        if (null != ksFeedAd) {
            ksFeedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                @Override
                public void onAdClicked() {
                    Log.i("mKsResponse onAdClicked");
                    currentChannel.reportClick(context, AdReportUtil.buildKsFeedInfo(ksFeedAd));
                    getActionListener().onAdClick("");
                }

                @Override
                public void onAdShow() {
                    Log.i("mKsResponse onAdShow");
                    if (!adShown) {
                        adShown = true;
                        currentChannel.reportShow(context, AdReportUtil.buildKsFeedInfo(ksFeedAd));
                        getActionListener().onAdShow();
                    }
                }

                @Override
                public void onDislikeClicked() {
                    closeWithReason(AdReportUtil.buildKsFeedInfo(ksFeedAd), "");
                }
            });
        } else if (null != ksNativeAd) {
            ArrayList<View> clickableViews = new ArrayList<>();
            // Only the container itself is clickable, not its children.
            clickableViews.add(toBoundClickAdContainer);
            ksNativeAd.registerViewForInteraction(toBoundClickAdContainer, clickableViews, new KsNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, KsNativeAd ad) {
                    Log.i("mKsSelfRenderResponse onAdClicked");
                    currentChannel.reportClick(context, AdReportUtil.buildKsNativeInfo(ksNativeAd));
                    getActionListener().onAdClick("");
                }

                @Override
                public void onAdShow(KsNativeAd ad) {
                    Log.i("mKsSelfRenderResponse onAdShow");
                    if (!adShown) {
                        adShown = true;
                        currentChannel.reportShow(context, AdReportUtil.buildKsNativeInfo(ksNativeAd));
                        getActionListener().onAdShow();
                    }
                }
            });
            bindKuaishouDownload();
        }
    }

    private void bindSougouClickable(ViewGroup toBoundClickAdContainer) {
        // Sogou reports go out with null ad info. This SDK's close callback reports a plain close
        // and notifies the host with an empty reason.
        if (null != sougouFeedAd) {
            sougouFeedAd.setSGFeedInteractionListener(new SGFeedAd.AdInteractionListener() {
                @Override
                public void onAdShow() {
                    Log.i("SG NativeExpressAd onAdShow");
                    if (!adShown) {
                        adShown = true;
                        currentChannel.reportShow(context, null);
                        getActionListener().onAdShow();
                    }
                }

                @Override
                public void onAdClose() {
                    Log.i("SG NativeExpressAd onAdClose");
                    currentChannel.reportClose(context, null);
                    getActionListener().onAdClose("");
                }

                @Override
                public void onAdClick() {
                    Log.i("SG NativeExpressAd onAdClick");
                    currentChannel.reportClick(context, null);
                    getActionListener().onAdClick("");
                }

                @Override
                public void onAdClickDownLoad() {
                    Log.i("SG NativeExpressAd onAdClickDownLoad");
                }

                @Override
                public void onAdError(SGAdError e) {
                    Log.i("SG NativeExpressAd onAdError");
                    getActionListener().onError("SG NativeExpressAd onAdError: " + e.getErrorCode() + e.getErrorMessage());
                    Map<String, String> errInfo = null;
                    // errInfo stays null when no error object is given, and the AD_ERROR event is
                    // then sent without it.
                    if (e != null) {
                        errInfo = new HashMap<>();
                        errInfo.put("err_code", e.getErrorCode() + "");
                        errInfo.put("err_msg", e.getErrorMessage());
                    }
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "AD_ERROR", errInfo, null);
                }
            });
        }
    }

    private void bindBaiduClickable(ViewGroup toBoundClickAdContainer) {
        // Registers the container with Baidu, reports click and exposure, and refreshes the
        // download state whenever Baidu reports a status change. It also refreshes once right
        // after registering.
        if (null == baiduResponse)
            return;
        baiduResponse.registerViewForInteraction(toBoundClickAdContainer, new NativeResponse.AdInteractionListener() {
            @Override
            public void onAdClick() {
                Log.i("BaiduSDK NativeAd onAdClick");
                currentChannel.reportClick(context, AdReportUtil.buildNativeResponseInfo(baiduResponse));
                getActionListener().onAdClick("");
            }

            @Override
            public void onADExposed() {
                Log.i("BaiduSDK NativeAd onADExposed");
                if (!adShown) {
                    adShown = true;
                    currentChannel.reportShow(context, AdReportUtil.buildNativeResponseInfo(baiduResponse));
                    getActionListener().onAdShow();
                }
            }

            @Override
            public void onADStatusChanged() {
                updateBaiduDownloadState();
            }
        });
        updateBaiduDownloadState();
    }

    private void bindJdClickable(ViewGroup toBoundClickAdContainer) {
        // Every direct child of the container at this moment becomes clickable, and the creative
        // list is empty. The context is cast to Activity, so JD self-render ads need an Activity
        // context.
        if (null == jdNativeAd || null == toBoundClickAdContainer)
            return;
        List<View> clickableViews = new ArrayList<>();
        for (int i = 0; i < toBoundClickAdContainer.getChildCount(); i++) {
            clickableViews.add(toBoundClickAdContainer.getChildAt(i));
        }

        jdNativeAd.registerNativeView((Activity) context, toBoundClickAdContainer, clickableViews, new ArrayList<View>(), new JadNativeAdInteractionListener() {
            @Override
            public void nativeAdDidClick(JadNativeAd jadNativeAd, View view) {
                Log.i("JD Native SelfRender Ad onAdClick");
                currentChannel.reportClick(context, AdReportUtil.buildJadInfo(jdMaterial));
                getActionListener().onAdClick("");
            }

            @Override
            public void nativeAdDidClose(JadNativeAd jadNativeAd, View view) {
                Log.i("JD Native SelfRender Ad onAdClose");
                // JD's own close callback reports a close with material info and notifies the host
                // with an empty reason.
                currentChannel.reportClose(context, AdReportUtil.buildJadInfo(jdMaterial));
                getActionListener().onAdClose("");
            }

            @Override
            public void nativeAdBecomeVisible(JadNativeAd jadNativeAd) {
                Log.i("JD Native SelfRender Ad onAdShow");
                if (!adShown) {
                    adShown = true;
                    currentChannel.reportShow(context, AdReportUtil.buildJadInfo(jdMaterial));
                    getActionListener().onAdShow();
                }
            }
        });
    }


    /**
     * 渲染模板广告
     */
    public void render() {
        // Starts rendering for template ads and arms the timeout at the end of every branch.
        // TouTiao starts render() and then sets an interaction listener. GDT gets a media listener
        // for pattern 2 before render(). Any other source has nothing to render, so success with a
        // null view and sizes of -1 is posted 200 ms later on the main thread, well before the
        // default 5000 ms timeout.
        if (null != touTiaoExpressAd) {
            touTiaoExpressAd.render();
            // This listener is set after render() has started. Unlike the one attached by
            // bindTouTiaoExpressListener at creation, it sends no AD_RENDER_RESULT events.
            touTiaoExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    Log.i("mTTExpressResponse onAdClicked");
                    // Clicks while the dislike dialog is open are logged, but neither reported nor
                    // passed to the host.
                    if (!isDislikeDialogShowing()) {
                        currentChannel.reportClick(context, AdReportUtil.buildTtExpressInfo(touTiaoExpressAd));
                        getActionListener().onAdClick("");
                    } else {
                        Log.w("Dislike对话框正在展示中...");
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                    Log.i("mTTExpressResponse onAdShow");
                    if (!adShown) {
                        adShown = true;
                        currentChannel.reportShow(context, AdReportUtil.buildTtExpressInfo(touTiaoExpressAd));
                        getActionListener().onAdShow();
                    }
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    Log.i("mTTExpressResponse onRenderFail: " + code + msg);
                    // renderDone is set before the host is told, so the pending timeout does
                    // nothing once a render callback has run.
                    renderDone = true;
                    getActionListener().onExpressRenderFail("code: " + code + " msg: " + msg);
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    Log.i("mTTExpressResponse onRenderSuccess--w: " + width + " h: " + height);
                    renderDone = true;
                    getActionListener().onExpressRenderSuccess(view, width, height);
                }
            });
        } else if (null != gdtExpressView) {
            // Only pattern 2 gets video listeners. Each event reads the ad data from the view
            // again to build its report info.
            if (gdtExpressView.getBoundData().getAdPatternType() == 2) {
                gdtExpressView.setMediaListener(new NativeExpressMediaListener() {
                    @Override
                    public void onVideoCached(NativeExpressADView adView) {
                        Map<String, String> eventInfo = new HashMap<>();
                        eventInfo.put("success", AdConstants.RESULT_SUCCESS);
                        AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_LOAD_RESULT", eventInfo, AdReportUtil.buildAdDataInfo(gdtExpressView.getBoundData()));
                    }

                    @Override
                    public void onVideoComplete(NativeExpressADView adView) {
                        AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_COMPLETE", null, AdReportUtil.buildAdDataInfo(gdtExpressView.getBoundData()));
                    }

                    @Override
                    public void onVideoError(NativeExpressADView adView, AdError adError) {
                        Map<String, String> errInfo = null;
                        if (adError != null) {
                            errInfo = new HashMap<>();
                            errInfo.put("err_code", adError.getErrorCode() + "");
                            errInfo.put("err_msg", adError.getErrorMsg());
                        }
                        AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_ERROR", errInfo, AdReportUtil.buildAdDataInfo(gdtExpressView.getBoundData()));

                    }

                    @Override
                    public void onVideoInit(NativeExpressADView adView) {
                        AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_INIT", null, AdReportUtil.buildAdDataInfo(gdtExpressView.getBoundData()));

                    }

                    @Override
                    public void onVideoLoading(NativeExpressADView adView) {
                        AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_LOADING", null, AdReportUtil.buildAdDataInfo(gdtExpressView.getBoundData()));
                    }

                    @Override
                    public void onVideoPageClose(NativeExpressADView adView) {
                        AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_PAGE_CLOSE", null, AdReportUtil.buildAdDataInfo(gdtExpressView.getBoundData()));

                    }

                    @Override
                    public void onVideoPageOpen(NativeExpressADView adView) {
                        AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_PAGE_OPEN", null, AdReportUtil.buildAdDataInfo(gdtExpressView.getBoundData()));
                    }

                    @Override
                    public void onVideoPause(NativeExpressADView adView) {
                        AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_PAUSE", null, AdReportUtil.buildAdDataInfo(gdtExpressView.getBoundData()));
                    }

                    @Override
                    public void onVideoReady(NativeExpressADView adView, long duration) {
                        Map<String, String> eventInfo = new HashMap<>();
                        eventInfo.put("duration", duration + "");
                        // The ready event carries the video duration as given by the SDK.
                        AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_READY", eventInfo, AdReportUtil.buildAdDataInfo(gdtExpressView.getBoundData()));
                    }

                    @Override
                    public void onVideoStart(NativeExpressADView adView) {
                        AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_START", null, AdReportUtil.buildAdDataInfo(gdtExpressView.getBoundData()));
                    }

                });
            }
            gdtExpressView.render();
        } else {
            // The handler is shared with the timeout and onDestroy, so this delayed success can be
            // cancelled by onDestroy.
            if (null == handler)
                handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // renderDone is set before the callback, so the timeout started just below
                    // finds rendering finished.
                    renderDone = true;
                    getActionListener().onExpressRenderSuccess(null, -1, -1);
                }
            }, 200);
        }
        startRenderTimeout();
    }

    /**
     * Host callbacks. Every call in this class goes through getActionListener(), so leaving the
     * listener unset is allowed. onAdClick gets FENVEZO app info or an empty string. onAdClose
     * gets the dislike reason or an empty string.
     */
    public interface NativeActionListener {
        void onAdClick(String appinfo);

        void onAdShow();

        void onError(String error);

        void onAdClose(String s);

        void onExpressRenderFail(String error);

        void onExpressRenderSuccess(View expressAdView, float w, float h);

        void onExpressRenderTimeout();
    }

    public void setNativeActionListener(NativeActionListener actionListener) {
        this.actionListener = actionListener;
    }

    NativeActionListener getActionListener() {
        // When no listener is set it returns a new no-op listener on each call. Callbacks fired
        // before setNativeActionListener are dropped, not queued.
        return null == actionListener ? new NativeActionListener() {
            @Override
            public void onAdClick(String ext) {

            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onAdClose(String s) {

            }

            @Override
            public void onExpressRenderFail(String error) {

            }

            @Override
            public void onExpressRenderSuccess(View expressAdView, float w, float h) {

            }

            @Override
            public void onExpressRenderTimeout() {

            }
        } : actionListener;
    }

    /**
     * 生命周期方法：onResume
     */
    public void onResume() {
        // Only GDT unified data needs a resume; other sources ignore this call.
        if (null != gdtUnifiedData)
            gdtUnifiedData.resume();
    }

    /**
     * 生命周期方法,SDK销毁
     */
    public void onDestroy() {
        // Releases every SDK object that is present. Sogou, Huawei and JD references are set to
        // null after destroy. The GDT express view is destroyed 200 ms later on the main thread,
        // and that same post then removes every pending callback on the shared handler, including
        // a render timeout or the delayed render success.
        if (null != gdtUnifiedData)
            gdtUnifiedData.destroy();
        if (null != dislikeDialog)
            dislikeDialog.dismiss();
        if (null != touTiaoExpressAd)
            touTiaoExpressAd.destroy();

        if (null != sougouFeedAd) {
            sougouFeedAd.destroy();
            sougouFeedAd = null;
        }
        if (null != huaweiAd) {
            huaweiAd.destroy();
            huaweiAd = null;
        }
        if (null != jdFeedAd) {
            jdFeedAd.destroy();
            jdFeedAd = null;
        }
        if (null != jdNativeAd) {
            jdNativeAd.destroy();
            jdNativeAd = null;
        }
        //广点通模板广告延时销毁
        if (null == handler)
            handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != gdtExpressView)
                    gdtExpressView.destroy();
                // Clears the render timeout and any other post still queued on this handler.
                handler.removeCallbacksAndMessages(null);
            }
        }, 200);
    }

    //以下是dislike功能相关 start
    //获取过滤词列表接口，可用于自定义dislikeDialog
    public List<FilterWord> getTTDislikeMenuItemList() {
        // Flattens the express ad's filter words into one list. Any other source gets an empty
        // list, so a DislikeDialog built for it has no items.
        if (null != touTiaoExpressAd)
            return FilterWordUtils.flattenWords(touTiaoExpressAd.getFilterWords());
        else
            return new ArrayList<>();
    }

    /**
     * 设置接入方自定义的AdroiDislikeDialog
     *
     * @param dialog 为null时使用DislikeDialog
     */
    public void setTTCustomDislikeDialog(FenvezoTTDislikeDialogAbstract dialog) {
        // Same as the two-argument form with the dialog not placed at the bottom.
        setTTCustomDislikeDialog(dialog, false);
    }

    /**
     * 设置接入方自定义的AdroiDislikeDialog
     *
     * @param dialog 为null时使用DislikeDialog
     * @param isBottom 是否居底显示,
     */
    public void setTTCustomDislikeDialog(FenvezoTTDislikeDialogAbstract dialog, boolean isBottom) {
        // Choosing a custom dialog turns off the SDK default. Any previous dialog is dismissed, a
        // null argument builds a DislikeDialog from the current filter words, and
        // refreshDislikeDialog then installs the dialog on the ad.
        defaultDislike = false;
        if (dislikeDialog != null)
            dislikeDialog.dismiss();
        if (null == dialog) {
            dislikeDialog = new DislikeDialog(context, getTTDislikeMenuItemList(), isBottom);
        } else
            dislikeDialog = dialog;
        refreshDislikeDialog();
    }

    /**
     * 设置SDK默认的dislikeDialog(原生对话框)
     */
    public void setTTDefaultDislikeDialog() {
        // The previous dialog is dismissed but the field keeps it, and refreshDislikeDialog gives
        // a non-null dialog precedence over the default callback.
        defaultDislike = true;
        if (dislikeDialog != null)
            dislikeDialog.dismiss();
        refreshDislikeDialog();
    }

    private void refreshDislikeDialog() {
        // Only TouTiao express ads support dislike. The SDK callback is used only when the default
        // was chosen, the context is an Activity and no dialog is stored. Otherwise a
        // DislikeDialog is created if none exists. Either way, the chosen reason ends in
        // closeWithReason with the express ad info.
        if (null == touTiaoExpressAd)
            return;
        boolean isDefaultDislike = defaultDislike && (context instanceof Activity);
        if (!isDefaultDislike && null == dislikeDialog) {
            //自定义dislike，但是没有指定dislikeDialog
            dislikeDialog = new DislikeDialog(context, getTTDislikeMenuItemList(), false);
        }
        if (null != dislikeDialog) {
            dislikeDialog.setReasonListener(new FenvezoTTDislikeDialogAbstract.DislikeReasonListener() {
                @Override
                public void onReasonSelected(String reason) {
                    closeWithReason(AdReportUtil.buildTtExpressInfo(touTiaoExpressAd), reason);
                }
            });
            touTiaoExpressAd.setDislikeDialog(dislikeDialog);
        } else if (isDefaultDislike) {
            touTiaoExpressAd.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String reason) {
                    closeWithReason(AdReportUtil.buildTtExpressInfo(touTiaoExpressAd), reason);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onRefuse() {
                }
            });
        }
    }

    void closeWithReason(JSONObject extra, String reason) {
        // Reports a dislike close with the given info and reason only when a channel exists, then
        // notifies the host with the reason in either case. The Kuaishou feed dislike passes an
        // empty reason.
        if (null != currentChannel)
            currentChannel.reportCloseDislike(context, extra, reason);
        getActionListener().onAdClose(reason);
    }

    /**
     * 过滤词对话框是否正在展示中
     */
    public boolean isDislikeDialogShowing() {
        // False when no dialog was ever set, as with every non-TouTiao source.
        if (null != dislikeDialog)
            return dislikeDialog.isShowing();
        return false;
    }

    //dislike功能相关 end

    //应用下载
    public void setAppDownloadListener(FenveZoAppDownloadListener fenvezoAppDownloadListener) {
        this.appDownloadListener = fenvezoAppDownloadListener;
    }

    public FenveZoAppDownloadListener getAppDownloadListener() {
        return this.appDownloadListener;
    }

    private void bindKuaishouDownload() {
        // Only Kuaishou native ads with interaction type 1, the code that fromKsNative maps to
        // download, get a download listener.
        if (null == ksNativeAd || ksNativeAd.getInteractionType() != 1) {
            return;
        }
        ksNativeAd.setDownloadListener(new KsAppDownloadListener() {
            @Override
            public void onIdle() {
                if (appDownloadListener != null) {
                    Log.i("ks download idle");
                    appDownloadListener.onIdle();
                }
            }

            @Override
            public void onProgressUpdate(int count) {
                // The first progress callback shows a toast with the app name and sends
                // APP_DOWNLOAD_START. Later callbacks only forward the count to the host.
                if (!downloadProgressReported) {
                    downloadProgressReported = true;
                    Toast.makeText(context, "开始下载 "+ksNativeAd.getAppName(), Toast.LENGTH_SHORT).show();
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "APP_DOWNLOAD_START", null, AdReportUtil.buildKsNativeInfo(ksNativeAd));
                }
                if (appDownloadListener != null) {
                    appDownloadListener.onProgressUpdate(count);
                }
            }

            @Override
            public void onDownloadStarted() {
            }

            @Override
            public void onDownloadFailed() {
                // A failure is reported once per change of state, but the host hears about every
                // failure callback.
                if (ksDownloadState != AdConstants.DOWNLOAD_STATE_FAILED) {
                    ksDownloadState = AdConstants.DOWNLOAD_STATE_FAILED;
                    Map<String, String> eventInfo = new HashMap<>();
                    eventInfo.put("success", AdConstants.RESULT_FAIL);
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "APP_DOWNLOAD_RESULT", eventInfo, AdReportUtil.buildKsNativeInfo(ksNativeAd));
                }
                if (appDownloadListener != null) {
                    Log.i("ks download failed");
                    appDownloadListener.onDownloadFailed();
                }
            }

            @Override
            public void onDownloadFinished() {
                if (ksDownloadState != AdConstants.DOWNLOAD_STATE_FINISHED) {
                    ksDownloadState = AdConstants.DOWNLOAD_STATE_FINISHED;
                    Map<String, String> eventInfo = new HashMap<>();
                    eventInfo.put("success", AdConstants.RESULT_SUCCESS);
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "APP_DOWNLOAD_RESULT", eventInfo, AdReportUtil.buildKsNativeInfo(ksNativeAd));
                }
                if (appDownloadListener != null) {
                    Log.i("ks download success");
                    appDownloadListener.onDownloadFinished();
                }
            }

            @Override
            public void onInstalled() {
                // An install is reported once, while the host is told on each install callback.
                if (ksDownloadState != AdConstants.DOWNLOAD_STATE_INSTALLED) {
                    ksDownloadState = AdConstants.DOWNLOAD_STATE_INSTALLED;
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "APP_INSTALL_SUCCESS", null, AdReportUtil.buildKsNativeInfo(ksNativeAd));
                }
                if (appDownloadListener != null) {
                    Log.i("ks download success");
                    appDownloadListener.onInstalled();
                }
            }
        });
    }

    private void handleGdtDownloadState(NativeUnifiedADData data) {
        // Ignores ads that are not app ads. Status 0, status 2 and any unlisted value are
        // forwarded as idle. A result, pause or install event goes out only when appDownloadState
        // differs, but the host is told on every call. Two status-8 calls therefore give one
        // APP_DOWNLOAD_RESULT report and two onDownloadFinished calls.
        if (!data.isAppAd())
            return;
        switch (data.getAppStatus()) {
            case 0: //当前无状态
            case 2:
                if (appDownloadListener != null) {
                    Log.i("gdt download idle");
                    appDownloadListener.onIdle();
                }
                break;
            case 1://安装
                if (isDownloadStateChanged(AdConstants.DOWNLOAD_STATE_INSTALLED)) {
                    appDownloadState = AdConstants.DOWNLOAD_STATE_INSTALLED;
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "APP_INSTALL_SUCCESS", null, AdReportUtil.buildNativeUnifiedInfo(data));
                }
                if (appDownloadListener != null) {
                    Log.i("gdt download installed");
                    appDownloadListener.onInstalled();
                }
                break;
            case 4://下载中
                // Downloading reads the progress from the SDK on each call. The start event goes
                // out once per instance through downloadProgressReported.
                if (!downloadProgressReported) {
                    downloadProgressReported = true;
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "APP_DOWNLOAD_START", null, AdReportUtil.buildNativeUnifiedInfo(data));
                }
                if (appDownloadListener != null) {
                    appDownloadListener.onProgressUpdate(data.getProgress());
                }
                break;

            case 8://下载成功
                if (isDownloadStateChanged(AdConstants.DOWNLOAD_STATE_FINISHED)) {
                    appDownloadState = AdConstants.DOWNLOAD_STATE_FINISHED;
                    Map<String, String> eventInfo = new HashMap<>();
                    eventInfo.put("success", AdConstants.RESULT_SUCCESS);
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "APP_DOWNLOAD_RESULT", eventInfo, AdReportUtil.buildNativeUnifiedInfo(data));
                }
                if (appDownloadListener != null) {
                    Log.i("gdt download success");
                    appDownloadListener.onDownloadFinished();
                }
                break;
            case 16://下载失败
                if (isDownloadStateChanged(AdConstants.DOWNLOAD_STATE_FAILED)) {
                    appDownloadState = AdConstants.DOWNLOAD_STATE_FAILED;
                    Map<String, String> eventInfo = new HashMap<>();
                    eventInfo.put("success", AdConstants.RESULT_FAIL);
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "APP_DOWNLOAD_RESULT", eventInfo, AdReportUtil.buildNativeUnifiedInfo(data));
                }
                if (appDownloadListener != null) {
                    Log.i("gdt download failed");
                    appDownloadListener.onDownloadFailed();
                }
                break;
            case 32://暂停
                if (isDownloadStateChanged(AdConstants.DOWNLOAD_STATE_PAUSED)) {
                    appDownloadState = AdConstants.DOWNLOAD_STATE_PAUSED;
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "APP_DOWNLOAD_PAUSE", null, AdReportUtil.buildNativeUnifiedInfo(data));
                }
                if (appDownloadListener != null) {
                    Log.i("gdt download pause");
                    appDownloadListener.onDownloadPaused();
                }
                break;
            default:
                if (appDownloadListener != null) {
                    Log.i("gdt download idle");
                    appDownloadListener.onIdle();
                }
                break;
        }
    }

    private boolean isDownloadStateChanged(int targetState) {
        // True when the state about to be reported differs from the last one reported through
        // appDownloadState.
        return appDownloadState != targetState;
    }

    private void updateBaiduDownloadState() {
        // Only Baidu app-download ads are handled. Status 0 to 100 is passed on as progress, and
        // 101 to 104 are success, pause, install and failure as marked below. Any other value is
        // idle. Reports go out for template and self-rendered ads alike, but the host listener is
        // called only for self-rendered ones. Status 45 on a template ad sends APP_DOWNLOAD_START
        // once and nothing to the host.
        if (null != baiduResponse && baiduResponse.isDownloadApp()) {
            boolean hasDownloadListener = !expressAd;
            int status = baiduResponse.getDownloadStatus();
            if (status >= 0 && status <= 100) {
                if (hasDownloadListener && appDownloadListener != null) {
                    Log.i("bd download progress: " + status);
                    appDownloadListener.onProgressUpdate(status);
                }
                if (!downloadProgressReported) {
                    downloadProgressReported = true;
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "APP_DOWNLOAD_START", null, AdReportUtil.buildNativeResponseInfo(baiduResponse));
                }
            } else if (status == 101) {
                //success
                if (appDownloadState != AdConstants.DOWNLOAD_STATE_FINISHED) {
                    appDownloadState = AdConstants.DOWNLOAD_STATE_FINISHED;
                    Map<String, String> eventInfo = new HashMap<>();
                    eventInfo.put("success", AdConstants.RESULT_SUCCESS);
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "APP_DOWNLOAD_RESULT", eventInfo, AdReportUtil.buildNativeResponseInfo(baiduResponse));
                }
                if (hasDownloadListener && appDownloadListener != null) {
                    Log.i("bd download success");
                    appDownloadListener.onDownloadFinished();
                }
            } else if (status == 102) {
                //暂停
                if (appDownloadState != AdConstants.DOWNLOAD_STATE_PAUSED) {
                    appDownloadState = AdConstants.DOWNLOAD_STATE_PAUSED;
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "APP_DOWNLOAD_PAUSE", null, AdReportUtil.buildNativeResponseInfo(baiduResponse));
                }
                if (hasDownloadListener && appDownloadListener != null) {
                    Log.i("bd download pause");
                    appDownloadListener.onDownloadPaused();
                }
            } else if (status == 103) {
                //安装
                if (appDownloadState != AdConstants.DOWNLOAD_STATE_INSTALLED) {
                    appDownloadState = AdConstants.DOWNLOAD_STATE_INSTALLED;
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "APP_INSTALL_SUCCESS", null, AdReportUtil.buildNativeResponseInfo(baiduResponse));
                }
                if (hasDownloadListener && appDownloadListener != null) {
                    Log.i("bd download installed");
                    appDownloadListener.onInstalled();
                }
            } else if (status == 104) {
                //fail
                if (appDownloadState != AdConstants.DOWNLOAD_STATE_FAILED) {
                    appDownloadState = AdConstants.DOWNLOAD_STATE_FAILED;
                    Map<String, String> eventInfo = new HashMap<>();
                    eventInfo.put("success", AdConstants.RESULT_FAIL);
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "APP_DOWNLOAD_RESULT", eventInfo, AdReportUtil.buildNativeResponseInfo(baiduResponse));
                }
                if (hasDownloadListener && appDownloadListener != null) {
                    Log.i("bd download failed");
                    appDownloadListener.onDownloadFailed();
                }
            } else {
                if (hasDownloadListener && appDownloadListener != null) {
                    Log.i("bd download idle");
                    appDownloadListener.onIdle();
                }
            }
        }
    }

    private void bindTouTiaoDownload() {
        // Express ads with the download interaction type get a listener that only sends reports;
        // none of its callbacks reach appDownloadListener. Each report fires only when
        // touTiaoDownloadState changes.
        if (null == touTiaoExpressAd) {
            return;
        }
        if (touTiaoExpressAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            touTiaoExpressAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                }

                @Override
                public void onDownloadActive(long totalBytes, long currentBytes, String fileName, String appName) {
                    if (touTiaoDownloadState != AdConstants.DOWNLOAD_STATE_ACTIVE) {
                        touTiaoDownloadState = AdConstants.DOWNLOAD_STATE_ACTIVE;
                        Map<String, String> eventInfo = new HashMap<>();
                        if (totalBytes > 0)
                            eventInfo.put("app_progress", String.valueOf((int) (100L * currentBytes / totalBytes)));
                        eventInfo.put("app_name", appName);
                        AdReportUtil.sendEventWithAdInfo(context, currentChannel, "APP_DOWNLOAD_START", eventInfo, AdReportUtil.buildTtExpressInfo(touTiaoExpressAd));
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currentBytes, String fileName, String appName) {
                    if (touTiaoDownloadState != AdConstants.DOWNLOAD_STATE_PAUSED) {
                        touTiaoDownloadState = AdConstants.DOWNLOAD_STATE_PAUSED;
                        Map<String, String> eventInfo = new HashMap<>();
                        if (totalBytes > 0)
                            eventInfo.put("app_progress", String.valueOf((int) (100L * currentBytes / totalBytes)));
                        eventInfo.put("app_name", appName);
                        AdReportUtil.sendEventWithAdInfo(context, currentChannel, "APP_DOWNLOAD_PAUSE", eventInfo, AdReportUtil.buildTtExpressInfo(touTiaoExpressAd));
                    }
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currentBytes, String fileName, String appName) {
                    if (touTiaoDownloadState != AdConstants.DOWNLOAD_STATE_FAILED) {
                        touTiaoDownloadState = AdConstants.DOWNLOAD_STATE_FAILED;
                        Map<String, String> eventInfo = new HashMap<>();
                        if (totalBytes > 0)
                            eventInfo.put("app_progress", String.valueOf((int) (100L * currentBytes / totalBytes)));
                        eventInfo.put("app_name", appName);
                        eventInfo.put("success", AdConstants.RESULT_FAIL);
                        AdReportUtil.sendEventWithAdInfo(context, currentChannel, "APP_DOWNLOAD_RESULT", eventInfo, AdReportUtil.buildTtExpressInfo(touTiaoExpressAd));
                    }
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    if (touTiaoDownloadState != AdConstants.DOWNLOAD_STATE_FINISHED) {
                        touTiaoDownloadState = AdConstants.DOWNLOAD_STATE_FINISHED;
                        Map<String, String> eventInfo = new HashMap<>();
                        eventInfo.put("app_name", appName);
                        eventInfo.put("success", AdConstants.RESULT_SUCCESS);
                        AdReportUtil.sendEventWithAdInfo(context, currentChannel, "APP_DOWNLOAD_RESULT", eventInfo, AdReportUtil.buildTtExpressInfo(touTiaoExpressAd));
                    }
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    if (touTiaoDownloadState != AdConstants.DOWNLOAD_STATE_INSTALLED) {
                        touTiaoDownloadState = AdConstants.DOWNLOAD_STATE_INSTALLED;
                        Map<String, String> eventInfo = new HashMap<>();
                        eventInfo.put("app_name", appName);
                        AdReportUtil.sendEventWithAdInfo(context, currentChannel, "APP_INSTALL_SUCCESS", eventInfo, AdReportUtil.buildTtExpressInfo(touTiaoExpressAd));
                    }
                }
            });
        }
    }

    private void bindTouTiaoExpressListener() {
        // Attached at creation. Besides reporting clicks and the first show, it sets renderDone
        // and sends an AD_RENDER_RESULT event for both render success and failure, carrying the
        // code and message on failure.
        if (null == touTiaoExpressAd) { //如果是模板渲染请求，需要绑定模板Listener
            return;
        }
        touTiaoExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.i("mTTExpressResponse onAdClicked");
                if (!isDislikeDialogShowing()) {
                    currentChannel.reportClick(context, AdReportUtil.buildTtExpressInfo(touTiaoExpressAd));
                    getActionListener().onAdClick("");
                } else {
                    Log.w("Dislike对话框正在展示中...");
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.i("mTTExpressResponse onAdShow");
                if (!adShown) {
                    adShown = true;
                    currentChannel.reportShow(context, AdReportUtil.buildTtExpressInfo(touTiaoExpressAd));
                    getActionListener().onAdShow();
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.i("mTTExpressResponse onRenderFail: " + code + msg);
                renderDone = true;
                getActionListener().onExpressRenderFail("code: " + code + " msg: " + msg);
                Map<String, String> eventInfo = new HashMap<>();
                eventInfo.put("err_code", code + "");
                eventInfo.put("err_msg", msg);
                eventInfo.put("success", AdConstants.RESULT_FAIL);
                // The failure event sends the SDK code as err_code and its message as err_msg,
                // next to a fail flag.
                AdReportUtil.sendEventWithAdInfo(context, currentChannel, "AD_RENDER_RESULT", eventInfo, AdReportUtil.buildTtExpressInfo(touTiaoExpressAd));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.i("mTTExpressResponse onRenderSuccess--w: " + width + " h: " + height);
                renderDone = true;
                getActionListener().onExpressRenderSuccess(view, width, height);
                Map<String, String> eventInfo = new HashMap<>();
                eventInfo.put("success", AdConstants.RESULT_SUCCESS);
                AdReportUtil.sendEventWithAdInfo(context, currentChannel, "AD_RENDER_RESULT", eventInfo, AdReportUtil.buildTtExpressInfo(touTiaoExpressAd));
            }
        });
    }

    private void bindTouTiaoExpressVideoListener() {
        if (null == touTiaoExpressAd) {
            return;
        }
        // Only the horizontal video mode gets video listeners. Vertical video and image modes
        // return without one.
        if (touTiaoExpressAd.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO && touTiaoExpressAd.getImageMode() != TTAdConstant.IMAGE_MODE_VIDEO_VERTICAL) {
            touTiaoExpressAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                @Override
                public void onVideoLoad() {
                    Map<String, String> eventInfo = new HashMap<>();
                    eventInfo.put("success", AdConstants.RESULT_SUCCESS);
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_LOAD_RESULT", eventInfo, AdReportUtil.buildTtExpressInfo(touTiaoExpressAd));
                }

                @Override
                public void onVideoError(int errorCode, int extraCode) {
                    Map<String, String> errInfo = new HashMap<>();
                    errInfo.put("err_code", String.valueOf(errorCode));
                    // The extra code from the SDK is reported under err_msg.
                    errInfo.put("err_msg", String.valueOf(extraCode));
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_ERROR", errInfo, AdReportUtil.buildTtExpressInfo(touTiaoExpressAd));
                }

                @Override
                public void onVideoAdStartPlay() {
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_START", null, AdReportUtil.buildTtExpressInfo(touTiaoExpressAd));
                }

                @Override
                public void onVideoAdPaused() {
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_PAUSE", null, AdReportUtil.buildTtExpressInfo(touTiaoExpressAd));
                }

                @Override
                public void onVideoAdContinuePlay() {
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_RESUME", null, AdReportUtil.buildTtExpressInfo(touTiaoExpressAd));
                }

                @Override
                public void onProgressUpdate(long currentPlayTime, long duration) {

                }

                @Override
                public void onVideoAdComplete() {
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_COMPLETE", null, AdReportUtil.buildTtExpressInfo(touTiaoExpressAd));
                }

                @Override
                public void onClickRetry() {
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_RETRY", null, AdReportUtil.buildTtExpressInfo(touTiaoExpressAd));
                }
            });
        } else {
            return;
        }
    }

    private void bindTouTiaoFeedVideoListener() {
        // Both horizontal and vertical video modes get the feed video listener; other modes return
        // without one. Playback progress callbacks are ignored.
        if (null == touTiaoFeedAd) {
            return;
        }
        if (touTiaoFeedAd.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO || touTiaoFeedAd.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO_VERTICAL) {
            touTiaoFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                @Override
                public void onVideoLoad(TTFeedAd ad) {
                    Map<String, String> eventInfo = new HashMap<>();
                    eventInfo.put("success", AdConstants.RESULT_SUCCESS);
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_LOAD_RESULT", eventInfo, AdReportUtil.buildTtFeedInfo(touTiaoFeedAd));
                }

                @Override
                public void onVideoError(int errorCode, int extraCode) {
                    Map<String, String> errInfo = new HashMap<>();
                    errInfo.put("err_code", String.valueOf(errorCode));
                    errInfo.put("err_msg", String.valueOf(extraCode));
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_ERROR", errInfo, AdReportUtil.buildTtFeedInfo(touTiaoFeedAd));
                }

                @Override
                public void onVideoAdStartPlay(TTFeedAd ad) {
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_START", null, AdReportUtil.buildTtFeedInfo(touTiaoFeedAd));
                }

                @Override
                public void onVideoAdPaused(TTFeedAd ad) {
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_PAUSE", null, AdReportUtil.buildTtFeedInfo(touTiaoFeedAd));
                }

                @Override
                public void onVideoAdContinuePlay(TTFeedAd ad) {
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_RESUME", null, AdReportUtil.buildTtFeedInfo(touTiaoFeedAd));
                }

                @Override
                public void onProgressUpdate(long currentPlayTime, long duration) {

                }

                @Override
                public void onVideoAdComplete(TTFeedAd ad) {
                    AdReportUtil.sendEventWithAdInfo(context, currentChannel, "VIDEO_COMPLETE", null, AdReportUtil.buildTtFeedInfo(touTiaoFeedAd));
                }
            });
        } else {
            return;
        }
    }

    private void bindTouTiaoFeedDownload() {
        // Feed ads of the download type get a listener that both informs the host on every
        // callback and sends reports once per state change through touTiaoDownloadState.
        if (null == touTiaoFeedAd) {
            return;
        }
        if (touTiaoFeedAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            touTiaoFeedAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    Log.i("tt download idle");
                    if (appDownloadListener != null) {
                        appDownloadListener.onIdle();
                    }
                }

                @Override
                public void onDownloadActive(long totalBytes, long currentBytes, String fileName, String appName) {
                    if (appDownloadListener != null) {
                        if (totalBytes != 0) {
                            // Host progress uses float arithmetic, truncated and floored at 0:
                            // 1,500 of 6,000 bytes gives 25. The report below repeats the
                            // computation in long arithmetic and only when totalBytes is positive.
                            int progress = (int) (100f * currentBytes / totalBytes);
                            if (progress < 0) {
                                progress = 0;
                            }
                            appDownloadListener.onProgressUpdate(progress);
                        }
                    }
                    // The host gets every progress update, but the start report goes out only when
                    // the state moves into active.
                    if (touTiaoDownloadState != AdConstants.DOWNLOAD_STATE_ACTIVE) {
                        touTiaoDownloadState = AdConstants.DOWNLOAD_STATE_ACTIVE;
                        Map<String, String> eventInfo = new HashMap<>();
                        if (totalBytes > 0)
                            eventInfo.put("app_progress", String.valueOf((int) (100L * currentBytes / totalBytes)));
                        eventInfo.put("app_name", appName);
                        AdReportUtil.sendEventWithAdInfo(context, currentChannel, "APP_DOWNLOAD_START", eventInfo, AdReportUtil.buildTtFeedInfo(touTiaoFeedAd));
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currentBytes, String fileName, String appName) {
                    if (appDownloadListener != null) {
                        Log.i("tt download pause");
                        appDownloadListener.onDownloadPaused();
                    }
                    if (touTiaoDownloadState != AdConstants.DOWNLOAD_STATE_PAUSED) {
                        touTiaoDownloadState = AdConstants.DOWNLOAD_STATE_PAUSED;
                        Map<String, String> eventInfo = new HashMap<>();
                        if (totalBytes > 0)
                            eventInfo.put("app_progress", String.valueOf((int) (100L * currentBytes / totalBytes)));
                        eventInfo.put("app_name", appName);
                        AdReportUtil.sendEventWithAdInfo(context, currentChannel, "APP_DOWNLOAD_PAUSE", eventInfo, AdReportUtil.buildTtFeedInfo(touTiaoFeedAd));
                    }
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currentBytes, String fileName, String appName) {
                    Log.i("tt download failed");
                    if (appDownloadListener != null) {
                        appDownloadListener.onDownloadFailed();
                    }
                    if (touTiaoDownloadState != AdConstants.DOWNLOAD_STATE_FAILED) {
                        touTiaoDownloadState = AdConstants.DOWNLOAD_STATE_FAILED;
                        Map<String, String> eventInfo = new HashMap<>();
                        if (totalBytes > 0)
                            eventInfo.put("app_progress", String.valueOf((int) (100L * currentBytes / totalBytes)));
                        eventInfo.put("app_name", appName);
                        eventInfo.put("success", AdConstants.RESULT_FAIL);
                        AdReportUtil.sendEventWithAdInfo(context, currentChannel, "APP_DOWNLOAD_RESULT", eventInfo, AdReportUtil.buildTtFeedInfo(touTiaoFeedAd));
                    }
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    Log.i("tt download success");
                    if (appDownloadListener != null) {
                        appDownloadListener.onDownloadFinished();
                    }
                    if (touTiaoDownloadState != AdConstants.DOWNLOAD_STATE_FINISHED) {
                        touTiaoDownloadState = AdConstants.DOWNLOAD_STATE_FINISHED;
                        Map<String, String> eventInfo = new HashMap<>();
                        eventInfo.put("app_name", appName);
                        eventInfo.put("success", AdConstants.RESULT_SUCCESS);
                        AdReportUtil.sendEventWithAdInfo(context, currentChannel, "APP_DOWNLOAD_RESULT", eventInfo, AdReportUtil.buildTtFeedInfo(touTiaoFeedAd));
                    }
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    Log.i("tt download installed");
                    if (appDownloadListener != null) {
                        appDownloadListener.onInstalled();
                    }
                    if (touTiaoDownloadState != AdConstants.DOWNLOAD_STATE_INSTALLED) {
                        touTiaoDownloadState = AdConstants.DOWNLOAD_STATE_INSTALLED;
                        Map<String, String> eventInfo = new HashMap<>();
                        eventInfo.put("app_name", appName);
                        AdReportUtil.sendEventWithAdInfo(context, currentChannel, "APP_INSTALL_SUCCESS", eventInfo, AdReportUtil.buildTtFeedInfo(touTiaoFeedAd));
                    }
                }
            });
        } else {
            return;
        }
    }

    //华为广告
    private RelativeLayout inflateHuaweiNativeView() {
        // Picks the small template layout, or the video template when the ad has video, with both
        // found by resource name at runtime. It returns null if the layout or the container id
        // resolves to 0 or less. What comes back is the NativeView found inside the inflated
        // layout, not the layout's root.
        if (huaweiAd == null) {
            return null;
        }
        int layoutId = ResourceIdUtil.getLayoutResId(context,"fenvezo_poly_native_ad_small_template_layout");
        VideoOperator videoOperator = huaweiAd.getVideoOperator();
        if (videoOperator != null && videoOperator.hasVideo()) {
            layoutId = ResourceIdUtil.getLayoutResId(context,"fenvezo_poly_native_ad_video_template_layout");
        }
        if (layoutId <= 0) {
            return null;
        }
        // Inflating with a null root means the root's layout attributes are not applied; only the
        // inner NativeView is returned.
        View adView = LayoutInflater.from(context).inflate(layoutId, null);

        int hwNativeContainerId = ResourceIdUtil.getIdResId(context,"fenvezo_poly_hw_native_ad_container");
        if (hwNativeContainerId <= 0) {
            return null;
        }

        NativeView mNativeView = adView.findViewById(hwNativeContainerId);
        fillHuaweiNativeView(huaweiAd, mNativeView);
        // Disliking a Huawei ad triggers no report and no host callback here.
        mNativeView.setDislikeAdListener(new DislikeAdListener() {
            @Override
            public void onAdDisliked() {
            }
        });
        return mNativeView;
    }

    private void fillHuaweiNativeView(com.huawei.hms.ads.nativead.NativeAd nativeAd, NativeView nativeView) {
        // Each asset id is looked up by name and used only when it resolves above 0. A found view
        // is registered with the NativeView before it is filled, and setNativeAd runs last, after
        // every asset view is in place.
        int hwNativeTitleId = ResourceIdUtil.getIdResId(context,"fenvezo_poly_hw_native_ad_title");
        if (hwNativeTitleId > 0) {
            nativeView.setTitleView(nativeView.findViewById(hwNativeTitleId));
            ((TextView) nativeView.getTitleView()).setText(nativeAd.getTitle());
        }

        int hwNativeSourceId = ResourceIdUtil.getIdResId(context,"fenvezo_poly_hw_native_ad_source");
        if (hwNativeSourceId > 0) {
            nativeView.setAdSourceView(nativeView.findViewById(hwNativeSourceId));
            ((TextView) nativeView.getAdSourceView()).setText(nativeAd.getAdSource());
        }
        // INVISIBLE keeps the source view's space in the layout when the ad has no source text.
        nativeView.getAdSourceView().setVisibility(
                null != nativeAd.getAdSource() ? View.VISIBLE : View.INVISIBLE);

        int hwNativeCtaId = ResourceIdUtil.getIdResId(context,"fenvezo_poly_hw_native_ad_cta_btn");
        if (hwNativeCtaId > 0) {
            nativeView.setCallToActionView(nativeView.findViewById(hwNativeCtaId));
        }

        int hwNativeMediaId = ResourceIdUtil.getIdResId(context,"fenvezo_poly_hw_native_ad_media");
        if (hwNativeMediaId > 0) {
            com.huawei.hms.ads.nativead.MediaView mediaView = nativeView.findViewById(hwNativeMediaId);
            mediaView.setMediaContent(nativeAd.getMediaContent());
            nativeView.setMediaView(mediaView);
        }

        if (null != nativeAd.getCallToAction())
            ((Button) nativeView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // The call-to-action view is hidden, while keeping its space, when the ad has no
        // call-to-action text.
        nativeView.getCallToActionView().setVisibility(
                null != nativeAd.getCallToAction() ? View.VISIBLE : View.INVISIBLE);

        VideoOperator videoOperator = nativeAd.getVideoOperator();
        if (videoOperator.hasVideo()) {
            // Each lifecycle override only calls the super method, so no video events are reported
            // for Huawei ads.
            videoOperator.setVideoLifecycleListener(new VideoOperator.VideoLifecycleListener() {
                @Override
                public void onVideoStart() {
                    super.onVideoStart();
                }

                @Override
                public void onVideoPlay() {
                    super.onVideoPlay();
                }

                @Override
                public void onVideoPause() {
                    super.onVideoPause();
                }

                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }

                @Override
                public void onVideoMute(boolean isMute) {
                    super.onVideoMute(isMute);
                }
            });
        }
        // Binding the ad after all asset views are set lets the NativeView use every registered
        // view.
        nativeView.setNativeAd(nativeAd);
    }
}
