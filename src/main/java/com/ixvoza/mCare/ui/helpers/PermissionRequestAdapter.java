package com.ixvoza.mCare.ui.helpers;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.ixvoza.lib.seclibng.MetricsAspect;
import com.ixvoza.mCare.utils.ArrayUtils;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.PERMSSNS;

/**
 * This class serves as an adapter for <code>Fragment</code> and <code>Activity</code>
 * objects in what <code>Android OS</code> permissions are concerned in
 * <code>API level >= 23</code> (Marshmallow and above).
 * <br/>
 * It provides methods that serve as a <i>gateway</i> between
 * child classes and <code>androidx.core.app.ActivityCompat</code>.
 * The purpose is:
 * <ul>
 * <li/> Centralize all the permission management code in this base class
 *       and only provide methods in child classes to forward said management;
 * <li/> Provide instances of this class that would take the <i>adapter</i> role for both
 *       Activity/Fragment objects, exposing only the methods needed for both of them.
 * </ul>
 * <br/>
 * Child classes <b>must</b>:
 * <ul>
 * <li/> Implement a method that checks if the permissions are granted by the <b>system/user</b>
 *       <br/>
 * <li/> Implement a method that requests permissions to the <b>system/user</b>
 * </ul>
 */
public abstract class PermissionRequestAdapter {

    /**
     * receivingGranted is true only when every result is 0. results is indexed like permissions,
     * using the codes listed in onRequestPermissionsResult.
     */
    public interface PermissionResultCallback {
        void onResult(boolean receivingGranted, PermissionGroup[] permissions, int[] results);
    }

    private static JoinPoint.StaticPart onRequestPermissionsResultJoinPoint;

    static {
        // The static join point is built once when the class loads, before any result can arrive.
        initJoinPoints();
    }

    /**
     * Static, so the flag is shared by every adapter instance: only one request can be pending in
     * the process at a time.
     */
    protected static final AtomicBoolean requestInProgress = new AtomicBoolean(false);
    /**
     * Together with rationaleShown and callback, this describes the pending request. It is set
     * before the system prompt and read when the result arrives.
     */
    protected PermissionGroup[] permissions;
    protected boolean[] rationaleShown;
    protected PermissionResultCallback callback;

