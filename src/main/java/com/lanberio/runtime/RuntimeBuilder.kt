/*
 * Assembles the dependencies of DeviceRuntime. Calling build with a Context creates one
 * platform-backed implementation per interface, stores each in a property that only build can set,
 * and passes the builder to DeviceRuntime.initialize, whose constructor reads and null-checks
 * those properties. Because initialize keeps the first instance, only the first successful build
 * determines what the runtime serves.
 */
package com.lanberio.runtime

import android.content.Context
import com.tm.runtime.interfaces.ActivityManagerAccess
import com.tm.runtime.interfaces.AlarmScheduler
import com.tm.runtime.interfaces.CounterSink
import com.tm.runtime.interfaces.DefaultDisplayProvider
import com.tm.runtime.interfaces.DisplayProvider
import com.tm.runtime.interfaces.ImsRegistrationProvider
import com.tm.runtime.interfaces.JobSchedulerWrapper
import com.tm.runtime.interfaces.KeyValueLookup
import com.tm.runtime.interfaces.LocationProvider
import com.tm.runtime.interfaces.NetworkInfoProvider
import com.tm.runtime.interfaces.NetworkStatsProvider
import com.tm.runtime.interfaces.PackageInfoProvider
import com.tm.runtime.interfaces.PowerManagerWrapper
import com.tm.runtime.interfaces.RuntimeMarker
import com.tm.runtime.interfaces.SensorProvider
import com.tm.runtime.interfaces.StorageStatsProvider
import com.tm.runtime.interfaces.SubscriptionProvider
import com.tm.runtime.interfaces.TelephonyInfoProvider
import com.tm.runtime.interfaces.TimeProvider
import com.tm.runtime.interfaces.UsageStatsProvider
import com.tm.runtime.interfaces.WifiInfoProvider

class RuntimeBuilder {

  companion object {
  }

  /**
   * Every property stays null until build runs; the setters are private, so callers cannot
   * substitute their own implementations.
   */
  var context: Context? = null
    private set

  var timeProvider: TimeProvider? = null
    private set

  var wifiInfoProvider: WifiInfoProvider? = null
    private set

  var telephonyInfoProvider: TelephonyInfoProvider? = null
    private set

  var runtimeMarker: RuntimeMarker? = null
    private set

  var subscriptionProvider: SubscriptionProvider? = null
    private set

  var counterSink: CounterSink? = null
    private set

  var networkInfoProvider: NetworkInfoProvider? = null
    private set

  var alarmScheduler: AlarmScheduler? = null
    private set

  var powerManagerWrapper: PowerManagerWrapper? = null
    private set

  var locationProvider: LocationProvider? = null
    private set

  var usageStatsProvider: UsageStatsProvider? = null
    private set

  var activityManagerAccess: ActivityManagerAccess? = null
    private set

  var displayProvider: DisplayProvider? = null
    private set

  var networkStatsProvider: NetworkStatsProvider? = null
    private set

  var sensorProvider: SensorProvider? = null
    private set

  var defaultDisplayProvider: DefaultDisplayProvider? = null
    private set

  var keyValueLookup: KeyValueLookup? = null
    private set

  var jobSchedulerWrapper: JobSchedulerWrapper? = null
    private set

  var storageStatsProvider: StorageStatsProvider? = null
    private set

  var packageInfoProvider: PackageInfoProvider? = null
    private set

  var imsRegistrationProvider: ImsRegistrationProvider? = null
    private set

  /**
   * Each call creates new wrapper objects for the given context, even when a runtime already
   * exists and these objects will not be used. All assignments happen before initialize, which
   * requires every property to be non-null.
   */
  fun build(context: Context): DeviceRuntime {
    this.context = context
    this.timeProvider = SystemTimeProvider()
    this.wifiInfoProvider = WifiDataProvider(context)
    this.telephonyInfoProvider = TelephonyService(context)
    // Stored only so the DeviceRuntime constructor can confirm it is set; the runtime keeps no
    // reference to it.
    this.runtimeMarker = TelecomAccess(context)
    // Fully qualified because the imported interface of the same simple name would otherwise take
    // precedence over this package's class.
    this.subscriptionProvider = com.lanberio.runtime.SubscriptionProvider(context)
    this.counterSink = AudioVolumeController(context)
    this.networkInfoProvider = NetworkStateProvider(context)
    this.alarmScheduler = AlarmSchedulerImpl(context)
    this.powerManagerWrapper = PowerStateReader(context)
    this.locationProvider = LocationWrapper(context)
    this.usageStatsProvider = com.lanberio.runtime.UsageStatsProvider(context)
    this.activityManagerAccess = ActivityInfoProvider(context)
    this.displayProvider = DisplayInfoProvider2(context)
    this.networkStatsProvider = NetworkStatsWrapper(context)
    this.sensorProvider = SensorAccess(context)
    this.defaultDisplayProvider = DisplayInfoProvider(context)
    this.keyValueLookup = AppOpsChecker(context)
    this.jobSchedulerWrapper = com.lanberio.runtime.JobSchedulerWrapper(context)
    this.storageStatsProvider = com.lanberio.runtime.StorageStatsProvider(context)
    this.packageInfoProvider = PackageInfoWrapper(context)
    this.imsRegistrationProvider = ImsMmTelWrapper(context)

    // Returns the already initialized runtime if there is one; otherwise it returns a new instance
    // built from these properties.
    return DeviceRuntime.initialize(this)
  }

}
