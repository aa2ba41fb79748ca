package com.tm.wifi

import android.annotation.SuppressLint
import android.net.wifi.WifiInfo
import android.os.Build
import com.tm.util.runIfMinSdk

/**
 * Captures a snapshot of network information for a Wi-Fi connection at a given time.
 *
 * This class is intended to encapsulate various properties and attributes of a Wi-Fi connection,
 * providing a comprehensive view of the connection state.
 *
 * Data members:
 * @property ssid The Service Set Identifier (SSID), the name of the Wi-Fi network.
 * @property bssid The Basic Service Set Identifier (BSSID), the MAC address of the Wi-Fi router or access point.
 * @property linkSpeed The current link speed in megabits per second (Mbps).
 * @property networkId The network ID, a unique identifier assigned by the system to the Wi-Fi network.
 * @property rssi The Received Signal Strength Indicator (RSSI) of the current connection.
 * @property maxRxLinkSpeedMbps The maximum supported receive link speed that the client Wi-Fi
 * can currently support in Mbps. (Available from API 30).
 * @property maxTxLinkSpeedMbps The maximum supported transmit  link speed that the client Wi-Fi
 * can currently support in Mbps. (Available from API 30).
 * @property wifiStandard The 802.11 standard used for the Wi-Fi connection (e.g., 802.11n, 802.11ac) (Available from API 30).
 * @property macAddress The MAC address of the Wi-Fi interface of the device.
 * @property subscriptionId Identifier of the Subscription ID used by this WiFi network. (Available from API 31).
 * @property currentSecurityType The currently connected network security type. (Available from API 31).
 */
class WifiInfoSnapshot(
    val ssid: String,
    val bssid: String,
    val linkSpeed: Int,
    val networkId: Int,
    val rssi: Int,
    val maxRxLinkSpeedMbps: Int,
    val maxTxLinkSpeedMbps: Int,
    val wifiStandard: Int,
    val macAddress: String,
    val subscriptionId: Int,
    val currentSecurityType: Int,
) {

    /**
     * Builds a snapshot from the platform object. Fields added in API 30 or 31 fall back to
     * sentinel values on older devices, so check for them before using the numbers.
     */
    companion object {

        /**
         * NewApi is suppressed because the API 30/31 getters sit inside lambdas rather than behind
         * a visible SDK_INT check. HardwareIds covers the macAddress read.
         */
        @SuppressLint("NewApi", "HardwareIds")
        fun fromWifiInfo(wifiInfo: WifiInfo) = WifiInfoSnapshot(
            ssid = wifiInfo.ssid,
            bssid = wifiInfo.bssid ?: "",
            linkSpeed = wifiInfo.linkSpeed,
            networkId = wifiInfo.networkId,
            rssi = wifiInfo.rssi,
            maxRxLinkSpeedMbps = runIfMinSdk(Build.VERSION_CODES.R, -1) {
                // -1 marks "not available below API 30", because a real link speed is never
                // negative.
                wifiInfo.maxSupportedRxLinkSpeedMbps
            },
            maxTxLinkSpeedMbps = runIfMinSdk(Build.VERSION_CODES.R, -1) {
                wifiInfo.maxSupportedTxLinkSpeedMbps
            },
            wifiStandard = runIfMinSdk(Build.VERSION_CODES.R, 0) {
                // 0 matches the platform's "unknown" Wi-Fi standard constant, so old devices read
                // as unknown rather than as a sentinel.
                wifiInfo.wifiStandard
            },
            macAddress = wifiInfo.macAddress,
            subscriptionId = runIfMinSdk(Build.VERSION_CODES.S, -1) {
                // The -1 fallback here and for the security type keeps "not available" apart from
                // any real value.
                wifiInfo.subscriptionId
            },
            currentSecurityType = runIfMinSdk(Build.VERSION_CODES.S, -1) {
                wifiInfo.currentSecurityType
            },
        )
    }

    /**
     * Every field takes part in the comparison, so two snapshots that differ only in rssi or link
     * speed are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WifiInfoSnapshot) return false

        if (ssid != other.ssid) return false
        if (bssid != other.bssid) return false
        if (linkSpeed != other.linkSpeed) return false
        if (networkId != other.networkId) return false
        if (rssi != other.rssi) return false
        if (maxRxLinkSpeedMbps != other.maxRxLinkSpeedMbps) return false
        if (maxTxLinkSpeedMbps != other.maxTxLinkSpeedMbps) return false
        if (wifiStandard != other.wifiStandard) return false
        if (macAddress != other.macAddress) return false
        if (subscriptionId != other.subscriptionId) return false
        return currentSecurityType == other.currentSecurityType
    }

    /**
     * Uses exactly the fields compared in equals, which keeps equal snapshots hashing alike. Int
     * overflow wraps silently, and that does no harm to a hash.
     */
    override fun hashCode(): Int {
        var result = ssid.hashCode()
        result = 31 * result + bssid.hashCode()
        result = 31 * result + linkSpeed
        result = 31 * result + networkId
        result = 31 * result + rssi
        result = 31 * result + maxRxLinkSpeedMbps
        result = 31 * result + maxTxLinkSpeedMbps
        result = 31 * result + wifiStandard
        result = 31 * result + macAddress.hashCode()
        result = 31 * result + subscriptionId
        result = 31 * result + currentSecurityType
        return result
    }

    override fun toString() =
        "NPWifiInfo(" +
                "SSID=$ssid, " +
                "BSSID=$bssid, " +
                "linkSpeed=$linkSpeed, " +
                "networkId=$networkId, " +
                "rssi=$rssi, " +
                "maxSupportedRxLinkSpeedMbps=$maxRxLinkSpeedMbps, " +
                "maxSupportedTxLinkSpeedMbps=$maxTxLinkSpeedMbps, " +
                "wifiStandard=$wifiStandard, " +
                "macAddress=$macAddress, " +
                "subscriptionId=$subscriptionId, " +
                "currentSecurityType=$currentSecurityType)"
}
