/*
 * Collects application identity once, at construction: the package name, plus the label and
 * version name from the PackageManager. It also extracts a version number from that name and reads
 * a global name from string resources. The getters then return these cached values, and
 * getUserAgent builds a bracketed string around the extracted number.
 */
package com.ixvoza.mCare.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class representing application data (name, versions, user-agent).
 */
public final class AppInfo {


    private String appName;
    private String packageName;
    private String globalAppName;
    private String versionName;
    private String versionNumber;

    public AppInfo(Context context) {
        final String appPackageName = context.getPackageName();
        this.packageName = appPackageName;

        final PackageManager packageManager = context.getPackageManager();
        String tempAppName = null;
        String tempVersionName = null;

        // If a lookup throws NameNotFoundException, the exception is logged and any temporaries
        // not yet filled stay null; the fallbacks below replace them.
        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);

            if (ai != null) {
                final CharSequence appNameCS = packageManager.getApplicationLabel(ai);
                if (appNameCS != null) {
                    tempAppName = appNameCS.toString();
                }
            }

            PackageInfo pinfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (pinfo != null) {
                tempVersionName = pinfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.logErrorWithThrowable(AppLogger.LogCategory.MCARE, "Error occurred while obtaining application's name.", e);
        }

        // Name and version name are never null after construction; a missing value becomes
        // "(unknown)".
        this.appName = tempAppName == null ? "(unknown)" : tempAppName;
        this.versionName = tempVersionName == null ? "(unknown)" : tempVersionName;
        final Resources resources = context.getResources();
        // Takes the first digit, dot, digits, dot, digit run in the version name, so "4.12.3-rc"
        // gives "4.12.3". With no match, as for "(unknown)", versionNumber stays null.
        final Matcher versionNumberMatcher = Pattern.compile("\\d[.]\\d+[.]\\d").matcher(this.versionName);
        if (versionNumberMatcher.find()) {
            versionNumber = versionNumberMatcher.group(0);
        }

        this.globalAppName = resources.getString(R.string.txt_global_app_name);
    }


    public String getGlobalAppName() {
        return globalAppName;
    }


    public String getUserAgent() {
        // Built on each call from getVersionNumber; a null number is concatenated as the text
        // null.
        return "[MVA/" + getVersionNumber() + ";248783035;Android;store]";
    }


    public String getVersionNumber() {
        return versionNumber;
    }


    public String getAppName() {
        return appName;
    }


    public String getPackageName() {
        return packageName;
    }


    public String getVersionName() {
        return versionName;
    }
}
