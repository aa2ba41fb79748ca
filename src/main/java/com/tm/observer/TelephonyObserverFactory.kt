/*
 * Builds telephony observers, choosing the implementation class by SDK level and, on multi-SIM
 * devices, putting off construction to a PerSimObserver. Each public create method passes a
 * constructor lambda to createObserver. createObserver either wraps that lambda in a
 * PerSimObserver tied to the ObserverHub or applies it at once to the runtime's current signal
 * provider. Most methods pick one class for SDK 31 and above and another below it; the physical
 * channel observer has no counterpart below 31 and returns an empty observable there.
 */
package com.tm.observer

import android.annotation.SuppressLint
import android.os.Build
import com.lanberio.runtime.DeviceRuntime
import com.tm.runtime.interfaces.TelephonyInfoProvider

/**
 * Lint's new-API check is silenced for the whole object; only the SDK branches inside each method
 * keep API-31 classes off older devices.
 */
@SuppressLint("NewApi")
object TelephonyObserverFactory {

    /**
     * Chooses how an observer is built. It is either wrapped in a PerSimObserver that gets the
     * provider later, or built at once from the runtime's current provider.
     */
    private fun <T> createObserver(
        roObserver: ObserverHub,
        provider: (TelephonyInfoProvider) -> ListenerRegistry<T>
    ): ListenerRegistry<T> {

        if (this.isWrappedSupported()) {
            // PerSimObserver receives the constructor lambda rather than an observer, so
            // construction happens whenever it calls the lambda with a provider.
            return PerSimObserver<ListenerRegistry<T>, T>({ this.invokeFactory(provider, it) }, roObserver)
        } else {
            // Single-SIM or pre-22 path: one observer is built now and bound to whatever provider
            // getSignalProvider returns at this moment, and roObserver is not used.
            return provider(DeviceRuntime.getSignalProvider())
        }
    }

    private fun <T> invokeFactory(
        roObserverSupplier: (TelephonyInfoProvider) -> ListenerRegistry<T>,
        telephonyInfo: TelephonyInfoProvider
    ): ListenerRegistry<T> {
        // Applies the supplier to the given provider and returns its result unchanged.
        return roObserverSupplier(telephonyInfo)
    }

    private fun isWrappedSupported(): Boolean {
        // The SDK check comes first, so below 22 the provider is never asked whether it is
        // multi-SIM.
        if (!DeviceRuntime.isAtLeastSdk(22)) {
            return false
        } else {
            // Example: SDK 33 with two SIMs returns true and takes the wrapped path, while SDK 33
            // with one SIM returns false and builds a single observer.
            return DeviceRuntime.getSignalProvider().isMultiSim
        }
    }

    @JvmStatic
    fun createServiceStateObserver(roObserver: ObserverHub): ListenerRegistry<QosListener2> {
        // SDK_INT is read once, when this method runs, and decides which class every later per-SIM
        // construction uses.
        return if (Build.VERSION.SDK_INT >= 31) {
            createObserver(roObserver) { telephonyManager: TelephonyInfoProvider ->
                ServiceStateObserver(
                    telephonyManager
                )
            }
        } else {
            createObserver(roObserver) { telephonyManager: TelephonyInfoProvider ->
                BearerObserver(
                    telephonyManager
                )
            }
        }
    }

    @JvmStatic
    fun createPhysicalChannelObserver(roObserver: ObserverHub): ListenerRegistry<SignalListListener> {
        return if (Build.VERSION.SDK_INT >= 31) {
            createObserver(roObserver) { telephonyManager: TelephonyInfoProvider ->
                PhysicalChannelObserver(
                    telephonyManager
                )
            }
        } else EmptyObservables.emptyObservable()
    }

    @JvmStatic
    fun createImsObserver(roObserver: ObserverHub): ListenerRegistry<ImsListener> {
        return if (Build.VERSION.SDK_INT >= 31) {
            createObserver(roObserver) { telephonyManager: TelephonyInfoProvider ->
                CallEventObserver(
                    telephonyManager
                )
            }
        } else {
            createObserver(roObserver) { telephonyManager: TelephonyInfoProvider ->
                CallStateObserver(
                    telephonyManager
                )
            }
        }
    }

