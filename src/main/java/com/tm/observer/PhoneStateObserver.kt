/*
 * Turns legacy PhoneStateListener callbacks into overridable hooks for subclasses. A single
 * listener object is registered with the telephony provider under a mask that is the bitwise OR of
 * the flags held in activeEvents. addEventType and removeEventType edit that list and register the
 * listener again each time it changes. Each callback first calls the platform super implementation
 * and then hands a lambda to the event scheduler, so the hooks run wherever that scheduler
 * executes them rather than inside the telephony callback itself. Every hook defaults to a no-op,
 * so a subclass overrides only the events it asked for.
 */
package com.tm.observer

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.telephony.CellIdentity
import android.telephony.CellInfo
import android.telephony.CellLocation
import android.telephony.PhoneStateListener
import android.telephony.PreciseDataConnectionState
import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.TelephonyDisplayInfo
import com.tm.runtime.interfaces.TelephonyInfoProvider
import com.tm.monitoring.MonitorManager
import com.tm.scheduling.Schedulers

/**
 * Listener is the type stored by ObservableBase; nothing in this class notifies listeners itself,
 * so dispatching to them is left to subclasses inside their hooks.
 */
abstract class PhoneStateObserver<Listener>(telephonyManager: TelephonyInfoProvider) : ObservableBase<Listener>() {
    // Every callback is forwarded to the scheduler before reaching the overridable hooks below.
    private val phoneStateListener: PhoneStateListener = object : PhoneStateListener() {
        @SuppressLint("MissingPermission")
        @TargetApi(30)
        override fun onCallDisconnectCauseChanged(disconnectCause: Int, preciseDisconnectCause: Int) {
            super.onCallDisconnectCauseChanged(disconnectCause, preciseDisconnectCause)
            runOnScheduler { onCallDisconnectCause(disconnectCause, preciseDisconnectCause) }
        }

        override fun onCallForwardingIndicatorChanged(callForwardingIndicator: Boolean) {
            super.onCallForwardingIndicatorChanged(callForwardingIndicator)
            runOnScheduler { onCallForwardingIndicatorChanged2(callForwardingIndicator) }
        }

        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            super.onCallStateChanged(state, phoneNumber)
            runOnScheduler { onCallStateChanged2(state, phoneNumber) }
        }

        // Both the list and its elements may be null, and they are passed through unchanged, so
        // onCellInfoChanged2 must handle null.
        override fun onCellInfoChanged(cellInfo: MutableList<CellInfo?>?) {
            super.onCellInfoChanged(cellInfo)
            runOnScheduler { onCellInfoChanged2(cellInfo) }
        }

        // A null location is forwarded as is to onCellLocationChanged2.
        override fun onCellLocationChanged(location: CellLocation?) {
            super.onCellLocationChanged(location)
            runOnScheduler { onCellLocationChanged2(location) }
        }

        override fun onDataActivity(direction: Int) {
            super.onDataActivity(direction)
            runOnScheduler { onDataActivity2(direction) }
        }

        override fun onDataConnectionStateChanged(state: Int) {
            super.onDataConnectionStateChanged(state)
            runOnScheduler { onDataConnectionState(state) }
        }

        @SuppressLint("MissingPermission")
        @TargetApi(30)
        override fun onDisplayInfoChanged(telephonyDisplayInfo: TelephonyDisplayInfo) {
            super.onDisplayInfoChanged(telephonyDisplayInfo)
            runOnScheduler { onDisplayInfoChanged2(telephonyDisplayInfo) }
        }

        override fun onMessageWaitingIndicatorChanged(mwi: Boolean) {
            super.onMessageWaitingIndicatorChanged(mwi)
            runOnScheduler { onMessageWaitingIndicatorChanged2(mwi) }
        }

        @SuppressLint("MissingPermission")
        @TargetApi(30)
        override fun onPreciseDataConnectionStateChanged(dataConnectionState: PreciseDataConnectionState) {
            super.onPreciseDataConnectionStateChanged(dataConnectionState)
            runOnScheduler {
                onPreciseDataConnectionStateChanged2(
                    dataConnectionState
                )
            }
        }

        // All five arguments reach onRegistrationFailed2 in the same order, without conversion.
        override fun onRegistrationFailed(
            cellIdentity: CellIdentity,
            chosenPlmn: String,
            domain: Int,
            causeCode: Int,
            additionalCauseCode: Int
        ) {
            super.onRegistrationFailed(cellIdentity, chosenPlmn, domain, causeCode, additionalCauseCode)
            runOnScheduler { onRegistrationFailed2(cellIdentity, chosenPlmn, domain, causeCode, additionalCauseCode) }
        }

