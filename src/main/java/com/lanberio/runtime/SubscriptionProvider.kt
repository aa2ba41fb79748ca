/*
 * Reports SIM subscription data from SubscriptionManager: the active subscriptions, the default
 * voice and data ids, a multi-SIM configuration label, and change listeners. The manager is
 * fetched lazily and only on API 22 and above. Below API 24, the default ids come through a
 * ReflectionInvoker that is built only on API 23 and lower. Listing subscriptions and adding or
 * removing listeners require phone-state permission, from either MonitorManager's checker or
 * BuildInfo.permissions. Exceptions are reported to MonitorManager and turned into -1, an empty
 * list or no action.
 */
package com.lanberio.runtime

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.telephony.SubscriptionManager
import androidx.annotation.RequiresApi
import com.tm.device.subscription.SimSubscription
import com.tm.monitoring.MonitorManager
import com.tm.util.ReflectionInvoker
import com.tm.util.isSdkAtMost

@SuppressLint("SystemServiceDetected")
class SubscriptionProvider(private val context: Context) : com.tm.runtime.interfaces.SubscriptionProvider {

    private val subscriptionManagerLazy = lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) context
            .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        else null
    }

    private val subscriptionManager: SubscriptionManager?
        get() = subscriptionManagerLazy.value

    // Helper for calling hidden SubscriptionManager methods by reflection.
    private val telephonyHelperLazy = lazy {
        if (isSdkAtMost(Build.VERSION_CODES.M)) {
            try {
                ReflectionInvoker(Any(), Any::javaClass.javaClass)
            } catch (throwable: Throwable) {
                // When construction fails, the helper stays null, so the reflective id lookups
                // fall through to -1.
                MonitorManager.reportThrowable(throwable)
                null
            }
        } else null
    }

    private val telephonyHelper: ReflectionInvoker?
        get() = telephonyHelperLazy.value

    @get:RequiresApi(Build.VERSION_CODES.N)
    private val defaultSubscriptions: List<SimSubscription>
        get() {
            // setOf removes duplicates, so if the voice and data defaults are the same id (for
            // example both 3), only one subscription is produced.
            return setOf(
                SubscriptionManager.getDefaultVoiceSubscriptionId(),
                SubscriptionManager.getDefaultDataSubscriptionId()
            )
                .map {
                    // The slot index is read only above Q; at or below Q, -1 is passed as the
                    // slot.
                    SimSubscription.forSubscription(
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) SubscriptionManager.getSlotIndex(it) else -1,
                        it
                    )
                }
        }

    /**
     * Maps the maximum number of active subscriptions to a multi-SIM configuration name.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    override fun getMultiSimConfiguration(): String = when (getMaxActiveSubscriptionCount()) {
        // The count maps to a label, so 2 gives "DSDSA". A null manager gives a count of 0, which
        // lands in "UNKNOWN".
        1 -> "DSS"
        2 -> "DSDSA"
        3 -> "TSTS"
        else -> "UNKNOWN"
    }

    /**
     * Returns the default data subscription id, or -1 if it cannot be read.
     */
    @TargetApi(Build.VERSION_CODES.N)
    override fun getDefaultDataSubscriptionId(): Int {
        return try {
            // From N on, the static platform getter is used. Below N, a hidden method is invoked
            // by name on the manager, and a null result becomes -1. A non-Int result fails the
            // cast, and the catch also turns that into -1.
            if (BuildInfo.sdkInt >= Build.VERSION_CODES.N) SubscriptionManager.getDefaultDataSubscriptionId()
            else {
                (telephonyHelper?.invoke("getDefaultDataSubId", subscriptionManager) ?: -1) as Int
            }
        } catch (exception: Exception) {
            MonitorManager.reportException(exception)
            -1
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    override fun getDefaultVoiceSubscriptionId(): Int {
        return try {
            // Uses the same two paths as getDefaultDataSubscriptionId, with the voice method name.
            if (BuildInfo.sdkInt >= Build.VERSION_CODES.N) SubscriptionManager.getDefaultVoiceSubscriptionId()
            else (telephonyHelper?.invoke("getDefaultVoiceSubId", subscriptionManager) ?: -1) as Int
        } catch (exception: Exception) {
            MonitorManager.reportException(exception)
            -1
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    fun getMaxActiveSubscriptionCount(): Int {
        // A null manager yields 0, which getMultiSimConfiguration reports as "UNKNOWN".
        return subscriptionManager?.activeSubscriptionInfoCountMax ?: 0
    }

    /** Registers [listener] for subscription changes when permitted. */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    override fun addSubscriptionListener(listener: SubscriptionManager.OnSubscriptionsChangedListener?) {
        try {
            // Either permission source is enough. Without permission, the listener is silently not
            // registered.
            if (MonitorManager.getPermissionChecker()?.hasPhoneState() == true || BuildInfo.permissions.isGranted) {
                subscriptionManager?.addOnSubscriptionsChangedListener(listener)
            }
        } catch (exception: Exception) {
            MonitorManager.reportException(exception)
        }
    }

    /** Get active subscription info list. */
    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    override fun getSubscriptions(): List<SimSubscription> {
        return try {
            if (MonitorManager.getPermissionChecker()?.hasPhoneState() == true || BuildInfo.permissions.isGranted) {
                // A null manager or a null list becomes an empty list through orEmpty.
                subscriptionManager?.activeSubscriptionInfoList?.map {
                    SimSubscription.fromSubscriptionInfo(it)
                }.orEmpty()
            } else {
                // Without permission, API 24 and above fall back to the default voice and data
                // ids, which are read statically and need no manager.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                    defaultSubscriptions
                } else {
                    emptyList()
                }
            }
        } catch (exception: Exception) {
            MonitorManager.reportException(exception)
            emptyList()
        }
    }

    /** Unregisters [listener] from subscription changes when permitted. */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    override fun removeSubscriptionListener(listener: SubscriptionManager.OnSubscriptionsChangedListener?) {
        try {
            if (MonitorManager.getPermissionChecker()?.hasPhoneState() == true || BuildInfo.permissions.isGranted) {
                // Uses the same permission gate as addSubscriptionListener, so a listener added
                // without permission is also never removed here.
                subscriptionManager?.removeOnSubscriptionsChangedListener(listener)
            }
        } catch (exception: Exception) {
            MonitorManager.reportException(exception)
        }
    }

}
