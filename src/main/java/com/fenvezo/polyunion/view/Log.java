/*
 * Wraps android.util.Log under one fixed tag and drops any message whose level is below a
 * threshold. The threshold is WARN until `init` starts a background read of a JSON config file on
 * external storage, which then sets `CONFIG_LOG_LEVEL`. Until that read finishes, `isLoggable`
 * uses the default. Each level has four overloads. The Throwable-only one forwards with an empty
 * message, and the varargs one joins its arguments with spaces before delegating to the String
 * overload. Every overload returns `UNLOGGABLE` when the message is filtered, and otherwise
 * returns what the platform logger returns.
 */
package com.fenvezo.polyunion.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.fenvezo.polyunion.util.ExecutorUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

public final class Log {
    /**
     * Returned by every logging method when the message is filtered out, in place of the platform
     * logger's result.
     */
    public static final int UNLOGGABLE = -1;
    public static final int VERBOSE = 1;
    public static final int DEBUG = 2;
    public static final int INFO = 3;
    public static final int WARN = 4;
    public static final int ERROR = 5;

    /**
     * Threshold used while CONFIG_LOG_LEVEL is null, and the fallback when the config file is
     * missing or has no log_level key.
     */
    private static final Integer defaultLogLevel = WARN;

    /**
     * Null means the config has not been loaded yet; the background task in loadConfigLevel is the
     * only code here that assigns it.
     */
    public static Integer CONFIG_LOG_LEVEL = null;

    /**
     * Set by init and cleared by the background task, so a second init while the read is pending
     * does not schedule another read.
     */
    private static boolean configLoading = false;

    /**
     * Only the first call schedules a read; once CONFIG_LOG_LEVEL is set, later calls do nothing.
     * Being synchronized makes the check-and-set atomic among concurrent init callers.
     */
    public static synchronized void init(final Context context){
        if (!configLoading && CONFIG_LOG_LEVEL == null) {
            configLoading = true;

            loadConfigLevel(context);
        }
    }

    /**
     * Checks to see whether or not a log is loggable at the specified level.
     *  Default level is WARN level.
     *  Note: the level may be overridden by a local config file,
     *  located at <external storage>/fenvezo.sdk/fenvezo.config
     *  File format:
     *      {
     *          "log_level": 3
     *      }
     *      log_level's value:
     *      UNLOGGABLE = -1; VERBOSE = 1; DEBUG = 2;  INFO = 3;  WARN = 4;  ERROR = 5;
     * @param level The level to check for loggability.
     * @return true if a log message is loggable
     */
    public  static boolean isLoggable(int level) {
        // Example: with no config the threshold is WARN (4), so i() at INFO (3) is rejected while
        // w() (4) and e() (5) pass.
        Integer logLevel = (CONFIG_LOG_LEVEL == null)? defaultLogLevel : CONFIG_LOG_LEVEL ;
        return level >= logLevel ;
    }

