// Stand-in for the feedback SDK's host-app info (the SDK is not served): the host's installed version.
package com.norvavo.android.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfo {
    final Context context;

    public AppInfo(Context context) {
        this.context = context;
    }

    public Version getVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new Version(info.versionName, info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return new Version("", 0);
        }
    }
}
