/*
 * Holds one native ad result in one of two forms. The first form is parsed material: title,
 * description, brand, action text, icon and image bitmaps. The second form is a ready-made View.
 * Both forms carry the originating response, video flag, show type and trackId. The constructor
 * used decides which fields are filled; the other form's fields keep their defaults of "", 0 or
 * null.
 */
package com.fenvezo.polyunion.bean;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;

import com.fenvezo.polyunion.view.NativeAdsResponse;

public class NativeAdInfo {
    NativeAdsResponse response;
    String title = "";
    String description = "";
    int adType = 0;
    String brandName = "";
    String actionText = "";
    Bitmap icon = null;
    Bitmap image = null;
    boolean video = false;
    int showType = 0;
    /**
     * Set only by the view constructor, so getView returns null for instances built from parsed
     * material.
     */
    private View view;
    String trackId = "";
    /**
     * 保存图片类型广告信息
     */
    public NativeAdInfo(NativeAdsResponse response,String title,String description,int adType,String brandName,String actionText,@NonNull Bitmap icon, Bitmap image,boolean video,int showType,String trackId) {
        super();
        this.response = response;

        this.title = title;
        this.description = description;
        this.adType = adType;
        this.brandName = brandName;
        this.actionText = actionText;

        this.icon = icon;
        this.image = image;
        this.video = video;
        // showType and video are filled by both constructors, unlike the material fields.
        this.showType=showType;
        this.trackId = trackId;
    }


    /**
     * 保存View类型广告信息
     */
    public NativeAdInfo(NativeAdsResponse response,View view,boolean video,int showType,String trackId) {
        super();
        this.response = response;

        this.view = view;
        this.video = video;
        this.showType=showType;
        this.trackId = trackId;
    }

    public View getView() {
        return view;
    }

    public NativeAdsResponse getResponse() {
        return response;
    }

    public int getShowType() {
        return showType;
    }

    public boolean isVideo() {
        return video;
    }

    public Bitmap getImage() {
        return image;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getAdType() {
        return adType;
    }
}
