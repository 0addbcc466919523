/*
 * Receives state changes of an app download, from idle through progress to installation.
 */
package com.fenvezo.polyunion.listener;

public interface FenveZoAppDownloadListener {
    void onIdle();

    void onProgressUpdate(int progress);

    void onDownloadPaused();

    void onDownloadFinished();

    void onDownloadFailed();

    void onInstalled();
}
