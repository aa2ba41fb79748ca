/*
 * Holds one process-wide set of platform service wrappers and hands them out through static
 * accessors. RuntimeBuilder fills in every dependency and calls initialize, which constructs the
 * single instance the first time only; the accessors other than the SDK and manufacturer ones go
 * through requireInstance and throw until that has happened. The SDK level and manufacturer come
 * from a separately cached DeviceInfo, so they work before initialization. Signal and IMS lookups
 * are resolved per call against the default voice or data subscription rather than returned as
 * stored.
 */
package com.lanberio.runtime

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.ChecksSdkIntAtLeast
import com.tm.runtime.interfaces.ActivityManagerAccess
import com.tm.runtime.interfaces.AlarmScheduler
import com.tm.runtime.interfaces.CounterSink
import com.tm.runtime.interfaces.DefaultDisplayProvider
import com.tm.runtime.interfaces.DisplayProvider
import com.tm.runtime.interfaces.IdentityProvider
import com.tm.runtime.interfaces.ImsRegistrationProvider
import com.tm.runtime.interfaces.JobSchedulerWrapper
import com.tm.runtime.interfaces.KeyValueLookup
import com.tm.runtime.interfaces.LocationProvider
import com.tm.runtime.interfaces.NetworkInfoProvider
import com.tm.runtime.interfaces.NetworkStatsProvider
import com.tm.runtime.interfaces.PackageInfoProvider
import com.tm.runtime.interfaces.PowerManagerWrapper
import com.tm.runtime.interfaces.SensorProvider
import com.tm.runtime.interfaces.StorageStatsProvider
import com.tm.runtime.interfaces.SubscriptionProvider
import com.tm.runtime.interfaces.TelephonyInfoProvider
import com.tm.runtime.interfaces.TimeProvider
import com.tm.runtime.interfaces.UsageStatsProvider
import com.tm.runtime.interfaces.WifiInfoProvider

/**
 * The constructor is private, so the only way in is initialize, normally reached through
 * RuntimeBuilder.build. Property initializers and the init block run top to bottom, so a missing
 * dependency throws IllegalStateException at the first null field in that order, and no instance
 * is stored.
 */
