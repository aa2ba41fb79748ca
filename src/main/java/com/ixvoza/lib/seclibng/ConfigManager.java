package com.ixvoza.lib.seclibng;

import android.content.Context;

import com.google.gson.Gson;
import com.ixvoza.lib.seclibng.comms.CommsGuard;
import com.ixvoza.lib.seclibng.crashreport.model.CrashModel;

/**
 * The library's store: the report of a crash that ended the process, kept until it is sent.
 */
public class ConfigManager {
    private static final String CRASH_REPORT = "crash_report";
    private static ConfigManager instance;
    private final Context context;
    private final Gson gson = new Gson();

    private ConfigManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context);
        }
        return instance;
    }

    public void saveCrashReport(CrashModel crashModel) {
        // commit, not apply: the process is about to end
        context.getSharedPreferences("seclib_preferences", Context.MODE_PRIVATE).edit()
                .putString(CRASH_REPORT, gson.toJson(crashModel)).commit();
    }

    public CrashModel getCrashModel() {
        String json = CommsGuard.getString(context, CRASH_REPORT, null);
        return json != null ? gson.fromJson(json, CrashModel.class) : null;
    }

    public void clearCrashes() {
        CommsGuard.savePreference(context, CRASH_REPORT, null);
    }
}
