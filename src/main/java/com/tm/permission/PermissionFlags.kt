/*
 * Holds feature switches and integer modes that start from built-in defaults and can be
 * overwritten from a JSON object. applyJson only touches keys that are present, so a partial
 * object changes just those settings and leaves the rest at their previous values. Flags are read
 * as integers where nonzero means enabled, while modes are stored as given. Callers read the
 * result through read-only properties and getters.
 */
package com.tm.permission

import com.tm.util.ErrorLogger
import org.json.JSONObject

class PermissionFlags {

	/**
	 * Each property returns its backing field as it is; the values only change through applyJson.
	 */
	val isSpeedTestAuto: Boolean get() = speedTestAuto
	val isWifiBssid: Boolean get() = wifiBssid
	val isBatteryTrace: Boolean get() = batteryTrace
	val isDataAppsCleanup: Boolean get() = dataAppsCleanup
	val isConnTestMobile: Boolean get() = connTestMobile
	val isConnTestRoam: Boolean get() = connTestRoam
	val isConnTestWifi: Boolean get() = connTestWifi
	val isDisplayGeneral: Boolean get() = displayGeneral
	val isExtDataEnabled: Boolean get() = extDataEnabled
	val isJourneyCellularMobility: Boolean get() = journeyCellularMobility
	val isJourney: Boolean get() = journey
	val isLocationCell: Boolean get() = locationCell
	val isLocationGps: Boolean get() = locationGps
	/**
	 * These checks are true for any nonzero mode, negative ones included; the raw number is
	 * available from the matching getter below.
	 */
	fun hasConnTestMode(): Boolean = connTestMode != 0
	fun hasInCallMode(): Boolean = inCallMode != 0
	fun hasPostCallMode(): Boolean = postCallMode != 0
	fun hasFsLossMode(): Boolean = fsLossMode != 0
	val isFeedbackApp: Boolean get() = feedbackApp
	val isLocationWifi: Boolean get() = locationWifi
	val isRoamingMessageUpload: Boolean get() = roamingMessageUpload
	val isRatTrace: Boolean get() = ratTrace
	val isWifiSsid: Boolean get() = wifiSsid
	val isLogServer: Boolean get() = logServer
	val isTmsTrace: Boolean get() = tmsTrace
	val isDataAppsMobile: Boolean get() = dataAppsMobile
	val isDataAppsWifi: Boolean get() = dataAppsWifi
	val isDataCell: Boolean get() = dataCell
	val isDataTotalMobile: Boolean get() = dataTotalMobile
	val isDataTotalWifi: Boolean get() = dataTotalWifi
	val isStorageUser: Boolean get() = storageUser
	val isUserId: Boolean get() = userId
	val isCalls: Boolean get() = calls
	val isWifiMobility: Boolean get() = wifiMobility
	val isSsidStore: Boolean get() = ssidStore

	/**
	 * Raw mode values. speedTestMode has no has-check and defaults to 3, while the other four
	 * modes default to 0.
	 */
	fun getConnTestMode(): Int = connTestMode
	fun getInCallMode(): Int = inCallMode
	fun getPostCallMode(): Int = postCallMode
	fun getFsLossMode(): Int = fsLossMode
	fun getSpeedTestMode(): Int = speedTestMode
	val isAppsBgTput: Boolean get() = appsBgTput
	val isAppsInstalled: Boolean get() = appsInstalled
	val isAppsUsage: Boolean get() = appsUsage

	/**
	 * This first group defaults to off (false or mode 0), so it stays off until the JSON turns it
	 * on.
	 */
	private var extDataEnabled: Boolean = false
	private var speedTestAuto: Boolean = false
	private var logServer: Boolean = false
	private var dataAppsCleanup: Boolean = false
	private var connTestRoam: Boolean = false
	private var roamingMessageUpload: Boolean = false
	private var inCallMode: Int = 0
	private var postCallMode: Int = 0
	private var connTestMode: Int = 0
	private var fsLossMode: Int = 0
	private var wifiSsid: Boolean = false
	/**
	 * From here on the flags default to true and stay on unless the JSON sends 0 for their key.
	 */
	private var dataTotalWifi: Boolean = true
	private var dataTotalMobile: Boolean = true
	private var dataAppsWifi: Boolean = true
	private var dataAppsMobile: Boolean = true
	private var dataCell: Boolean = true
	private var appsUsage: Boolean = true
	private var appsInstalled: Boolean = true
	private var appsBgTput: Boolean = true
	private var calls: Boolean = true
	private var connTestWifi: Boolean = true
	private var connTestMobile: Boolean = true
	private var locationCell: Boolean = true
	private var locationWifi: Boolean = true
	private var locationGps: Boolean = true
	private var feedbackApp: Boolean = true
	private var speedTestMode: Int = 3
	private var wifiBssid = true // default is true
	private var ssidStore = true
	private var displayGeneral = true
	private var journey = true
	private var journeyCellularMobility = true
	// Mobility wifi connections flag
	private var wifiMobility = true
	private var batteryTrace = true
	private var ratTrace = true
	// supports server enable/disable flag
	private var tmsTrace = true
	private var storageUser = true
	private var userId = true

	private fun readFlag(data: JSONObject, key: String): Boolean {
		// optInt falls back to 0, so a value that is not a number, such as text or a JSON boolean,
		// reads as false. A numeric value such as 1 or 2, or the string "1", reads as true.
		return data.optInt(key, 0) != 0
	}

