/*
 * Callback contract for a native video ad request: a list of ready responses on success, or a
 * failure reason.
 */
package com.fenvezo.polyunion.listener;

import com.fenvezo.polyunion.view.NativeVideoResponse;

import java.util.ArrayList;

public interface NativeVideoAdListener{

    // 数据加载成功
    void onAdReady(ArrayList<NativeVideoResponse> nrAdList);
    // 数据加载失败，会回调失败原因
    void onAdFailed(String reason);

}
