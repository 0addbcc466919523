/*
 * Reward video activity that differs from its parent only in the orientation hook, which locks the
 * screen to landscape and sets the inherited isLandscape flag.
 */
package com.fenvezo.union;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

public class LandscapeRewardVideoActivity extends RewardVideoActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setRequestedOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        isLandscape = true;

    }
}