        // A null service state is forwarded unchanged, so the hook must accept null.
        override fun onServiceStateChanged(serviceState: ServiceState?) {
            super.onServiceStateChanged(serviceState)
            runOnScheduler { onServiceStateChanged2(serviceState) }
        }

        override fun onSignalStrengthChanged(asu: Int) {
            super.onSignalStrengthChanged(asu)
            runOnScheduler { onSignalStrengthChanged2(asu) }
        }

        override fun onSignalStrengthsChanged(signalStrength: SignalStrength?) {
            super.onSignalStrengthsChanged(signalStrength)
            runOnScheduler { onSignalStrengthsChanged2(signalStrength) }
        }

        // This is separate from the one-argument overload above, and each one forwards to its own
        // hook; a subclass that needs the network type overrides
        // onDataConnectionStateChangedWithRat.
        override fun onDataConnectionStateChanged(state: Int, networkType: Int) {
            super.onDataConnectionStateChanged(state, networkType)
            runOnScheduler {
                onDataConnectionStateChangedWithRat(
                    state,
                    networkType
                )
            }
        }
    }
    /**
     * Exposed to subclasses, which use the same provider for their own registrations and queries;
     * SignalStrengthObserver registers its callback here and reads dataState from it.
     */
    val telephonyManager: TelephonyInfoProvider
    /**
     * Holds distinct event flags, because addEventType refuses duplicates; order is irrelevant
     * since the flags are only ORed together.
     */
    private val activeEvents: MutableList<Int?> = ArrayList<Int?>()

    init {
        this.telephonyManager = telephonyManager
    }

    // Registers the listener for the union of all requested event flags.
    private fun updateListenerMask() {
        // Example: flags 0x1 and 0x100 give 0x101. An empty list leaves 0, the value of
        // LISTEN_NONE, so no events are delivered.
        var eventMask = 0
        for (bitflag in activeEvents) {
            // The non-null assertion holds for entries added through addEventType, whose parameter
            // is a non-null Int.
            eventMask = eventMask or bitflag!!
        }
        telephonyManager.listenPhoneState(phoneStateListener, eventMask)
    }

    /**
     * Only the hand-off can fail here. If execute throws, the exception is reported to
     * MonitorManager and that one event is dropped instead of propagating back into the telephony
     * callback.
     */
    private fun runOnScheduler(runnable: Runnable) {
        try {
            Schedulers.eventScheduler2.execute(runnable)
        } catch (e: Exception) {
            MonitorManager.reportException(e)
        }
    }

    /**
     * A flag already present is a no-op and causes no new registration; otherwise the listener is
     * registered again at once with the wider mask.
     */
    fun addEventType(type: Int) {
        if (!activeEvents.contains(type)) {
            activeEvents.add(type)
            updateListenerMask()
        }
    }

    /**
     * A flag that is not present is ignored; remove matches by value here, not by index.
     */
    fun removeEventType(type: Int) {
        if (activeEvents.contains(type)) {
            activeEvents.remove(type)
            // The listener is cleared before the remaining union is registered; removing the last
            // flag ends with a second registration under mask 0.
            telephonyManager.listenPhoneState(phoneStateListener, PhoneStateListener.LISTEN_NONE)
            updateListenerMask()
        }
    }

    /**
     * Default no-op hooks, one for each callback above; they run through
     * Schedulers.eventScheduler2, not on the thread that delivered the callback.
     */
    open fun onDataConnectionState(newState: Int) {}
    open fun onDataActivity2(direction: Int) {}
    open fun onCallDisconnectCause(disconnectCause: Int, preciseDisconnectCause: Int) {}
    open fun onCallStateChanged2(state: Int, incomingNumber: String?) {}
    open fun onRegistrationFailed2(
        cellIdentity: CellIdentity,
        chosenPlmn: String,
        domain: Int,
        causeCode: Int,
        additionalCauseCode: Int
    ) {
    }

    open fun onCellLocationChanged2(location: CellLocation?) {}
    open fun onPreciseDataConnectionStateChanged2(dataConnectionState: PreciseDataConnectionState) {}
    open fun onServiceStateChanged2(serviceState: ServiceState?) {}
    open fun onSignalStrengthsChanged2(signalStrength: SignalStrength?) {}
    open fun onDisplayInfoChanged2(telephonyDisplayInfo: TelephonyDisplayInfo) {}
    open fun onCellInfoChanged2(cellInfo: MutableList<CellInfo?>?) {}
    open fun onCallForwardingIndicatorChanged2(cfi: Boolean) {}
    open fun onSignalStrengthChanged2(asu: Int) {}
    open fun onDataConnectionStateChangedWithRat(state: Int, networkType: Int) {}
    open fun onMessageWaitingIndicatorChanged2(mwi: Boolean) {}
}
