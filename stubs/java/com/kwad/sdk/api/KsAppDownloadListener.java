// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.kwad.sdk.api;

public interface KsAppDownloadListener {
    void onIdle();

    void onProgressUpdate(int progress);

    void onDownloadStarted();

    void onDownloadFailed();

    void onDownloadFinished();

    void onInstalled();
}
