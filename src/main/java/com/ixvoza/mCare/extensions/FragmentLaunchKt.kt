/*
 * Shows a DialogFragment through the activity's supportFragmentManager, but only when the activity
 * is non-null, not finishing and not destroyed; otherwise it logs and returns. showDialogFragment
 * uses show(), whose normal commit throws once the activity state is saved. addDialogFragment adds
 * the fragment with commitAllowingStateLoss instead, so it does not throw then, but the dialog can
 * be missing after the state is restored.
 */
@file:JvmName("FragmentLaunchKt")

package com.ixvoza.mCare.extensions

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.UI

fun DialogFragment.showDialogFragment(activity: FragmentActivity?, tag: String?) {
    if (activity == null || activity.isFinishing || activity.isDestroyed) {
        AppLogger.logDebug(UI, "Tried to launch DialogFragment [$tag] but activity is null or finishing")
        return
    }

    AppLogger.logDebug(UI, "Launching DialogFragment [$tag]")

    val fragmentTransaction: FragmentManager = activity.supportFragmentManager

    show(fragmentTransaction, tag)
}

// Adds the dialog through a transaction that allows state loss instead of calling show()
fun DialogFragment.addDialogFragment(activity: FragmentActivity?, tag: String?) {

    if (activity == null || activity.isFinishing || activity.isDestroyed) {
        AppLogger.logDebug(UI, "Tried to launch DialogFragment [$tag] but activity is null or finishing")
        return
    }

    AppLogger.logDebug(UI, "Launching DialogFragment [$tag]")

    val fragmentTransaction = activity.supportFragmentManager.beginTransaction()
    fragmentTransaction
            .add(this, tag)
            .commitAllowingStateLoss()
}
