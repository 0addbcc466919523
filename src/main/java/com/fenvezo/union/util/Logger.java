/*
 * Writes the SDK's log lines to logcat under one tag. Verbose, debug and info lines depend on
 * AdView.logSwitch, which is read on each call, so switching it takes effect at once. The many
 * alias methods all funnel into debug, info, warn or error.
 */
package com.fenvezo.union.util;

import android.util.Log;

import com.fenvezo.union.AdView;

/**
 * Logcat output of the own platform. Verbose, debug and info lines are written only while
 * {@link AdView#setLogSwitch(boolean)} is on; warnings and errors always.
 */
public final class Logger {
    /**
     * Every line from every method goes out under this tag, whatever tag argument a caller passes.
     */
    private static final String TAG = "FENVEZO";

    /**
     * No instances; every member is static.
     */
    private Logger() {
    }

    /**
     * Joins values with single spaces, each through StringBuilder.append(Object), so join("a", 1,
     * null) gives "a 1 null".
     */
    private static String join(Object... values) {
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(value);
        }
        return sb.toString();
    }

    public static void verbose(String msg) {
        if (AdView.logSwitch) {
            // String.valueOf turns a null message into the text "null".
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        if (AdView.logSwitch) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void debugTag(String tag, String msg) {
        // The caller's tag becomes part of the message, joined by a space; logWithTag joins with
        // ": " instead, as in "Net: done".
        debug(tag + " " + msg);
    }

    public static void debugValues(Object... values) {
        debug(join(values));
    }

    public static void logValues(Object... values) {
        debug(join(values));
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void print(String msg) {
        debug(msg);
    }

    public static void logDebug(String msg) {
        debug(msg);
    }

    public static void logWithTag(String tag, String msg) {
        debug(tag + ": " + msg);
    }

    public static void info(String msg) {
        if (AdView.logSwitch) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void infoValues(Object... values) {
        info(join(values));
    }

    public static void logInfo(String msg) {
        info(msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void warn(Throwable t) {
        Log.w(TAG, t);
    }

    public static void logWarn(String msg) {
        warn(msg);
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(Throwable t) {
        // The throwable's toString is the message, and its stack trace follows it.
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void error(String tag, Throwable t) {
        // The tag argument only becomes the message text here.
        Log.e(TAG, tag, t);
    }

    public static void logError(String msg) {
        error(msg);
    }

    public static void logException(Throwable t) {
        error(t);
    }

    public static void printException(Throwable t) {
        error(t);
    }
}
