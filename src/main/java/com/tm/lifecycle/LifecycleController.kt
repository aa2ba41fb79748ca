/*
 * Drives the lifecycle state machine from app requests, turning activate and heartbeat requests
 * into whichever event the current opt-in and heartbeat settings call for. Deactivate and
 * monitor-started requests reach the machine unchanged. The constructor's listener is registered
 * when the machine is built, and other listeners are added and removed through this class.
 */
package com.tm.lifecycle

import com.tm.lifecycle.LifecycleStateMachine.Event
import com.tm.lifecycle.LifecycleStateMachine.State
import com.tm.monitoring.MonitorManager
import com.tm.prefs.local.AppPrefs
import com.tm.util.OptInManager

class LifecycleController (listener: LifecycleStateMachine.StateListener) {

    companion object {
        @JvmStatic
        fun create(tmCoreMediator: MonitorManager): LifecycleController = LifecycleController(tmCoreMediator)

    }

    private var stateMachine: LifecycleStateMachine =
            LifecycleStateMachine.create(listener)

    /**
     * Example: when opted in with the heartbeat flag set, activate() sends HEARTBEAT; when not
     * opted in, even sendHeartbeat() sends DEACTIVATE.
     */
    private fun updateState() =
        when {
            isDeviceActive() -> {
                when {
                    isHeartbeatNeeded() ->
                        stateMachine.handleEvent(Event.HEARTBEAT)
                    else ->
                        stateMachine.handleEvent(Event.ACTIVATE)
                }
            }
            else -> stateMachine.handleEvent(Event.DEACTIVATE)
        }


    private fun isHeartbeatNeeded(): Boolean = AppPrefs.isHeartBeatState()

    private fun isDeviceActive() =
        OptInManager.isOptedIn

    fun sendEvent(event: Event) {
        when (event) {
            Event.ACTIVATE -> updateState()
            Event.MONITOR_STARTED -> stateMachine.handleEvent(Event.MONITOR_STARTED)
            Event.DEACTIVATE -> stateMachine.handleEvent(Event.DEACTIVATE)
            Event.HEARTBEAT -> updateState()
        }
    }

    fun addListener(listener: LifecycleStateMachine.StateListener) = stateMachine.addListener(listener)

    fun removeListener(listener: LifecycleStateMachine.StateListener) = stateMachine.removeListener(listener)

    fun getState(): State = stateMachine.getState()

    /**
     * STARTING and HEARTBEAT count as active as well as ACTIVE.
     */
    fun isActive(): Boolean = with(stateMachine.getState()) {
        this != State.UNKNOWN && this != State.INACTIVE
    }

    fun sendHeartbeat() = sendEvent(Event.HEARTBEAT)

    fun activate() = sendEvent(Event.ACTIVATE)

    /**
     * Identical to activate(), so the event sent still depends on the current settings.
     */
    fun reactivate() = sendEvent(Event.ACTIVATE)

    fun deactivate() = sendEvent(Event.DEACTIVATE)
}
