/*
 * Pairs the app a launch comes from with the ad slot type to show there.
 */
package com.fenvezo.polyunion.bean;

public class OTALaunchInfo {
    /***
     * 桌面
     */
    public static final int LAUNCH_APP_DESKTOP = 0;
    /***
     * 安服
     */
    public static final int LAUNCH_APP_SECURITYSERVICE = 1;
    /***
     * native广告
     */
    public static final int LAUNCH_SLOTTYPE_NATIVEBANNER = 0;
    /***
     * banner
     */
    public static final int LAUNCH_SLOTTYPE_BANNER = 1;
    /**
     * 开屏
     */
    public static final int LAUNCH_SLOTTYPE_OTASPLASH = 2;

    /**
     * The constructor always overwrites both initial values; only the setters change them
     * afterwards.
     */
    private int launchApp = LAUNCH_APP_SECURITYSERVICE;

    private int launchSlotType = LAUNCH_SLOTTYPE_BANNER;

    public OTALaunchInfo(int launchApp,int launchSlotType)
    {
        this.launchApp = launchApp;
        this.launchSlotType = launchSlotType;
    }

    public int getLaunchApp() {
        return launchApp;
    }

    public void setLaunchApp(int launchApp) {
        this.launchApp = launchApp;
    }

    public int getLaunchSlotType() {
        return launchSlotType;
    }

    public void setLaunchSlotType(int launchSlotType) {
        this.launchSlotType = launchSlotType;
    }

}
