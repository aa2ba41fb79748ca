/*
 * Wraps the platform LocationManager behind LocationProvider and fetches it from the context once,
 * on first use. Calls on it are null-safe and fall back to an empty list, false or null.
 */
package com.lanberio.runtime

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import com.tm.monitoring.MonitorManager
import com.tm.runtime.interfaces.LocationProvider

/**
 * Every call except getAllProviders and removeUpdates is gated on MonitorManager.canMonitor(). When
 * that is false, queries return false or null and update requests are dropped.
 */
@SuppressLint("MissingPermission", "SystemServiceDetected")
class LocationWrapper(private val context: Context) : LocationProvider {

  private val managerLazy by lazy { context.getSystemService(Context
          .LOCATION_SERVICE) as LocationManager }

  private val locationManager: LocationManager? get() =
    managerLazy

  /**
   * This call is not gated, so the provider list can still be read while monitoring is disallowed,
   * with an empty list as the fallback.
   */
  override fun getAllProviders(): List<String> =
    locationManager?.allProviders ?: listOf()

  override fun isProviderEnabled(provider: String): Boolean = if (MonitorManager.canMonitor()) {
      locationManager?.isProviderEnabled(provider) ?: false
    }
    else {
      false
    }

  override fun getLastKnownLocation(provider: String): Location? = if (MonitorManager.canMonitor()) {
      locationManager?.getLastKnownLocation(provider)
    }
    else {
      null
    }

  override fun requestLocationUpdates(provider: String, minTimeMs: Long, minDistanceM: Float,
                                      listener: LocationListener) {
    if (MonitorManager.canMonitor()) {
      locationManager?.requestLocationUpdates(provider, minTimeMs, minDistanceM, listener)
    }
  }

  override fun removeUpdates(listener: LocationListener) {
    // Leaving removal ungated lets a listener that was registered while monitoring was allowed
    // still be detached after canMonitor turns false.
    locationManager?.removeUpdates(listener)
  }
}
