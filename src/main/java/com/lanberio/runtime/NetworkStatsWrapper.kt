/*
 * Forwards data-usage queries to NetworkStatsManager, which is fetched lazily and exists only on
 * API 23 (M) and later. On older releases both queries return null. Before each query, the
 * subscriber id is normalised by emptyToNull.
 */
package com.lanberio.runtime

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.content.Context
import android.os.Build
import android.os.RemoteException
import com.tm.runtime.interfaces.NetworkStatsProvider

@SuppressLint("SystemServiceDetected")
class NetworkStatsWrapper(private val context: Context) : NetworkStatsProvider {

  private val managerLazy by lazy { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      context.getSystemService(Context.NETWORK_STATS_SERVICE) as NetworkStatsManager
    }
    else { null }
  }
  private val networkStatsManager get() = managerLazy

  companion object {
    /**
     * Maps an empty string to null and leaves null or any non-empty id unchanged, so a caller
     * passing an empty id gets the same query as one passing null.
     */
    private fun String?.emptyToNull() = if (this != null && this.isEmpty()) null else this
  }

  @TargetApi(Build.VERSION_CODES.M)
  @Throws(SecurityException::class, RemoteException::class)
  override fun queryDetails(
    networkType: Int, subscriberId: String?, startTime: Long,
    endTime: Long
  ): NetworkStats? = networkStatsManager?.queryDetails(networkType, subscriberId.emptyToNull(),
    startTime, endTime)

  @TargetApi(Build.VERSION_CODES.M)
  @Throws(RemoteException::class, SecurityException::class)
  override fun querySummary(
    networkType: Int, subscriberId: String?, startTime: Long,
    endTime: Long
  ): NetworkStats? = networkStatsManager?.querySummary(networkType, subscriberId.emptyToNull(),
    startTime, endTime)
}
