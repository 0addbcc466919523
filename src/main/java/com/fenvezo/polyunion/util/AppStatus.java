package com.fenvezo.polyunion.util;

/**
 * App download states reported as "app_status". They use the GDT status codes, because the GDT
 * status is reported as it is.
 */
public class AppStatus {
    /**
     * Each code except UNKNOWN is its own bit. Changed values would no longer match the codes GDT
     * reports.
     */
    public static final int UNKNOWN = 0;
    public static final int INSTALLED = 1;
    public static final int DOWNLOADING = 4;
    public static final int DOWNLOAD_COMPLETED = 8;
    public static final int DOWNLOAD_FAILED = 16;
    public static final int DOWNLOAD_PAUSED = 32;
}
