/*
 * Shows a Dialog on the UI thread only when the given activity is non-null, not finishing and not
 * destroyed; otherwise it logs and does nothing.
 */
@file:JvmName("DialogExtensionsKt")

package com.ixvoza.mCare.extensions

import android.app.Activity
import android.app.Dialog
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.UI

fun Dialog.showDialogSafely(activity: Activity?) {
    if (activity == null || activity.isFinishing || activity.isDestroyed) {
        AppLogger.logDebug(UI, "Tried to launch Dialog but activity does not allow it")
        return
    }

    AppLogger.logDebug(UI, "Launching Dialog")

    activity.runOnUiThread { show() }
}
