package com.fenvezo.union;

/**
 * Each constant carries a fixed integer code returned by getValue, so reordering the constants
 * leaves the codes unchanged.
 */
public enum AdSize {
    Banner(1),//横幅
    SplashAd(2),//开屏
    InterstitialAd(3),//插屏
    NativeAd(4),//信息流
    FloatAd(5),//悬浮
    VideoAd(6),//视频
    NativeBanner(7),//原生banner
	NativeInterstial(8),//原生插屏
    NativeSplashAd(9);//原生开屏

    private int value = 0;

    //原生样式类型  文本
    public static final int TEXT = 0x0001;

    //原生样式类型 图片
    public static final int IMAGE = 0x0010;

    //原生样式类型 图文
    public static final int ICON_TEXT = 0x0100;


    public int getValue() {
        return value;
    }

    AdSize(int value) {
        this.value = value;
    }
}
