package com.fenvezo.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvezo.polyunion.listener.AdViewListener;
import com.fenvezo.polyunion.listener.NativeAdsListener;
import com.fenvezo.polyunion.listener.RewardVideoListener;
import com.fenvezo.polyunion.view.AdConfig;
import com.fenvezo.polyunion.view.AdRequestConfig;
import com.fenvezo.polyunion.view.AdView;
import com.fenvezo.polyunion.view.InitSDKConfig;
import com.fenvezo.polyunion.view.NativeAd;
import com.fenvezo.polyunion.view.NativeAdsResponse;

import java.util.ArrayList;

/**
 * An example host screen, as an app developer writes it: it initialises the SDK, shows a splash,
 * then a banner, and has buttons for an interstitial, a reward video and native ads. Each listener
 * prints what it received. Declare it in the host app's manifest as any Activity.
 */
public class ExampleActivity extends Activity {
    public static final String APP_ID = "example-app";

    private RelativeLayout splashContainer;
    private FrameLayout bannerContainer;
    Button interstitialButton;
    Button rewardButton;
    Button nativeButton;

    static void print(String ad, String event) {
        System.out.println("[example] " + ad + ": " + event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initSDK runs before any AdView is built, so PolyConfig already holds this app id when
        // the splash requests its slot.
        AdView.initSDK(this, new InitSDKConfig.Builder().AppId(APP_ID).TTAppName("Example").KSAppName("Example").build());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        bannerContainer = new FrameLayout(this);
        // The banner row is a fixed 150 pixels high, since LayoutParams sizes are pixels, not dp.
        root.addView(bannerContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150));
        interstitialButton = addButton(root, "Interstitial", v -> showInterstitial());
        rewardButton = addButton(root, "Reward video", v -> showRewardVideo());
        nativeButton = addButton(root, "Native ads", v -> loadNativeAds());
        splashContainer = new RelativeLayout(this);
        // Height 0 with weight 1 gives the splash all the height the banner and buttons leave
        // free.
        root.addView(splashContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // The splash is started last, after setContentView, because it draws into splashContainer,
        // which must already be attached.
        showSplash();
    }

    private Button addButton(LinearLayout root, String text, View.OnClickListener onClick) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(onClick);
        root.addView(button);
        return button;
    }

    /**
     * Every ad of this screen asks for a 360 x 200 dp area; only the slot and the ad type differ.
     */
    private AdRequestConfig.Builder request(String slotId, int adSize) {
        return new AdRequestConfig.Builder().slotId(slotId).AdSize(adSize).widthDp(360).heightDp(200);
    }

    /** The splash goes first, the banner once it ends. */
    private void showSplash() {
        AdView splash = new AdView(this, request("splash_failgdt_fenvezo", AdConfig.AD_TYPE_SPLASH)
                .splashContainer(splashContainer).build());
        // The banner is only started from these two callbacks, so splash and banner never load at
        // the same time.
        splash.setListener(new Printer("splash") {
            @Override
            public void onAdDismissed(String str) {
                super.onAdDismissed(str);
                // The splash views are cleared before the banner starts, so the container is empty
                // again.
                splashContainer.removeAllViews();
                showBanner();
            }

            @Override
            public void onAdFailed(String str) {
                super.onAdFailed(str);
                // A failed splash still leads to the banner, so the screen never stays without
                // ads.
                showBanner();
            }
        });
    }

    private void showBanner() {
        AdView banner = new AdView(this, request("banner_csj", AdConfig.AD_TYPE_BANNER).build());
        bannerContainer.addView(banner);
        banner.setListener(new Printer("banner"));
    }

    private void showInterstitial() {
        // The one-element array lets the listener reach the ad it belongs to.
        final AdView[] interstitial = new AdView[1];
        interstitial[0] = new AdView(this, request("inter_gdt", AdConfig.AD_TYPE_INTERSTITIAL).build());
        interstitial[0].setListener(new Printer("interstitial") {
            @Override
            public void onAdReady() {
                super.onAdReady();
                // The interstitial is shown only once it reports ready. Showing it earlier would
                // find nothing loaded.
                interstitial[0].showInterstialAd();
            }
        });
    }

    private void showRewardVideo() {
        final AdView reward = new AdView(this, request("reward_gdt", AdConfig.AD_TYPE_REWARDVIDEO).build());
        reward.setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void onAdReady() {
                print("reward", "onAdReady");
                // Shown as soon as it is ready. onVideoCached may come before or after this.
                reward.showRewardVideoAd();
            }

            @Override
            public void onVideoCached() {
                print("reward", "onVideoCached");
            }

            @Override
            public void onAdShow() {
                print("reward", "onAdShow");
            }

            @Override
            public void onAdClick(String str) {
                print("reward", "onAdClick " + str);
            }

            @Override
            public void onAdClose() {
                print("reward", "onAdClose");
            }

            @Override
            public void onAdFailed(String str) {
                print("reward", "onAdFailed " + str);
            }

            @Override
            public void onVideoComplete() {
                print("reward", "onVideoComplete");
            }

            @Override
            public void onAdReward() {
                print("reward", "onAdReward");
            }
        });
    }

    private void loadNativeAds() {
        // requestCount(2) asks for up to two ads. No AdSize is set, because NativeAd has its own
        // class.
        new NativeAd(this, new AdRequestConfig.Builder().slotId("native_baidu_fenvezo").widthDp(360).heightDp(200).requestCount(2).build()).setListener(new NativeAdsListener() {
            @Override
            public void onAdReady(ArrayList<NativeAdsResponse> ads) {
                // An empty list prints nothing. Each ad says whether it is an express ad or one
                // the host lays out itself.
                for (NativeAdsResponse ad : ads) {
                    print("native", "onAdReady " + ad.getAdSource() + " \"" + ad.getTitle() + "\" express=" + ad.isExpressAd());
                }
            }

            @Override
            public void onAdFailed(String msg) {
                print("native", "onAdFailed " + msg);
            }
        });
    }

    /** Prints each callback of a view ad. */
    static class Printer implements AdViewListener {
        private final String ad;

        /**
         * ad is only the label printed before each event.
         */
        Printer(String ad) {
            this.ad = ad;
        }

        @Override
        public void onAdReady() {
            print(ad, "onAdReady");
        }

        @Override
        public void onAdShow() {
            print(ad, "onAdShow");
        }

        @Override
        public void onAdClick(String str) {
            print(ad, "onAdClick " + str);
        }

        @Override
        public void onAdFailed(String str) {
            print(ad, "onAdFailed " + str);
        }

        @Override
        public void onAdSwitch() {
            print(ad, "onAdSwitch");
        }

        @Override
        public void onAdDismissed(String str) {
            print(ad, "onAdDismissed " + str);
        }
    }
}
