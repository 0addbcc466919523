package com.bytedance.sdk.openadsdk;

/**
 * STAND-IN for the vendor SDK, not the vendor's code. The stand-in serves no download ads
 * (interaction type 4), so it never calls this listener.
 */
public interface TTAppDownloadListener {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
