package com.tm.wifi

import android.net.NetworkInfo
import android.net.wifi.ScanResult

/**
 * Represents the current state of a WiFi scan-related information.
 *
 * This class is used to hold and manage the state of WiFi connectivity,
 * such as connection status, network information, and scan results. Note that
 * this class is only managed (i.e. updated) to keep track of scan results
 * that are fresh enough, i.e. have been scanned within a certain timespan.
 */
class WifiScanState {

    @JvmField
    var timestamp: Long = 0

    @JvmField
    var lastWifiInfo: WifiInfoSnapshot? = null

    @JvmField
    var connectionState: NetworkInfo.State = NetworkInfo.State.UNKNOWN

    var frequency = -1
        private set

    /**
     * Frequency counts of the most recent WiFi scan
     */
    var scanResultsData = FrequencyCountReport()
        private set

    fun resetConnectionState() {
        connectionState = NetworkInfo.State.UNKNOWN
    }

    fun updateFromScan(scanResults: List<ScanResult>?, now: Long, scanResultsTimestamp: Long) {
        // Accept scan results only within a timeframe of 5 minutes (in milliseconds)
        val wifiScanResultAge = now - scanResultsTimestamp
        // The cutoff is 300000 ms, and a scan exactly that old is rejected. Stale scans leave
        // scanResultsData and frequency unchanged. A scan timestamp later than now gives a
        // negative age and is accepted.
        if (wifiScanResultAge < 5L * 60 * 1000) {
            scanResultsData = FrequencyCountReport.fromScanResults(scanResults)
            // The frequency keeps its old value unless some result shares the BSSID of
            // lastWifiInfo, so lastWifiInfo must be set first.
            scanResults?.find {  scanResult ->
                lastWifiInfo?.bssid == scanResult.BSSID
            }?.let { matchingScanResult ->
                frequency = matchingScanResult.frequency
            }
        }
    }
}
