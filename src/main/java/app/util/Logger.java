package app.util;

import android.util.Log;

/**
 * The app's log, written through android.util.Log under one tag. The callers use several spellings
 * for the same levels; each is kept so that no call site changes.
 */
public class Logger {

    public static final String TAG = "Launcher";

    public static void log(String msg) {
        logInfo(msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        logDebug(msg);
    }

    public static void logDebug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logWarning(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void warn(String msg, Throwable e) {
        Log.w(TAG, String.valueOf(msg), e);
    }

    public static void error(String msg) {
        logError(msg);
    }

    public static void error(String msg, Throwable e) {
        logError(msg, e);
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logError(String msg, Throwable e) {
        Log.e(TAG, String.valueOf(msg), e);
    }

    public static void logException(String msg, Throwable e) {
        logError(msg, e);
    }
}
