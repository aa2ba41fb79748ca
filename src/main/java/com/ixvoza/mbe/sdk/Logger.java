/*
 * Sends SDK log messages to an app-supplied listener when one is set, passing the matching
 * android.util.Log level constant. Otherwise every level goes to Log.d under one tag, so Logcat
 * shows all of them as debug.
 */
package com.ixvoza.mbe.sdk;

import android.util.Log;

public class Logger {
    public interface LogListener {
        /*
            Same levels as in android.util.Log
            4 - I(nformation)
            3 - D(ebug)
            5 - W(arning)
            6 - E(rror)
         */
        void onLog(int level, String message);
    }
    /**
     * Shared by all four log methods; setListener(null) sends output back to Logcat.
     */
    private static LogListener listener;

    public static void debug(String message) {
        if (listener != null)
            listener.onLog(Log.DEBUG, message);
        else
            Log.d("PNMANAGER", message);
    }

    public static void error(String message) {
        if (listener != null)
            listener.onLog(Log.ERROR, message);
        else
            Log.d("PNMANAGER", message);
    }

    public static void info(String message) {
        if (listener != null)
            listener.onLog(Log.INFO, message);
        else
            Log.d("PNMANAGER", message);
    }

    /**
     * Replaces any earlier listener, since only one is kept at a time.
     */
    public static void setListener(LogListener listener) {
        Logger.listener = listener;
    }

    public static void warn(String message) {
        if (listener != null)
            listener.onLog(Log.WARN, message);
        else
            Log.d("PNMANAGER", message);
    }
}
