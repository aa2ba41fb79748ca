/*
 * Puts a crash reporter in front of the default uncaught-exception handler. install captures the
 * handler that is current at that moment and replaces it with a single instance. Each uncaught
 * exception then goes first to CrashReporter when reporting is enabled, and then to the captured
 * handler.
 */
package com.ixvoza.lib.seclibng.comms;

import android.content.Context;

import com.ixvoza.lib.seclibng.SecLibCore;
import com.ixvoza.lib.seclibng.crashreport.CrashReporter;

public final class UncaughtCrashHandler extends SecLibCore implements Thread.UncaughtExceptionHandler {

    private static UncaughtCrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    private boolean reportEnabled;

    private UncaughtCrashHandler(Context context, boolean reportEnabled) {
        this.context = context;
        // Captured at construction, before install replaces the default, so this holds the handler
        // that was in place earlier, or null if there was none.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.reportEnabled = reportEnabled;
    }

    /**
     * Install the new Uncaught Crash Handler
     */
    public static synchronized void install(Context context, boolean reportSmapiCrash) {
        // Later calls do nothing, so the context and flag from the first call stay in force and
        // the handler never captures itself as its own predecessor.
        if (UncaughtCrashHandler.instance == null) {
            UncaughtCrashHandler.instance = new UncaughtCrashHandler(context, reportSmapiCrash);
            Thread.setDefaultUncaughtExceptionHandler(UncaughtCrashHandler.instance);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        // Report the crash, then pass it on to the previous handler
        if (reportEnabled) {
            try {
                CrashReporter crashReporter = new CrashReporter(context);
                crashReporter.invoke(t, ex, true);
            } catch (Throwable ignored) {
                // Reporting must not keep the crash from reaching the previous handler.
            }
        }

        // With no earlier handler, handling ends after the report.
        if (this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(t, ex);
        }
    }
}
