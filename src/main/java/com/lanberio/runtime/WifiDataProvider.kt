package com.lanberio.runtime

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.DhcpInfo
import android.net.NetworkCapabilities
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import com.tm.runtime.interfaces.WifiInfoProvider
import com.tm.wifi.WifiInfoSnapshot

/**
 * Wi-Fi state, scan results, configured networks and DHCP data from WifiManager.
 */
@Suppress("DEPRECATION")
@SuppressLint("SystemServiceDetected", "MissingPermission")
class WifiDataProvider(private val context: Context) : WifiInfoProvider {

  private val wifiManager: WifiManager? by lazy {
    context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
  }

  override fun getWifiState(): WifiInfoSnapshot? =
    wifiManager?.connectionInfo?.let { WifiInfoSnapshot.fromWifiInfo(it) }

  override fun getWifiStateCode(): Int = wifiManager?.wifiState ?: WifiManager.WIFI_STATE_UNKNOWN

  override fun isScanAlwaysAvailable(): Boolean = wifiManager?.isScanAlwaysAvailable ?: false

  override fun getScanResults(): List<ScanResult> =
    try { wifiManager?.scanResults } catch (e: SecurityException) { null } ?: emptyList()

  override fun isWifiEnabled(): Boolean = wifiManager?.isWifiEnabled ?: false

  override fun isWifiSupported(): Boolean =
    context.packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI)

  /**
   * The access point state has no public getter; the hidden one is read where the device has it.
   */
  override fun isHotspotEnabled(): Boolean = try {
    wifiManager?.javaClass?.getMethod("isWifiApEnabled")?.invoke(wifiManager) as? Boolean ?: false
  } catch (e: Exception) {
    false
  }

  /**
   * Switches Wi-Fi to the given WifiManager state code unless it is in that state already, or
   * always when forced.
   */
  override fun setWifiEnabled(wifiState: Int, forceSetting: Boolean): Boolean {
    val manager = wifiManager ?: return false
    if (!forceSetting && manager.wifiState == wifiState) return true
    return manager.setWifiEnabled(wifiState == WifiManager.WIFI_STATE_ENABLED)
  }

  override fun isWifiSecured(): Boolean {
    val info = wifiManager?.connectionInfo ?: return false
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      return info.currentSecurityType != WifiInfo.SECURITY_TYPE_OPEN
    }
    val capabilities = getScanResults().firstOrNull { it.BSSID == info.bssid }?.capabilities ?: return false
    return listOf("WEP", "WPA", "SAE", "EAP").any { capabilities.contains(it) }
  }

  override fun getConfiguredNetworks(): List<WifiConfiguration> =
    try { wifiManager?.configuredNetworks } catch (e: SecurityException) { null } ?: emptyList()

  override fun getDhcpInfo(): DhcpInfo? = wifiManager?.dhcpInfo

  override fun isWifiAvailable(): Boolean = isWifiSupported() && isWifiEnabled()

  override fun isConnectedToWifi(): Boolean {
    val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return connectivity.getNetworkCapabilities(connectivity.activeNetwork)
      ?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
  }

  override fun isWifiConnected(): Boolean = (wifiManager?.connectionInfo?.networkId ?: -1) != -1

  override fun isDhcpActive(): Boolean = (getDhcpInfo()?.ipAddress ?: 0) != 0

  override fun isNetworkOffloadEnabled(subscriptionId: Int, merged: Boolean): Boolean =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
      wifiManager?.isCarrierNetworkOffloadEnabled(subscriptionId, merged) == true
}
