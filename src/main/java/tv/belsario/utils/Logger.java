package tv.belsario.utils;

import android.util.Log;

/**
 * The SDK's log. Lines go to Android's log when their level is at or above the level set from
 * the app's logging preference; the SDK starts with logging disabled.
 */
public final class Logger {

    /**
     * Above every Android log level, so nothing is written.
     */
    public static final int DISABLED = Log.ASSERT + 1;

    private static volatile int level = DISABLED;

    private Logger() {
    }

    /**
     * @param androidLogLevel one of {@link Log#VERBOSE} ... {@link Log#ERROR}, or {@link #DISABLED}
     */
    public static void setLevel(int androidLogLevel) {
        level = androidLogLevel;
    }

    public static void v(String tag, String message) {
        if (level <= Log.VERBOSE) Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        if (level <= Log.DEBUG) Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        if (level <= Log.INFO) Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        if (level <= Log.WARN) Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        if (level <= Log.ERROR) Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (level <= Log.ERROR) Log.e(tag, message, throwable);
    }
}
