package com.ixvoza.lib.seclibng.comms;

import android.util.Log;
import com.ixvoza.lib.seclibng.SecLibCore;

/**
 * This is a logging class used by SecLib to record actions for testing and debugging.
 */
public class SecLibLog extends SecLibCore {
    /**
     * Output a debug log.
     *
     * @param tag   A tag determining which function the log is for.
     * @param value The log message.
     */
    public static void debug(String tag, String value) {
        // Only print logs when logging is enabled.
        if (getInstance().isLoggingEnabled()) {
            // Every level prefixes the tag, so tag "InternetChecker" logs as
            // "SecLib:InternetChecker".
            Log.d("SecLib:" + tag, value);
        }
    }

    /**
     * Output a debug log.
     *
     * @param tag   A tag determining which function the log is for.
     * @param value The log message.
     * @param ex    A throwable passing debug info to be saved with this log.
     */
    public static void debugWithThrowable(String tag, String value, Throwable ex) {
        // Only print logs when logging is enabled.
        if (getInstance().isLoggingEnabled()) {
            // The throwable's stack trace is written after the message.
            Log.d("SecLib:" + tag, value, ex);
        }
    }

    /**
     * Output an error log.
     *
     * @param tag   A tag determining which function the log is for.
     * @param value The log message.
     */
    public static void error(String tag, String value) {
        // Only print logs when logging is enabled.
        if (getInstance().isLoggingEnabled()) {
            // The enabled check runs on every call, so toggling logging takes effect at once;
            // callers still build the message string either way.
            Log.e("SecLib:" + tag, value);
        }
    }

    /**
     * Output an error log.
     *
     * @param tag   A tag determining which function the log is for.
     * @param value The log message.
     * @param ex    A throwable passing error info to be saved with this log.
     */
    public static void errorWithThrowable(String tag, String value, Throwable ex) {
        // Only print logs when logging is enabled.
        if (getInstance().isLoggingEnabled()) {
            // NetworkIoException calls this with its exception message as the tag.
            Log.e("SecLib:" + tag, value, ex);
        }
    }

    /**
     * Output an info log.
     *
     * @param tag   A tag determining which function the log is for.
     * @param value The log message.
     */
    public static void info(String tag, String value) {
        // Only print logs when logging is enabled.
        if (getInstance().isLoggingEnabled()) {
            Log.i("SecLib:" + tag, value);
        }
    }

    /**
     * Output a verbose log.
     *
     * @param tag   A tag determining which function the log is for.
     * @param value The log message.
     */
    static void verbose(String tag, String value) {
        // Only print logs when logging is enabled.
        if (getInstance().isLoggingEnabled()) {
            // Unlike the other levels this one is package-private, so only comms classes can log
            // verbose.
            Log.v("SecLib:" + tag, value);
        }
    }

    /**
     * Output a warning log.
     *
     * @param tag   A tag determining which function the log is for.
     * @param value The log message.
     */
    public static void warning(String tag, String value) {
        // Only print logs when logging is enabled.
        if (getInstance().isLoggingEnabled()) {
            Log.w("SecLib:" + tag, value);
        }
    }
}
