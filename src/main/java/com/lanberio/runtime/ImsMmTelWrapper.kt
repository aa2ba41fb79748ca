/*
 * Exposes per-subscription IMS MMTEL settings and callback registration through
 * ImsRegistrationProvider, backed by an ImsMmTelManager that is created lazily. Every query and
 * every register or unregister call first fetches the cached manager through getMmTelManager. It
 * then hands that manager to runIf together with an SDK-level and isFeatureEnabled check and a
 * fallback value: false for flags, -1 for the Wi-Fi mode and Unit for callbacks. getMmTelManager
 * returns null for a wrapper built with the default invalid subscription id, and createManager
 * builds a fresh wrapper for another subscription.
 */
package com.lanberio.runtime

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.ims.ImsManager
import android.telephony.ims.ImsMmTelManager
import android.telephony.ims.RegistrationManager
import androidx.annotation.RequiresApi
import com.tm.monitoring.MonitorManager
import com.tm.runtime.interfaces.ImsRegistrationProvider
import com.tm.util.isFeatureEnabled
import com.tm.util.isSdkAtLeast
import com.tm.util.runIf
import java.util.concurrent.Executor

@SuppressLint("MissingPermission")
class ImsMmTelWrapper(
  private val context: Context,
  private val subscriptionId: Int = SubscriptionManager.INVALID_SUBSCRIPTION_ID
) : ImsRegistrationProvider {

  /**
   * Cached manager that stays null until a creation attempt succeeds, so a skipped or failed
   * creation is tried again on the next call.
   */
  private var mmTelManager: ImsMmTelManager? = null

  private fun getMmTelManager(): ImsMmTelManager? {
    // Creation is attempted only when nothing is cached, the device runs API 30 (R) or later and
    // subscriptionId is valid; the default INVALID_SUBSCRIPTION_ID fails the last test on every
    // call.
    if (mmTelManager == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
        SubscriptionManager.isValidSubscriptionId(subscriptionId)) {
      mmTelManager = createMmTelManager(subscriptionId)
    }
    return mmTelManager
  }

  @TargetApi(Build.VERSION_CODES.R)
  override fun isVoWiFiRoamingSettingEnabled(): Boolean =
    getMmTelManager().runIf(isSdkAtLeast(30) && isFeatureEnabled(), false) {
      isVoWiFiRoamingSettingEnabled()
    }

  @TargetApi(Build.VERSION_CODES.R)
  override fun isAdvancedCallingSettingEnabled(): Boolean =
    getMmTelManager().runIf(isSdkAtLeast(30) && isFeatureEnabled(), false) {
      isAdvancedCallingSettingEnabled()
    }

  @TargetApi(Build.VERSION_CODES.S)
  override fun isCrossSimCallingEnabled(): Boolean =
    getMmTelManager().runIf(isSdkAtLeast(31) && isFeatureEnabled(), false) {
      isCrossSimCallingEnabled()
    }

  @TargetApi(Build.VERSION_CODES.R)
  override fun isTtyOverVolteEnabled(): Boolean =
    getMmTelManager().runIf(isSdkAtLeast(30) && isFeatureEnabled(), false) {
      isTtyOverVolteEnabled()
    }

  @TargetApi(Build.VERSION_CODES.R)
  override fun getVoWiFiModeSetting(): Int =
    getMmTelManager().runIf(isSdkAtLeast(30) && isFeatureEnabled(), -1) {
      voWiFiModeSetting
    }

  @SuppressLint("SystemServiceDetected")
  @RequiresApi(Build.VERSION_CODES.R)
  private fun createMmTelManager(subscriptionId: Int): ImsMmTelManager? =
    try {
      (context.getSystemService(Context.TELEPHONY_IMS_SERVICE) as ImsManager).
          getImsMmTelManager(subscriptionId)
    }
    catch(e: Exception) {
      // Any exception from the service lookup, the cast or getImsMmTelManager is passed to
      // MonitorManager.reportException and becomes null, which leaves mmTelManager unset for a
      // later retry.
      MonitorManager.reportException(e)
      null
    }

  @TargetApi(Build.VERSION_CODES.R)
  override fun unregisterRegistrationCallback(callback: RegistrationManager.RegistrationCallback) {
    // The callback methods pass Unit as the fallback because they return nothing.
    getMmTelManager().runIf(isSdkAtLeast(30) && isFeatureEnabled(), Unit) {
      unregisterImsRegistrationCallback(callback)
    }
  }

  @TargetApi(Build.VERSION_CODES.R)
  override fun registerCapabilityCallback(executor: Executor, callback: ImsMmTelManager
        .CapabilityCallback) {
    getMmTelManager().runIf(isSdkAtLeast(30) && isFeatureEnabled(), Unit)
      { registerMmTelCapabilityCallback(executor, callback)
      }
  }

  @TargetApi(Build.VERSION_CODES.R)
  override fun registerRegistrationCallback(executor: Executor, callback: RegistrationManager
        .RegistrationCallback) {
    getMmTelManager().runIf(isSdkAtLeast(30) && isFeatureEnabled(), Unit)
        { registerImsRegistrationCallback(executor, callback) }
  }

  @TargetApi(Build.VERSION_CODES.R)
  override fun isVoWiFiSettingEnabled() = getMmTelManager().
    runIf(isSdkAtLeast(30) && isFeatureEnabled(), false) { isVoWiFiSettingEnabled() }

  @TargetApi(Build.VERSION_CODES.R)
  override fun unregisterCapabilityCallback(callback: ImsMmTelManager.CapabilityCallback) {
    getMmTelManager().runIf(isSdkAtLeast(30) && isFeatureEnabled(), Unit)
      { unregisterMmTelCapabilityCallback(callback) }
  }

  @TargetApi(Build.VERSION_CODES.R)
  override fun isVtSettingEnabled(): Boolean =
    getMmTelManager().runIf(isSdkAtLeast(30) && isFeatureEnabled(), false) { isVtSettingEnabled }

  //// Factory methods
  @RequiresApi(Build.VERSION_CODES.R)
  override fun createManager(context: Context, subscriptionId: Int) = ImsMmTelWrapper(
    context, subscriptionId)
}
