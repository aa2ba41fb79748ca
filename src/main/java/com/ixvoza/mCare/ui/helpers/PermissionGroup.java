/*
 * Groups Android runtime permissions into named sets, so a whole set can be requested together and
 * a single permission string can be mapped back to its group. Each constant is built from a flag
 * and a varargs list of permission names, and only the list is kept.
 */
package com.ixvoza.mCare.ui.helpers;

import android.Manifest;
import android.annotation.TargetApi;

import androidx.annotation.NonNull;

@TargetApi(23)
public enum PermissionGroup {
    ACCESS_FOREGROUND_LOCATION(true,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
            ),
    ACCESS_CONTACTS(true,
            Manifest.permission.READ_CONTACTS),
    ACCESS_STORAGE(true,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE),
    PERFORM_CALLS(true,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG),
    CAMERA(
            false,
            Manifest.permission.CAMERA),
    RECEIVE_NOTIFICATIONS(
            true,
            Manifest.permission.POST_NOTIFICATIONS);

    private String[] permissions;

    PermissionGroup(boolean isRequired, String... perms) {
        permissions = perms;
    }

    /**
     * The check is a linear, case-sensitive exact match over this group's list.
     */
    public boolean containsPermission(@NonNull String permission) {
        for (String perm : permissions) {
            if (perm.equals(permission)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The internal array itself is returned, not a copy, so a caller that writes into it changes
     * the group for every user.
     */
    public String[] getPermissions() {
        return permissions;
    }

}
