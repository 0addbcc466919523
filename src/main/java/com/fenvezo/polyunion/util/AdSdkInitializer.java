package com.fenvezo.polyunion.util;

import android.content.Context;

import com.fenvezo.polyunion.bean.AdSource;
import com.fenvezo.polyunion.view.AdConfig;
import com.fenvezo.polyunion.view.Log;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Initialises a vendor SDK with a DSP's app id before the first request to it. Each source and
 * app id pair is initialised once per process.
 */
public class AdSdkInitializer {
    /**
     * Only one initializer per process, which keeps the set of initialised pairs shared by every
     * controller.
     */
    private static AdSdkInitializer instance;

    private final Context context;
    private final Set<String> initialized = new HashSet<>();

    public static synchronized AdSdkInitializer getInstance(Context context) {
        if (instance == null) {
            instance = new AdSdkInitializer(context);
        }
        return instance;
    }

    private AdSdkInitializer(Context context) {
        // The application context is kept, so the singleton does not hold on to an Activity. The
        // fallback covers contexts that have no application context.
        Context ctx = context.getApplicationContext();
        this.context = ctx != null ? ctx : context;
    }

    /**
     * wifi and noWifi are the channel's popConf switches from the strategy answer (-1 when the
     * server sent none): 1 asks for a download confirmation on that network. Toutiao downloads
     * directly on the networks without one (AdConfig network codes); with no switch, the
     * TTAllowDownloadNetworkTypes of InitSDKConfig apply. They count at the pair's first init.
     * FENVEZO is set up by initSDK (union preLoad); GDT, Kuaishou, Huawei, JD and Sougou are
     * used without an init call.
     */
    public synchronized void initSdk(AdSource source, String appId, int wifi, int noWifi) {
        // add returns false for a pair already present, so repeated calls return here. A null
        // source is ignored.
        if (source == null || !initialized.add(source.getName() + ":" + appId)) {
            return;
        }
        Log.d("initSdk " + source.getName() + " appId=" + appId);
        try {
            switch (source) {
                case TOUTIAO:
                    TTAdSdk.init(context,
                            new TTAdConfig.Builder()
                                    .appId(appId)
                                    .appName(PolyConfig.getTtAppName())
                                    .titleBarTheme(PolyConfig.getTtAdLoadingPageTheme())
                                    .directDownloadNetworkType(getDirectDownloadNetworkTypes(wifi, noWifi))
                                    .build());
                    break;
                case BAIDU:
                    com.baidu.mobads.AdView.setAppSid(context, appId);
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            // The source may be tried again with the next DSP entry.
            initialized.remove(source.getName() + ":" + appId);
            Log.e("initSdk " + source.getName() + " failed", e);
        }
    }

    private static int[] getDirectDownloadNetworkTypes(int wifi, int noWifi) {
        // Only when both switches are absent do the InitSDKConfig defaults apply. A single -1
        // counts as "no confirmation" on that network.
        if (wifi == -1 && noWifi == -1) {
            return PolyConfig.getTtAllowedNetworkTypes();
        }
        // For example, wifi 1 and noWifi 0 give {2G, 3G, 4G}: downloads start directly only on
        // mobile networks. wifi 0 and noWifi 1 give {WIFI}.
        int[] wifiTypes = wifi == 1 ? new int[0] : new int[] {AdConfig.NETWORK_TYPE_WIFI};
        int[] mobileTypes = noWifi == 1 ? new int[0] :
                new int[] {AdConfig.NETWORK_TYPE_2G, AdConfig.NETWORK_TYPE_3G, AdConfig.NETWORK_TYPE_4G};
        int[] types = Arrays.copyOf(wifiTypes, wifiTypes.length + mobileTypes.length);
        System.arraycopy(mobileTypes, 0, types, wifiTypes.length, mobileTypes.length);
        return types;
    }
}
