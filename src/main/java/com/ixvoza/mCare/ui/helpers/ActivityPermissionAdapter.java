/*
 * Bridges permission checks and requests to an Activity. Grant checks go through PermissionUtils
 * with the held activity, and requests are turned into distinct permission names and sent through
 * ActivityCompat.requestPermissions.
 */
package com.ixvoza.mCare.ui.helpers;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

/**
 * This <code>PermissionRequestAdapter</code> implementation is used with <code>Activity</code> objects.
 */
public final class ActivityPermissionAdapter extends PermissionRequestAdapter {

    protected Activity activity;

    public ActivityPermissionAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected boolean isGranted(@NonNull PermissionGroup... groups) {
        return PermissionUtils.isGranted(activity, groups);
    }

    @Override
    protected void requestPermissionsFromSystem(int requestCode, @NonNull PermissionGroup... groups) {
        // Names shared by several groups are dropped, so each permission is asked once.
        String[] permissions = PermissionUtils.getPermissionNames(groups);

        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

}