    /**
     * Builds the join point describing the execution of <code>onRequestPermissionsResult</code>.
     */
    private static void initJoinPoints() {
        Factory factory;
        // These strings describe onRequestPermissionsResult (Activity, int, String[], int[]); they
        // must follow any change to that signature.
        onRequestPermissionsResultJoinPoint = (factory = new Factory("PermissionRequestAdapter.java", PermissionRequestAdapter.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("11", "onRequestPermissionsResult", "com.ixvoza.mCare.ui.helpers.PermissionRequestAdapter",
                "android.app.Activity:int:[Ljava.lang.String;:[I", "activity:requestCode:permissions:grantResults", "",
                "void"), 160);
    }

    /**
     * This method checks if one/more <code>PermissionGroup</code> objects are currently granted.
     * <br/>
     * It will check every <code>Permission</code> object, belonging to the <code>PermissionGroup</code>
     * objects you pass to it.
     * <br/>
     * If <b>at least one</b> <code>Permission</code> is denied <b>this</b> method will return <b>false</b>.
     * It will return <b>true</b> otherwise.
     *
     * @param groups One/more<code>PermissionGroup</code> objects to check the status of
     * @return <b>true</b> if all groups are currently granted; <b>false</b> otherwise
     */
    protected abstract boolean isGranted(@NonNull PermissionGroup... groups);

    /**
     * This method requests permission to the <b>system/user</b> for instances of child classes.
     * <br/>
     * Child classes should implement this method by invoking the correct permission request API
     * for the <code>Activity</code> or <code>Fragment</code> they expose in order to ask permissions to the user.
     *
     * @param requestCode Request code, that will be passed to the <code>Fragment</code>
     *                    or <code>Activity</code>
     * @param groups      One/more<code>PermissionGroup</code> objects to be granted
     */
    protected abstract void requestPermissionsFromSystem(int requestCode, @NonNull PermissionGroup... groups);

    /**
     * Callback method that is called when the <i>permission request</i> dialog gets
     * dismisssed by a user action. In contrast to <code>requestPermissions</code>, this method is
     * non-asynchronous, since it is just a hook for the app lifecycle to be informed that
     * a dialog was dismissed.
     *
     * @param activity     Current activity
     * @param requestCode  Code passed to <code>ActivityCompat.requestPermissions(...)</code>
     * @param permissions  Permissions for which the dialog was launched
     * @param grantResults Response for said permissions
     */
    public final void onRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // metrics hook for the execution of this method
        JoinPoint joinPoint = Factory.makeJP(onRequestPermissionsResultJoinPoint, this, this,
                new Object[]{activity, Conversions.intObject(requestCode), permissions, grantResults});
        // The metrics hook runs before validation, so results with an unknown request code are
        // reported too.
        MetricsAspect.aspectOf().onMethodExecution(joinPoint);

        // 8 is the only code requestPermissions sends, so any other value did not come from this
        // adapter.
        if (requestCode != 8) {
            throw new IllegalArgumentException("Unknown request code. Did you trigger a permissions request using PermissionsRequestAdapter?");
        }
        // result codes: 0 granted, 1 denied, 2 denied (do not ask again), 3 denied permanently
        int[] results = ArrayUtils.newIntArray(this.permissions.length, 1);

        // calculates and outputs the results for the request
        for (int i = 0; i < this.permissions.length; i++) {
            PermissionGroup group = this.permissions[i];
            int groupGrantResult = grantResults.length == 0
                    ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;

            //calculate the group result based on the permission results array
            for (int j = 0; j < permissions.length; j++) {
                // A group is denied if any of its permissions is denied. With empty result arrays
                // the prompt was cancelled, so every group counts as denied.
                if (group.containsPermission(permissions[j])) {
                    if (grantResults[j] == PackageManager.PERMISSION_DENIED) {
                        groupGrantResult = PackageManager.PERMISSION_DENIED;
                    } else if (grantResults[j] != PackageManager.PERMISSION_GRANTED) {
                        // Values other than granted or denied are only logged and do not deny the
                        // group.
                        AppLogger.logWarning(PERMSSNS, "Unknown permission grand status [Value: " + grantResults[j] + "]");
                    }
                }
            }

            //PERMISSION GRANTED
            if (groupGrantResult == PackageManager.PERMISSION_GRANTED) {
                AppLogger.logInfo(PERMSSNS, "Permission granted [Permission group: " + group.name() + "]");
                results[i] = 0;
            }
            //PERMISSION DENIED
            else {
                //if the permission that was denied the last time is still denied, just state that the final
                //user response is denied.
                //so we check every permission in this group system configuration
                boolean shouldCancelPermanently = false;
                // Checks whether the system would now show a rationale for any permission in the
                // group.
                for (String permission : group.getPermissions()) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        shouldCancelPermanently = true;
                        break;
                    }
                }
                // Code 3 means there was no rationale before the prompt and none after it. Code 2
                // means there was one before and none after. Code 1 means a rationale is still
                // offered, so the group can be asked for again.
                if (!rationaleShown[i] && !shouldCancelPermanently) {
                    AppLogger.logInfo(PERMSSNS, "Permission denied permanently [Permission group: " + group.name() + "]");
                    results[i] = 3;
                } else if (!shouldCancelPermanently) {
                    AppLogger.logInfo(PERMSSNS, "Permission denied (do not ask again) [Permission group: " + group.name() + "]");
                    results[i] = 2;
                } else {
                    AppLogger.logInfo(PERMSSNS, "Permission denied [Permission group: " + group.name() + "]");
                    results[i] = 1;
                }
            }
        }
        // The overall result is true only when every group's code is 0.
        boolean finalResult = true;
        for (int r : results) {
            finalResult = finalResult && (r == 0);
        }

        // The in-progress flag is cleared only after this callback returns, so a new request
        // started from inside the callback is rejected.
        if (callback != null) {
            callback.onResult(
                    finalResult,
                    this.permissions,
                    results
            );
        }

        //this method is called when the user has dismissed the dialog. So, the current request is over.
        //and we need to apply that logic.
        requestInProgress.set(false);
    }

    /**
     * Handles the process of asking permissions to the user.
     *
     * @param activity Current activity
     * @param callback Object that will receive the result of the user action
     * @param groups   Groups of <code>PermissionGroup</code> objects that will be queried
     *                 in order to grant permission to the user. If all of them are already granted,
     *                 no request is prompted and the callback is notified right away
     */
    public final void requestPermissions(@NonNull Activity activity, @NonNull PermissionResultCallback callback, @NonNull PermissionGroup... groups) {
        AppLogger.logDebug(PERMSSNS, "Checking permissions [Permissions: " + PermissionUtils.describeGroups(groups) + "]");
        // getAndSet claims the flag atomically; a second call while one is pending returns without
        // invoking its callback.
        if (requestInProgress.getAndSet(true)) {
            AppLogger.logError(PERMSSNS, "A permissions request is already under way. Cancelling current request.");
            return; //another request is in progress. abort!
        }

        //collect the groups that are not granted yet
        List<PermissionGroup> toRequest = new LinkedList<>();
        for (PermissionGroup group : groups) {
            // Groups are checked one by one so only the ungranted ones decide whether a prompt is
            // needed.
            if (!isGranted(group)) {
                toRequest.add(group);
            }
        }

        if (!ListUtils.isEmpty(toRequest)) {
            AppLogger.logInfo(PERMSSNS, "Requesting permissions [Permissions: " + PermissionUtils.describeGroups(groups) + "]");
            //request permissions from the system
            rationaleShown = ArrayUtils.newBooleanArray(groups.length, false);
            for (int i = 0; i < groups.length; i++) {
                for (String permission : groups[i].getPermissions()) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        rationaleShown[i] = true;
                        break;
                    }
                }
            }

            //place both the permissions that are going to be requested AND the callback here, before asking
            //the system, so that everything is ready when the user dismisses the dialog
            this.permissions = groups;
            this.callback = callback;

            // Every group is sent, including already granted ones, so results cover all groups in
            // their original order. The code must match the check in onRequestPermissionsResult.
            requestPermissionsFromSystem(8, groups);
        } else {
            AppLogger.logDebug(PERMSSNS, "Permissions already granted [Permissions: " + PermissionUtils.describeGroups(groups) + "]");
            // Every group is reported with code 0, one entry per group.
            requestInProgress.set(false);
            callback.onResult(
                    true,
                    groups,
                    ArrayUtils.newIntArray(groups.length, 0)
            );
        }
    }

}
