// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.sogou.feedads.api;

import com.sogou.feedads.api.opensdk.SGAdError;

public interface RewardVideoAdViewListener {
    void onVideoCached();

    void onAdLoad();

    void onVideoComplete();

    void onReward();

    void onAdClick();

    void onAdShow();

    void onAdClose();

    void onAdClickDownLoad();

    void onAdError(SGAdError error);
}
