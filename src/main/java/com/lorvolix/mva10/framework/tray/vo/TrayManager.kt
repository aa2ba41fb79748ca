/*
 * A process-wide holder for tray actions, a default action and the host's VfTrayInterface.
 * configure replaces the actions and default together. Until setVfTrayInterface is called, the
 * tray-map, string and config getters return null and logError does nothing.
 */
package com.lorvolix.mva10.framework.tray.vo

import android.util.Log

import com.lorrania.foundation.interfaces.MapReadyListener

object TrayManager {
    data class Action(
        val trayItemId: String,
        val trayAction: MapReadyListener,
        val subTrayAction: MapReadyListener?
    )

    /**
     * Starts empty and is replaced as a whole on each configure call, never merged.
     */
    private var actions: List<Action> = emptyList()

    fun getActions() = actions

    private var vfTrayInterface: VfTrayInterface? = null

    fun setVfTrayInterface(vfTrayInterface: VfTrayInterface) {
        this.vfTrayInterface = vfTrayInterface
    }

    private var defaultAction: MapReadyListener? = null

    /**
     * Any earlier actions and default are overwritten.
     */
    fun configure(
        actions: List<Action>,
        defaultAction: MapReadyListener
    ) {
        this.actions = actions
        this.defaultAction = defaultAction
    }

    /**
     * The tray's trace of what it builds and handles, in the platform log.
     */
    fun logInfo(message: String) {
        Log.i("Tray", message)
    }

    fun getDefaultAction(): MapReadyListener? {
        return this.defaultAction
    }

    interface VfTrayInterface {
        fun getTrayItemMap(): Map<String, SubTrayConfig>?
        fun getString(key: String?): String?
        fun getTrayConfig(): TrayConfig?
        fun logError(description: String, throwable: Throwable?)
    }

    fun getTrayItemMap(): Map<String, SubTrayConfig>? {
        return vfTrayInterface?.getTrayItemMap()
    }

    fun getString(key: String?): String? {
        return vfTrayInterface?.getString(key)
    }

    fun getTrayConfig(): TrayConfig? {
        return vfTrayInterface?.getTrayConfig()
    }

    /**
     * Errors go to the host through VfTrayInterface and are dropped when no interface is set,
     * unlike logInfo, which always writes to the platform log.
     */
    fun logError(description: String, throwable: Throwable? = null) {
        vfTrayInterface?.logError(description, throwable)
    }
}