    @JvmStatic
    fun createDataConnectionStateObserver(roObserver: ObserverHub): ListenerRegistry<SignalChangeListener> {
        return if (Build.VERSION.SDK_INT >= 31) {
            createObserver(roObserver) { telephonyManager: TelephonyInfoProvider ->
                ConnectionObserver(
                    telephonyManager
                )
            }
        } else {
            createObserver(roObserver) { telephonyManager: TelephonyInfoProvider ->
                SignalEventObserver(
                    telephonyManager
                )
            }
        }
    }

    @JvmStatic
    fun createDisplayInfoObserver(roObserver: ObserverHub): ListenerRegistry<QosListener> {
        return if (Build.VERSION.SDK_INT >= 31) {
            createObserver(roObserver) { telephonyManager: TelephonyInfoProvider ->
                DisplayInfoObserver(
                    telephonyManager
                )
            }
        } else {
            createObserver(roObserver) { telephonyManager: TelephonyInfoProvider ->
                DisplayInfoLegacyObserver(
                    telephonyManager
                )
            }
        }
    }

    @JvmStatic
    fun createRadioObserver(roObserver: ObserverHub): ListenerRegistry<RadioListener> {
        return createObserver(roObserver) {
            // Unlike the other methods, the version check sits inside the lambda, so it is made
            // again each time an observer is built for a provider.
            if (DeviceRuntime.isAtLeastSdk(31)) {
                return@createObserver CellInfoObserver(it)
            } else {
                return@createObserver CellSignalObserver(it)
            }
        }
    }

    @JvmStatic
    fun createCellLocationObserver(roObserver: ObserverHub): ListenerRegistry<CellListener> {
        return if (Build.VERSION.SDK_INT >= 31) {
            createObserver(roObserver) { telephonyManager: TelephonyInfoProvider ->
                CellLocationObserver(
                    telephonyManager
                )
            }
        } else {
            createObserver(roObserver) { telephonyManager: TelephonyInfoProvider ->
                CellLocationPollObserver(
                    telephonyManager
                )
            }
        }
    }

    @JvmStatic
    fun createNetworkTypeObserver(roObserver: ObserverHub): ListenerRegistry<NetworkTypeListener> {
        return if (Build.VERSION.SDK_INT >= 31) {
            createObserver(roObserver) { telephonyManager: TelephonyInfoProvider ->
                DataActivityObserver(
                    telephonyManager
                )
            }
        } else {
            createObserver(roObserver) { telephonyManager: TelephonyInfoProvider ->
                CellInfoObserver2(
                    telephonyManager
                )
            }
        }
    }

    @JvmStatic
    fun createSignalStrengthObserver(roObserver: ObserverHub): ListenerRegistry<SignalStrengthListener> {
        return if (Build.VERSION.SDK_INT >= 31) {
            // SignalStrengthObserver requires API S, and this branch is the only place it is
            // constructed.
            createObserver(roObserver) { telephonyManager: TelephonyInfoProvider ->
                SignalStrengthObserver(
                    telephonyManager
                )
            }
        } else {
            createObserver(roObserver) { telephonyManager: TelephonyInfoProvider ->
                SignalStrengthLegacyObserver(
                    telephonyManager
                )
            }
        }
    }

    @JvmStatic
    fun createDataConnectionObserver(roObserver: ObserverHub): ListenerRegistry<DataConnectionListener> {
        // The SDK 31 and above branch builds VoiceObserver, and lower levels get
        // NetworkRegistrationObserver, both through the same single-SIM or per-SIM choice.
        return if (Build.VERSION.SDK_INT >= 31) {
            createObserver(roObserver) { telephonyManager: TelephonyInfoProvider ->
                VoiceObserver(
                    telephonyManager
                )
            }
        } else {
            createObserver(roObserver) { telephonyManager: TelephonyInfoProvider ->
                NetworkRegistrationObserver(
                    telephonyManager
                )
            }
        }
    }
}