	fun applyJson(data: JSONObject?) {
		try {
			// A null or empty object returns before any assignment, so every current value stays.
			if (data == null || data.length() <= 0) {
				return
			}
			// The has check is what keeps a missing key from resetting the field, because readFlag
			// alone would turn a missing key into false.
			if (data.has("flag.log.server")) {
				logServer = readFlag(data, "flag.log.server")
			}
			if (data.has("flag.data.total.wifi")) {
				dataTotalWifi = readFlag(data, "flag.data.total.wifi")
			}
			if (data.has("flag.data.total.mobile")) {
				dataTotalMobile = readFlag(data, "flag.data.total.mobile")
			}
			if (data.has("flag.data.apps.wifi")) {
				dataAppsWifi = readFlag(data, "flag.data.apps.wifi")
			}
			if (data.has("flag.data.apps.mobile")) {
				dataAppsMobile = readFlag(data, "flag.data.apps.mobile")
			}
			if (data.has("flag.data.apps.cleanup")) {
				dataAppsCleanup = readFlag(data, "flag.data.apps.cleanup")
			}
			if (data.has("flag.data.cell")) {
				dataCell = readFlag(data, "flag.data.cell")
			}
			if (data.has("flag.apps.usage")) {
				appsUsage = readFlag(data, "flag.apps.usage")
			}
			if (data.has("flag.apps.installed")) {
				appsInstalled = readFlag(data, "flag.apps.installed")
			}
			if (data.has("flag.apps.bgtput")) {
				appsBgTput = readFlag(data, "flag.apps.bgtput")
			}
			if (data.has("flag.conntest.wifi")) {
				connTestWifi = readFlag(
                    data,
                    "flag.conntest.wifi"
                )
			}
			if (data.has("flag.conntest.mobile")) {
				connTestMobile = readFlag(
                    data,
                    "flag.conntest.mobile"
                )
			}
			if (data.has("flag.conntest.roam")) {
				connTestRoam = readFlag(
                    data,
                    "flag.conntest.roam"
                )
			}
			if (data.has("flag.messageupload.inroaming")) {
				roamingMessageUpload = readFlag(
                    data,
                    "flag.messageupload.inroaming"
                )
			}
			if (data.has("flag.calls")) {
				calls = readFlag(data, "flag.calls")
			}
			if (data.has("flag.location.cell")) {
				locationCell = readFlag(data, "flag.location.cell")
			}
			if (data.has("flag.location.wifi")) {
				locationWifi = readFlag(data, "flag.location.wifi")
			}
			if (data.has("flag.location.gps")) {
				locationGps = readFlag(data, "flag.location.gps")
			}
			// Unlike the flags, modes use getInt, which throws if the value cannot be made an int.
			// The catch then stops the pass, so keys handled after this one keep their old values
			// while earlier ones are already applied.
			if (data.has("mode.location.req.speedtest")) {
				speedTestMode = data.getInt("mode.location.req.speedtest")
			}
			if (data.has("mode.location.req.conntest")) {
				connTestMode = data.getInt("mode.location.req.conntest")
			}
			if (data.has("mode.location.req.postcall")) {
				postCallMode = data.getInt("mode.location.req.postcall")
			}
			if (data.has("mode.location.req.incall")) {
				inCallMode = data.getInt("mode.location.req.incall")
			}
			if (data.has("mode.location.req.fsloss")) {
				fsLossMode = data.getInt("mode.location.req.fsloss")
			}
			if (data.has("flag.wifi.bssid")) {
				wifiBssid = readFlag(data, "flag.wifi.bssid")
			}
			if (data.has("flag.wifi.ssid")) {
				wifiSsid = readFlag(data, "flag.wifi.ssid")
			}
			if (data.has("flag.wifi.ssid.store")) {
				ssidStore = readFlag(data, "flag.wifi.ssid.store")
			}
			if (data.has("flag.display.general")) {
				displayGeneral = readFlag(data, "flag.display.general")
			}
			if (data.has("flag.feedback.app")) {
				feedbackApp = readFlag(data, "flag.feedback.app")
			}
			if (data.has("flag.journey")) {
				journey = readFlag(data, "flag.journey")
			}
			if (data.has("flag.journey.cellular.mobility")) {
				journeyCellularMobility = readFlag(
                    data,
                    "flag.journey.cellular.mobility"
                )
			}
			if (data.has("flag.wifi.mobility")) {
				wifiMobility = readFlag(data, "flag.wifi.mobility")
			}
			if (data.has("flag.batterytrace")) {
				batteryTrace = readFlag(data, "flag.batterytrace")
			}
			if (data.has("flag.rattrace")) {
				ratTrace = readFlag(data, "flag.rattrace")
			}
			if (data.has("flag.tmstrace")) {
				tmsTrace = readFlag(data, "flag.tmstrace")
			}
			if (data.has("flag.ext.data")) {
				extDataEnabled = readFlag(data, "flag.ext.data")
			}
			if (data.has("flag.speedtest.auto")) {
				speedTestAuto = readFlag(data, "flag.speedtest.auto")
			}
			if (data.has("flag.storage.user")) {
				storageUser = readFlag(data, "flag.storage.user")
			}
			if (data.has("flag.user.id")) {
				userId = readFlag(data, "flag.user.id")
			}
		} catch (e: Exception) {
			// The exception is logged and swallowed. Fields assigned before the failure keep their
			// new values, so the object can end up partly updated.
			ErrorLogger.warn(PermissionFlags::class.java.name, e)
		}
	}

	companion object
}
