/*
 * Checks and requests Android runtime permissions and reports each outcome as a BooleanEvent
 * posted on EventBus instead of returning it. checkAndRequestPermissions is the entry point: it
 * posts true when everything is already granted, posts false for an empty list, and otherwise
 * calls showDisclaimerOrRequest. That method either shows a confirmation dialog or asks the system
 * directly. The dialog's OK handler uses shouldShowRationale, which depends on the
 * "PermissionHelper" shared preferences written by requestPermissions, to choose between the
 * system prompt and the app settings screen. System results turn into an event only when the
 * activity passes them to onRequestPermissionsResult.
 */
package com.ixvoza.mCare.ui.helpers

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.events.BooleanEvent
import com.ixvoza.mCare.events.EventBus
import com.ixvoza.mCare.extensions.showDialogFragment
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.custom.confirmationdialog.ButtonListener
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogBuilder
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogFragment
import com.ixvoza.mCare.ui.custom.confirmationdialog.DismissListener
import com.ixvoza.mCare.ui.fragments.OperationResultFragment
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger

class PermissionHelper {

    /**
     * permissionList is the joined string used only for analytics; ss is the array the handler
     * actually requests or checks.
     */
    class ConfirmDisclaimerListener(
        private val permissionList: String,
        private val helper: PermissionHelper,
        private val activity: FragmentActivity,
        private val ss: Array<String>
    ) : ButtonListener {

        override fun onClick(dialog: ConfirmationDialogFragment) {
            val analyticsProvider = OperationResultFragment.UdlContextFactory
            analyticsProvider.analytics.trackClick(
                analyticsProvider.analytics.createClickContextWithData(
                    action = AnalyticsTracker2.ScreenEvent.EVENT_CLICK_OK_AT_REQUEST_PERMISSIONS_DISCLAIMER_ANDROID,
                    context = mapOf(
                        AnalyticsTracker2.TrackingKey.CONTEXT_PERMISSIONS_LIST to permissionList
                    )
                )
            )
            dialog.dismiss()
            // The system prompt is shown only when every permission was never requested or has
            // rationale. Otherwise the user is sent to app settings, because a permission denied
            // for good can no longer be prompted for.
            if (helper.shouldShowRationale(activity, ss)) {
                helper.requestPermissions(activity, ss)
            } else {
                helper.redirectToSettings(activity, ss)
            }
        }
    }

    class DismissDisclaimerListener : DismissListener {

        override fun onDismiss() {
            // Posts false whenever the dialog's dismiss action fires, so subscribers waiting for a
            // result still receive one.
            EventBus.post(BooleanEvent(false))
        }

    }

    class CancelDisclaimerListener : DismissListener {

        override fun onDismiss() {
            EventBus.post(BooleanEvent(false))
        }

    }

