/*
 * Tracks whether the display is on and reports its size. setState keeps the latest state in memory
 * and persists its code, and isScreenOn uses the in-memory value when there is one, falling back
 * to the power manager.
 */
package com.tm.device

import android.annotation.TargetApi
import android.os.Build
import com.tm.monitoring.MonitorManager
import com.tm.observer.ScreenObserver
import com.tm.prefs.local.AppPrefs
import com.lanberio.runtime.DeviceRuntime
import com.tm.runtime.interfaces.PowerManagerWrapper

object DisplayState {

    /**
     * Returns width and height joined by '#', e.g. 1080#2340, or an empty string when there is no
     * default display.
     */
    @JvmStatic
    fun getScreenSize() = (DeviceRuntime.getDefaultDisplayProvider().getDefaultDisplay()?.run {
        "$width#$height"
    } ?: "")

    private var currentState: ScreenObserver.DisplayState? = null

    fun setState(newState: ScreenObserver.DisplayState) {
        currentState = newState
        AppPrefs.setDisplayState(newState.code)
    }

    fun isStateOn() = AppPrefs.getDisplayState() == ScreenObserver.DisplayState.STATE_ON.code

    fun isScreenOn(): Boolean {
        // Until setState runs in this process, the answer comes from the power manager rather than
        // from the stored code.
        return currentState?.let { state ->
            state == ScreenObserver.DisplayState.STATE_ON
        } ?: queryScreenOn()
    }

    private fun queryScreenOn() = try {
        (DeviceRuntime
                .getPowerManagerWrapper()
                .let {
                    if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.KITKAT_WATCH) readScreenOn(it)
                    else it.isScreenOn
                })
    } catch (e: Exception) {
        MonitorManager.reportException(e)
        false
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private fun readScreenOn(powerManagerWrapper: PowerManagerWrapper) =
            powerManagerWrapper.isScreenOn
}
