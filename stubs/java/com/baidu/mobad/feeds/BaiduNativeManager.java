// STAND-IN for the vendor ad SDK, written from this project's call sites: not the vendor's code.
package com.baidu.mobad.feeds;

import android.content.Context;

import com.fenvezo.stub.StandIn;

import java.util.Collections;
import java.util.List;

/** Native feed: loadFeedAd answers onNativeLoad with one ad (no count is passed), or onLoadFail. */
public class BaiduNativeManager {
    private final String slotId;

    public BaiduNativeManager(Context context, String slotId) {
        this.slotId = slotId;
    }

    public void loadFeedAd(RequestParameters params, final NativeLoadListener listener) {
        StandIn.load(slotId,
                () -> listener.onNativeLoad(Collections.<NativeResponse>singletonList(new XAdNativeResponse(slotId))),
                () -> listener.onLoadFail("no ad for slot " + slotId, "3"));
    }

    public interface NativeLoadListener {
        void onNativeLoad(List<NativeResponse> list);

        void onLoadFail(String message, String errorCode);

        void onNativeFail(NativeErrorCode code);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onLpClosed();
    }
}