    /**
     * StringBuilder.append renders null as "null", and a space follows every argument, including
     * the last. For example, {"a", 1} gives "a 1 " and an empty array gives "".
     */
    private static String joinArgs(Object[] args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            sb.append(arg).append(' ');
        }
        return sb.toString();
    }

    public static int v(String msg) {
        return (!isLoggable(VERBOSE)) ? UNLOGGABLE : android.util.Log.v("FENVEZO_POLY", msg);
    }

    /**
     * The Throwable-only overloads pass an empty message so that only the stack trace is logged.
     */
    public static int v(Throwable e) {
        return v("", e);
    }

    /**
     * The level is checked before joining so filtered calls skip building the string; the String
     * overload then checks the level again.
     */
    public static int v(Object... args) {
        return (!isLoggable(VERBOSE)) ? UNLOGGABLE : v(joinArgs(args));
    }

    public static int v(String msg, Throwable e) {
        return (!isLoggable(VERBOSE)) ? UNLOGGABLE : android.util.Log.v("FENVEZO_POLY", msg, e);
    }

    public static int d(String msg) {
        return (!isLoggable(DEBUG)) ? UNLOGGABLE : android.util.Log.d("FENVEZO_POLY", msg);
    }

    public static int d(Throwable e) {
        return d("", e);
    }

    public static int d(Object... args) {
        return (!isLoggable(DEBUG)) ? UNLOGGABLE : d(joinArgs(args));
    }

    public static int d(String msg, Throwable e) {
        return (!isLoggable(DEBUG)) ? UNLOGGABLE : android.util.Log.d("FENVEZO_POLY", msg, e);
    }

    public static int i(String msg) {
        return (!isLoggable(INFO)) ? UNLOGGABLE : android.util.Log.i("FENVEZO_POLY", msg);
    }

    public static int i(Throwable e) {
        return i("", e);
    }


    public static int i(Object... args) {
        return (!isLoggable(INFO)) ? UNLOGGABLE : i(joinArgs(args));
    }

    public static int i(String msg, Throwable e) {
        return (!isLoggable(INFO)) ? UNLOGGABLE : android.util.Log.i("FENVEZO_POLY", msg, e);
    }

    public static int w(String msg) {
        return (!isLoggable(WARN)) ? UNLOGGABLE : android.util.Log.w("FENVEZO_POLY", msg);
    }

    public static int w(Throwable e) {
        return w("", e);
    }

    public static int w(Object... args) {
        return (!isLoggable(WARN)) ? UNLOGGABLE : w(joinArgs(args));
    }

    public static int w(String msg, Throwable e) {
        return (!isLoggable(WARN)) ? UNLOGGABLE : android.util.Log.w("FENVEZO_POLY", msg, e);
    }

    public static int e(String msg) {
        return (!isLoggable(Log.ERROR)) ? UNLOGGABLE : android.util.Log.e("FENVEZO_POLY", msg);
    }

    public static int e(Throwable e) {
        return e("", e);
    }

    public static int e(Object... args) {
        return (!isLoggable(ERROR)) ? UNLOGGABLE : e(joinArgs(args));
    }

    public static int e(String msg, Throwable e) {
        return (!isLoggable(ERROR)) ? UNLOGGABLE : android.util.Log.e("FENVEZO_POLY", msg, e);
    }

    /**
     * The file is read on a background thread. CONFIG_LOG_LEVEL becomes the file's log_level, or
     * WARN when the file is unavailable or lacks the key; configLoading is cleared only after that
     * assignment.
     */
    private static void loadConfigLevel(final Context context){
        ExecutorUtil.executeOnBackground(new Runnable() {
            @Override
            public void run() {
                JSONObject config = readLocalConfig(context);
                if (config != null) {
                    CONFIG_LOG_LEVEL = config.optInt("log_level", defaultLogLevel);
                } else {
                    CONFIG_LOG_LEVEL = defaultLogLevel;
                }
                configLoading = false;
            }
        });
    }

    /**
     * Returns null when storage is not ready, when the path is absent or not a regular file, or
     * when reading or JSON parsing throws, since every Throwable is swallowed.
     */
    private static JSONObject readLocalConfig(final Context context) {
        final String localPath = "/fenvezo.sdk";
        final String localConfigFile = "fenvezo.config";

        JSONObject jsResult = null;
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;

        try {
            if (!isStorageReady(context)) {
                return null;
            }

            String filePath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + localPath + File.separator + localConfigFile;
            File jsonFile = new File(filePath);
            if(!jsonFile.exists() || !jsonFile.isFile()){
                return null;
            }

            // Reads the whole file into memory in 4 KB chunks; read returns -1 at end of file,
            // which ends the loop.
            byte[] buffer = new byte[4096];
            int length = 0;
            fis = new FileInputStream(jsonFile);
            baos = new ByteArrayOutputStream();
            while ((length = fis.read(buffer, 0, buffer.length)) > 0) {
                baos.write(buffer, 0, length);
            }
            // Bytes are decoded with the platform default charset.
            String json = baos.toString();

            jsResult = new JSONObject(json);
        } catch (Throwable e) {
            // unreadable or malformed config: no result
        } finally {
            // Both streams are closed in finally whether or not parsing succeeded, and close
            // failures are ignored.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                }
            }
        }

        return jsResult;
    }

    /**
     * Storage counts as ready only when it is mounted and, from Android M (API 23) on,
     * WRITE_EXTERNAL_STORAGE has been granted at runtime; below M only the mount state is checked.
     */
    private static boolean isStorageReady(Context context) {
        boolean havePermission = true;
        boolean storageState = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            havePermission = (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }

        return havePermission && storageState;
    }


}
