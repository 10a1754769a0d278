/*
 * Thin static wrappers over android.util.Log at the debug, info, warn and error levels, with
 * several aliases for each level. Every message passes through String.valueOf, so a null message
 * is logged as the text "null" and the call does not fail.
 */
package o3;

import android.util.Log;

/**
 * Static logging over android.util.Log. The one-argument forms log under the tag "Logger".
 */
public class Logger {

    /**
     * Used only by the one-argument forms; the two-argument forms log under the caller's tag.
     */
    private static final String TAG = "Logger";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /**
     * Warn level has only this one-argument form, so every warning goes under TAG.
     */
    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