    // Background location is dropped below Android 10, where it is not a separate permission.
    private fun filterBackgroundLocation(
        permissionList: Array<String>
    ): Array<String> {
        // For example, on API 28, [CAMERA, ACCESS_BACKGROUND_LOCATION] becomes [CAMERA]; on API 29
        // and later the array is returned unchanged.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissionList.filter {
                it != Manifest.permission.ACCESS_BACKGROUND_LOCATION
            }.toTypedArray()
        } else {
            permissionList
        }
    }

    private fun redirectToSettings(activity: Activity,
                                   permissionList: Array<String>
    ) {
        AppLogger.logDebug(
            AppLogger.LogCategory.PERMSSNS,
            "Permission request is going to redirect to settings for permission list" +
                    permissionList.toList()
        )
        // An ActivityBase gets a callback when the user returns from settings, and that callback
        // posts the recomputed status. Any other activity launches settings with request code 678,
        // so the result arrives only in that activity's own onActivityResult.
        if (activity is ActivityBase) {
            activity.externalRequestAdapter.openAppSettings { onSettingsResultBase(activity, permissionList, it) }
        }
        else {
            val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.fromParts("package", activity.packageName, null)
            }
            activity.startActivityForResult(intent, 678)
        }
    }

    private fun onSettingsResultBase(activity: Activity,
                                     permissionList: Array<String>,
                                     it: Intent?
    ) {
        postPermissionStatus(activity, permissionList, it)
    }

    private fun postPermissionStatus(activity: Activity,
                                     permissionList: Array<String>,
                                     it: Intent?
    ) {
        // The settings screen returns no per-permission result, so the real grant state is read
        // again with checkSelfPermission and the intent is not used.
        EventBus.post(BooleanEvent(areAllPermissionsGranted(activity, permissionList)))
    }

    private fun postPermissionStatusOnReturn(activity: Activity,
        permissionList: Array<String>,
        it: Intent
    ) {
        EventBus.post(BooleanEvent(areAllPermissionsGranted(activity, permissionList)))
    }

    /**
     * Because of the filter, background location cannot fail the check below Android 10. An empty
     * list gives true, since all on an empty collection is true.
     */
    private fun areAllPermissionsGranted(activity: Activity, permissionList: Array<String>): Boolean {
        return filterBackgroundLocation(permissionList).all {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun requestPermissions(activity: FragmentActivity, permissionList: Array<String>) {
        AppLogger.logDebug(
            AppLogger.LogCategory.PERMSSNS,
            "Going to request the permissions for " + permissionList.toList()
        )
        // Each requested permission is remembered, so that shouldShowRationale can tell a
        // permission never requested from one denied for good: the system gives neither a rationale.
        activity.getSharedPreferences("PermissionHelper", Context.MODE_PRIVATE).edit()
            .apply { permissionList.forEach { putBoolean(it, true) } }.apply()
        // The grant result arrives in the activity's onRequestPermissionsResult, and only this
        // class's onRequestPermissionsResult turns it into an event.
        ActivityCompat.requestPermissions(activity, permissionList, 9)
    }

    private fun shouldShowRationale(activity: Activity, permissionList: Array<String>): Boolean {
        val requested = activity.getSharedPreferences("PermissionHelper", Context.MODE_PRIVATE)
        return filterBackgroundLocation(permissionList).all {
            // A permission never recorded in the preferences gives true, so the user is prompted.
            // One recorded and denied with a rationale available also gives true. One recorded and
            // refused for good gives false, which sends the user to settings.
            !requested.getBoolean(it, false) || ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
        }
    }

    private fun showDisclaimer(activity: FragmentActivity,
                               permissionList: Array<String>,
                               it: String
    ) {
        // Produces a string with a leading separator. For example, [CAMERA, RECORD_AUDIO] gives ";
        // android.permission.CAMERA; android.permission.RECORD_AUDIO".
        var stringBuilder = ""
        permissionList.forEach { stringBuilder += "; $it" }
        // The title and button are fixed text keys; the subtitle is the caller's disclaimer key.
        ConfirmationDialogBuilder()
            .setTitle("texts.mva10.disclaimer.permissions.android.title")
            .setSubTitle(it)
            .setPrimaryButton("texts.inapp.ok")
            .setPrimaryAction(
                ConfirmDisclaimerListener(
                    permissionList = stringBuilder,
                    helper = this,
                    activity = activity,
                    ss = permissionList
                )
            )
            .setDismissAction(
                DismissDisclaimerListener()
            )
            .setPageView(
                OperationResultFragment.UdlContextFactory.analytics
                    .createScreenContextFromEvent(
                        AnalyticsTracker2.ScreenEvent.PAGE_VIEW_REQUEST_PERMISSIONS_DISCLAIMER_ANDROID
                    )
            )
            .build()
            .showDialogFragment(
                activity,
                tag = "PermissionHelper"
            )
    }

    private fun showDisclaimerOrRequest(activity: FragmentActivity,
                                        permissionList: Array<String>,
                                        it: String?
    ) {
        val listOfNonBackLocPerms = filterBackgroundLocation(permissionList)

        // This branch needs three things: background location is in the list, the device runs
        // Android 10 or later, and every other permission is already granted. Then background
        // location is asked for on its own. For example, on API 30 with [FINE_LOCATION,
        // BACKGROUND_LOCATION] and fine location granted, this dialog is shown. If fine location
        // is not granted, the else branch runs, and on Android 10 or later its list still contains
        // background location.
        if (permissionList.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION) &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            listOfNonBackLocPerms.all {
                    it == Manifest.permission.ACCESS_BACKGROUND_LOCATION ||
                            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
                }) {
            ConfirmationDialogBuilder()
                .setTitle("texts.mva10.disclaimer.permissions.android.title")
                .setSubTitle(
                    "texts.mva10.disclaimer.permissions.android.subtitle.backgroundlocation"
                )
                .setPrimaryButton("texts.inapp.ok")
                .setPrimaryAction(
                    object : ButtonListener {
                        override fun onClick(dialog: ConfirmationDialogFragment) {
                            val analyticsProvider = OperationResultFragment.UdlContextFactory
                            analyticsProvider.analytics.trackClick(
                                analyticsProvider.analytics.createClickContextWithData(
                                    action = AnalyticsTracker2.ScreenEvent.EVENT_CLICK_OK_AT_REQUEST_PERMISSIONS_DISCLAIMER_ANDROID,
                                    context = mapOf(
                                        AnalyticsTracker2.TrackingKey.CONTEXT_PERMISSIONS_LIST to "android.permission.ACCESS_BACKGROUND_LOCATION"
                                    )
                                )
                            )
                            dialog.dismiss()
                            // The rationale and settings decision is made for background location
                            // alone, not for the caller's whole list.
                            if (shouldShowRationale(
                                    activity,
                                    arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                                )
                            ) {
                                requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
                            } else {
                                redirectToSettings(activity, arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
                            }
                        }
                    }
                )
                .setDismissAction(
                    CancelDisclaimerListener()
                )
                .setPageView(
                    OperationResultFragment.UdlContextFactory.analytics
                        .createScreenContextFromEvent(action = AnalyticsTracker2.ScreenEvent.PAGE_VIEW_REQUEST_PERMISSIONS_DISCLAIMER_ANDROID)
                )
                .build()
                .showDialogFragment(
                    activity,
                    tag = "PermissionHelper"
                )
        } else {
            // With no disclaimer key, or a key whose text resolves to empty, the system prompt is
            // shown directly. This path skips shouldShowRationale, so it never redirects to
            // settings.
            if (it.isNullOrEmpty() || StringUtils.getText(it).isNullOrEmpty()) {
                requestPermissions(activity, listOfNonBackLocPerms)
                AppLogger.logDebug(
                    AppLogger.LogCategory.PERMSSNS,
                    "Permission has no disclaimer, calling normal permission request for "
                            + listOfNonBackLocPerms
                )
            } else {
                AppLogger.logDebug(
                    AppLogger.LogCategory.PERMSSNS,
                    "Going to show disclaimer for permission list " + listOfNonBackLocPerms.toList()
                )
                showDisclaimer(activity, listOfNonBackLocPerms, it)
            }
        }
    }

    fun onRequestPermissionsResult(
        activity: FragmentActivity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        AppLogger.logDebug(
            AppLogger.LogCategory.PERMSSNS,
            "Permission request callback"
        )
        // requestCode and grantResults are not read; the state is checked again instead. An empty
        // permissions array, which Android delivers when the request is interrupted, posts false.
        EventBus.post(BooleanEvent(permissions.isNotEmpty() && areAllPermissionsGranted(activity, permissions)))
    }

    /**
     * Performs the same check as areAllPermissionsGranted but accepts any Context and posts no
     * event.
     */
    fun hasAllPermissions(context: Context, permissionList: Array<String>): Boolean {
        return filterBackgroundLocation(permissionList).all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    fun checkAndRequestPermissions(activity: FragmentActivity, permissionList: Array<String>, it: String?) {
        if (permissionList.isNotEmpty()) {
            // Below Android 6.0 permissions are granted at install time, so true is posted without
            // a check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || areAllPermissionsGranted(activity, permissionList)) {
                AppLogger.logDebug(
                    AppLogger.LogCategory.PERMSSNS,
                    "Permission request is granted for permission list " +
                            permissionList.toList() + ", going to return true event result"
                )
                EventBus.post(BooleanEvent(true))
            } else {
                AppLogger.logDebug(
                    AppLogger.LogCategory.PERMSSNS,
                    "Permission request at least on permission is missing in " +
                            permissionList.toList()
                )
                showDisclaimerOrRequest(activity, permissionList, it)
            }
        } else {
            AppLogger.logDebug(
                AppLogger.LogCategory.PERMSSNS,
                "Permission request list is empty, going to return false event result"
            )
            EventBus.post(BooleanEvent(false))
        }
    }

    /**
     * Returns false on Android 10 and later whatever the state is; below that, it checks the
     * permission string given by PermissionGroup.ACCESS_STORAGE.name.
     */
    fun isStorageDenied(context: Context) = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(context, PermissionGroup.ACCESS_STORAGE.name) != PackageManager.PERMISSION_GRANTED
}
