package com.ixvoza.mCare.ui.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixvoza.mCare.utils.ArrayUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.HashSet;

import static com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.PERMSSNS;

/**
 * This class contains several auxiliary methods related to <code>PermissionGroup</code> objects.
 */
public class PermissionUtils {

    /**
     * This method checks if one/more <code>PermissionGroup</code> objects are currently granted.
     * <br/>
     * It will check every <code>Permission</code> object, belonging to the <code>PermissionGroup</code>
     * objects you pass to it.
     * <br/>
     * If <b>at least one</b> <code>Permission</code> is denied <b>this</b> method will return <b>false</b>.
     * It will return <b>true</b> otherwise.
     *
     * @param context Current app context
     * @param groups  One/more<code>PermissionGroup</code> objects to check the status of
     * @return <b>true</b> if all groups are currently granted; <b>false</b> otherwise
     * @throws IllegalArgumentException thrown if no <code>PermissionGroups</code> are passed to the method
     */
    public static boolean isGranted(@NonNull Context context, @NonNull PermissionGroup... groups) {
        // A null or empty group list is rejected before any permission is looked at.
        if (ArrayUtils.isEmpty(groups)) {
            throw new IllegalArgumentException("You must specifiy at least one PermissionGroup object to check to.");
        }

        // Below API 23 permissions are granted at install time, so every group counts as granted
        // without any check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (PermissionGroup group : groups) {
                for (String permission : group.getPermissions()) {
                    // The first denied permission ends the check, so later groups are not
                    // examined.
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        AppLogger.logVerbose(PERMSSNS, "Checked permission group [Groups: " + describeGroups(groups) + "] [Granted: false]");
                        return false;
                    }
                }
            }
        }
        AppLogger.logVerbose(PERMSSNS, "Checked permission group [Groups: " + describeGroups(groups) + "] [Granted: true]");
        return true;
    }

    /**
     * This method checks if you can request, via system UI permission prompt,
     * a specific <code>PermissionGroup</code> to the user.
     *
     * @param activity Current activity
     * @param groups   One/more<code>PermissionGroup</code> objects to check the possibility of getting
     * @return <b>true</b> if you can ask the user, <b>false</b> otherwise.
     * @throws IllegalArgumentException thrown if no <code>PermissionGroups</code> are passed to the method
     */
    public static boolean canRequestAgain(Activity activity, @NonNull PermissionGroup... groups) {
        if (ArrayUtils.isEmpty(groups)) {
            throw new IllegalArgumentException("You must specifiy at least one PermissionGroup object to check to.");
        }

        // Below API 23 there is no runtime prompt, so this reports true without asking the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (PermissionGroup group : groups) {
                for (String permission : group.getPermissions()) {
                    // shouldShowRequestPermissionRationale is false both before the first request
                    // and after "don't ask again", so one such permission makes the whole set
                    // report false.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        AppLogger.logVerbose(PERMSSNS, "Permission Group CANNOT be requested again [Groups: " + describeGroups(groups) + "]");
                        return false;
                    }
                }
            }
        }
        AppLogger.logVerbose(PERMSSNS, "Permission Group CAN requested again [Groups: " + describeGroups(groups) + "]");
        return true;
    }

    /**
     * Returns the distinct permission strings contained in a set of permission groups.
     *
     * @param groups groups whose permissions are collected
     * @return permission names of the given groups
     */
    public static String[] getPermissionNames(@NonNull PermissionGroup... groups) {
        // The set drops permissions shared by several groups, so each name is requested once; the
        // order of the returned array is unspecified.
        HashSet<String> names = new HashSet<>();

        for (PermissionGroup g : groups) {
            for (String p : g.getPermissions()) {
                names.add(p);
            }
        }

        return names.toArray(new String[names.size()]);
    }

    /**
     * Returns a string with the " | " separated list of permission groups' names
     *
     * @param groups The groups to convert to a single string list
     * @return Separated groups list, or <b>null</b> if no groups are given
     */
    public static String describeGroups(@NonNull PermissionGroup... groups) {
        // Starting from null keeps a separator off the first name, e.g. {A, B} gives "A | B"; with
        // no groups the result stays null, not "".
        String result = null;

        for(PermissionGroup group : groups) {
            result = (result == null ? "" : (result + " | ")) + group.name();
        }

        return result;
    }
}