class DeviceRuntime private constructor(
  builder: RuntimeBuilder
) {

  /**
   * Selects which default subscription a lookup targets; NONE resolves to id -1.
   */
  private enum class NetworkKind {
    NONE,
    VOICE,
    DATA
  }

  companion object {
    /**
     * Shared by getSdkVersion and getManufacturer; it is created on first use of either and does
     * not depend on the runtime instance.
     */
    private var deviceInfo: IdentityProvider? = null

    /**
     * Holds a Context, hence the lint suppression; it is set by initialize and never cleared.
     */
    @SuppressLint("StaticFieldLeak")
    private var instance: DeviceRuntime? = null

    /**
     * Only the first successful call builds an instance; later calls return it unchanged and do
     * not read the passed builder. If the constructor throws, instance stays null, so a later call
     * can try again.
     */
    fun initialize(builder: RuntimeBuilder): DeviceRuntime {
      if (instance == null) {
        instance = DeviceRuntime(builder)
      }
      return requireInstance()
    }

    private fun resolveSignalProvider(kind: NetworkKind): TelephonyInfoProvider {
      // Below API 22 the default provider is used as is
      if (getSdkVersion() < 22) {
        return requireInstance().telephonyInfoProvider
      }

      // The id is the default voice or data subscription id of the kind.
      return requireInstance().telephonyInfoProvider.forSubscription(resolveSubscriptionId(kind))
    }

    /**
     * Unlike the signal path there is no API level check: each call goes through createManager
     * with the runtime's stored context and the resolved subscription id.
     */
    private fun resolveCellProvider(kind: NetworkKind): ImsRegistrationProvider {
      val subscriptionId = resolveSubscriptionId(kind)
      return requireInstance().imsRegistrationProvider.createManager(requireInstance().context, subscriptionId)
    }

    /**
     * VOICE maps to the default voice subscription id, DATA to the default data subscription id,
     * and NONE to -1.
     */
    private fun resolveSubscriptionId(kind: NetworkKind): Int {
      return when (kind) {
        NetworkKind.VOICE -> getSubscriptionProvider().getDefaultVoiceSubscriptionId()
        NetworkKind.DATA -> getSubscriptionProvider().getDefaultDataSubscriptionId()
        else -> -1
      }
    }

    /**
     * Throws IllegalStateException when initialize has not yet stored an instance.
     */
    private fun requireInstance(): DeviceRuntime {
      return checkNotNull(instance)
    }

    /**
     * The annotation tells lint that a true result guarantees SDK_INT >= sdk. Example: on SDK 30,
     * isAtLeastSdk(29) is true and isAtLeastSdk(31) is false.
     */
    @JvmStatic
    @ChecksSdkIntAtLeast(parameter = 0)
    fun isAtLeastSdk(sdk: Int): Boolean {
      return getSdkVersion() >= sdk
    }

    @JvmStatic
    fun getActivityManagerAccess(): ActivityManagerAccess {
      return requireInstance().activityManagerAccess
    }

    /**
     * The subscription id is looked up again on every call rather than cached.
     */
    @JvmStatic
    fun getSignalProviderForData(): TelephonyInfoProvider {
      return resolveSignalProvider(NetworkKind.DATA)
    }

    @JvmStatic
    fun getSignalProviderForVoice(): TelephonyInfoProvider {
      return resolveSignalProvider(NetworkKind.VOICE)
    }

    @JvmStatic
    fun getAlarmScheduler(): AlarmScheduler {
      return requireInstance().alarmScheduler
    }

    @JvmStatic
    fun getKeyValueLookup(): KeyValueLookup {
      return requireInstance().keyValueLookup
    }

    @JvmStatic
    fun getCounterSink(): CounterSink {
      return requireInstance().counterSink
    }

    @JvmStatic
    fun getTimeProvider(): TimeProvider {
      return requireInstance().timeProvider
    }

    @JvmStatic
    fun getNetworkInfoProvider(): NetworkInfoProvider {
      return requireInstance().networkInfoProvider
    }

    @JvmStatic
    fun getDisplayProvider(): DisplayProvider {
      return requireInstance().displayProvider
    }

    /**
     * Always targets the default voice subscription; no data variant is exposed.
     */
    fun getImsRegistrationProvider(): ImsRegistrationProvider {
      return resolveCellProvider(NetworkKind.VOICE)
    }

    @JvmStatic
    fun getJobSchedulerWrapper(): JobSchedulerWrapper {
      return requireInstance().jobSchedulerWrapper
    }

    @JvmStatic
    fun getLocationProvider(): LocationProvider {
      return requireInstance().locationProvider
    }

    /**
     * Works before initialize, since it reads only the cached DeviceInfo.
     */
    fun getManufacturer(): String {
      if (deviceInfo == null) {
        deviceInfo = DeviceInfo()
      }
      return deviceInfo!!.getIdentifier()
    }

    @JvmStatic
    fun getNetworkStatsProvider(): NetworkStatsProvider {
      return requireInstance().networkStatsProvider
    }

    @JvmStatic
    fun getPackageInfoProvider(): PackageInfoProvider {
      return requireInstance().packageInfoProvider
    }

    @JvmStatic
    fun getPowerManagerWrapper(): PowerManagerWrapper {
      return requireInstance().powerManagerWrapper
    }

    @JvmStatic
    fun getSdkVersion(): Int {
      if (deviceInfo == null) {
        deviceInfo = DeviceInfo()
      }
      return deviceInfo!!.getVersion()
    }

    @JvmStatic
    fun getSensorProvider(): SensorProvider {
      return requireInstance().sensorProvider
    }

    @JvmStatic
    fun getStorageStatsProvider(): StorageStatsProvider {
      return requireInstance().storageStatsProvider
    }

    @JvmStatic
    fun getSubscriptionProvider(): SubscriptionProvider {
      return requireInstance().subscriptionProvider
    }

    /**
     * Returns the stored provider without narrowing it to any subscription, unlike the voice and
     * data variants.
     */
    @JvmStatic
    fun getSignalProvider(): TelephonyInfoProvider {
      return requireInstance().telephonyInfoProvider
    }

    @JvmStatic
    fun getUsageStatsProvider(): UsageStatsProvider {
      return requireInstance().usageStatsProvider
    }

    @JvmStatic
    fun getWifiInfoProvider(): WifiInfoProvider {
      return requireInstance().wifiInfoProvider
    }

    fun getDefaultDisplayProvider(): DefaultDisplayProvider {
      return requireInstance().defaultDisplayProvider
    }
  }

  /**
   * Kept for resolveCellProvider, which passes it to createManager.
   */
  private val context = checkNotNull(builder.context)
  private val wifiInfoProvider = checkNotNull(builder.wifiInfoProvider)
  private val telephonyInfoProvider = checkNotNull(builder.telephonyInfoProvider)

  init {
    // Must be set on the builder even though it is not kept here
    checkNotNull(builder.runtimeMarker)
  }

  private val subscriptionProvider = checkNotNull(builder.subscriptionProvider)
  private val counterSink = checkNotNull(builder.counterSink)
  private val networkInfoProvider = checkNotNull(builder.networkInfoProvider)
  private val alarmScheduler = checkNotNull(builder.alarmScheduler)
  private val powerManagerWrapper = checkNotNull(builder.powerManagerWrapper)
  private val locationProvider = checkNotNull(builder.locationProvider)
  private val usageStatsProvider = checkNotNull(builder.usageStatsProvider)
  private val activityManagerAccess = checkNotNull(builder.activityManagerAccess)
  private val displayProvider = checkNotNull(builder.displayProvider)
  private val networkStatsProvider = checkNotNull(builder.networkStatsProvider)
  private val sensorProvider = checkNotNull(builder.sensorProvider)
  private val defaultDisplayProvider = checkNotNull(builder.defaultDisplayProvider)
  private val keyValueLookup = checkNotNull(builder.keyValueLookup)
  private val jobSchedulerWrapper = checkNotNull(builder.jobSchedulerWrapper)
  private val storageStatsProvider = checkNotNull(builder.storageStatsProvider)
  private val packageInfoProvider = checkNotNull(builder.packageInfoProvider)
  private val imsRegistrationProvider = checkNotNull(builder.imsRegistrationProvider)
  private val timeProvider = checkNotNull(builder.timeProvider)

}
