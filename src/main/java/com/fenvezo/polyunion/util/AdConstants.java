package com.fenvezo.polyunion.util;

/**
 * Values put into the event reports. Each file spells the same flag its own way, so every name of
 * one group shares one value: "true" for success, "false" for failure (event field "success" or
 * "isauto"). The download states only need to be distinct; each controller keeps the last state
 * it reported and reports again when the state changes.
 */
public class AdConstants {

    /**
     * These are the texts "true" and "false", not booleans; the report carries them as strings.
     */
    public static final String VALUE_TRUE = "true";
    public static final String TRUE = VALUE_TRUE;
    public static final String SUCCESS_TRUE = VALUE_TRUE;
    public static final String RESULT_SUCCESS = VALUE_TRUE;
    public static final String SUCCESS = VALUE_TRUE;
    public static final String VALUE_SUCCESS = VALUE_TRUE;

    public static final String VALUE_FALSE = "false";
    public static final String FALSE = VALUE_FALSE;
    public static final String SUCCESS_FALSE = VALUE_FALSE;
    public static final String RESULT_FAILED = VALUE_FALSE;
    public static final String RESULT_FAIL = VALUE_FALSE;
    public static final String FAIL = VALUE_FALSE;
    public static final String VALUE_FAILURE = VALUE_FALSE;

    // 下载状态, NONE/IDLE 为初始值
    public static final int DOWNLOAD_STATE_NONE = 0;
    /**
     * NONE and IDLE are both 0, so a check against either one matches a controller that has not
     * reported yet.
     */
    public static final int DOWNLOAD_STATE_IDLE = DOWNLOAD_STATE_NONE;
    public static final int DOWNLOAD_STATE_ACTIVE = 1;
    public static final int DOWNLOAD_STATE_PAUSED = 2;
    public static final int DOWNLOAD_STATE_FAILED = 3;
    public static final int DOWNLOAD_STATE_FINISHED = 4;
    public static final int DOWNLOAD_STATE_INSTALLED = 5;

    /**
     * These are aliases of the DOWNLOAD_STATE_ values. Changing one group changes the other with
     * it.
     */
    public static final int DOWNLOAD_IDLE = DOWNLOAD_STATE_IDLE;
    public static final int DOWNLOAD_ACTIVE = DOWNLOAD_STATE_ACTIVE;
    public static final int DOWNLOAD_PAUSED = DOWNLOAD_STATE_PAUSED;
    public static final int DOWNLOAD_FAILED = DOWNLOAD_STATE_FAILED;
    public static final int DOWNLOAD_FINISHED = DOWNLOAD_STATE_FINISHED;
    public static final int DOWNLOAD_INSTALLED = DOWNLOAD_STATE_INSTALLED;
}
