/*
 * Lets JavaScript read, delete and clear the speed tests kept by SpeedTestHistory, as the
 * SpeedTestHistory module. getSpeedTests copies each SpeedTestEntry into a CachedSpeedTest and
 * serializes it with Gson. It then parses that JSON back into a JSONObject and converts it to a
 * React WritableMap with convertJsonToMap, so every entry crosses the bridge as a plain map.
 * Deletion looks up an entry by timestamp before asking SpeedTestHistory to remove it.
 */
package com.ixvoza.react.netperform

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.google.gson.Gson
import com.ixvoza.netperform.speedtest.history.SpeedTestEntry
import com.ixvoza.netperform.speedtest.history.SpeedTestHistory
import org.json.JSONObject

class SpeedTestHistoryModule internal constructor(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  @Throws(org.json.JSONException::class)
  private fun convertJsonToMap(jsonObject: JSONObject): WritableMap? {
    val map: WritableMap = WritableNativeMap()
    val iterator = jsonObject.keys()
    while (iterator.hasNext()) {
      val key = iterator.next()
      when (val value = jsonObject[key]) {
        is JSONObject -> {
          map.putMap(key, convertJsonToMap(value))
        }
        is Boolean -> {
          map.putBoolean(key, value)
        }
        is Int -> {
          map.putInt(key, value)
        }
        is Long -> {
          map.putDouble(key, value.toDouble())
        }
        is Double -> {
          map.putDouble(key, value)
        }
        is String -> {
          map.putString(key, value)
        }
        else -> {
          map.putString(key, value.toString())
        }
      }
    }
    return map
  }


  @ReactMethod
  fun deleteSpeedTestEntryByTimestamp(timestamp: Double) {
      // JavaScript's numbers reach the bridge as Double, so the timestamp comes as one.
      // Matches on exact timestamp. A null list or no match deletes nothing, and when several
      // entries share a timestamp only the first is deleted.
      val speedTests = SpeedTestHistory.getSpeedTests()
      // toLong() drops the fraction, so 1500.9 looks up 1500.
      val tmp = speedTests?.let { getSpeedTestToBeDeleted(it, timestamp.toLong()) }
      speedTests?.let { tmp?.let {
          SpeedTestHistory.deleteSpeedTestEntry(it)
      } }
  }


  @ReactMethod
  fun clearSpeedTests() {
    SpeedTestHistory.clearSpeedTests()
  }

  private fun getSpeedTestToBeDeleted(speedTests: List<SpeedTestEntry>, timestamp: Long): SpeedTestEntry? {
    for (spt in speedTests)  {
      if(spt.time == timestamp) return spt
    }
    return null
  }

  @ReactMethod
  fun getSpeedTests(promise: Promise) {
    val speedTests = SpeedTestHistory.getSpeedTests()
    val array = WritableNativeArray()
    // A null history rejects, while an empty one resolves to an empty array.
    if (speedTests == null) {
      promise.reject("empty", "empty")
    } else {
      for (speedTest: SpeedTestEntry in speedTests) {
        val cachedSpeedTest = CachedSpeedTest()
        cachedSpeedTest.dlThroughput = speedTest.downlinkThroughput
        cachedSpeedTest.httpPing = speedTest.httpPingMin
        cachedSpeedTest.minPing = speedTest.pingMin
        // Enum fields are stored as their names so that they serialize as strings.
        cachedSpeedTest.networkType = speedTest.networkType.name
        cachedSpeedTest.subNetworkType = speedTest.networkSubType
        cachedSpeedTest.ulThroughput = speedTest.uplinkThroughput
        cachedSpeedTest.timeStamp = speedTest.time
        cachedSpeedTest.icmpResult = speedTest.icmpPingMin
        cachedSpeedTest.hasLocation = speedTest.hasLocation()
        cachedSpeedTest.latitude = speedTest.latitude
        cachedSpeedTest.longitude = speedTest.longitude
        cachedSpeedTest.websiteLoadingTimeSeconds = speedTest.websiteLoadingTimeSeconds
        cachedSpeedTest.throughputCalculationMethod = speedTest.throughputCalculationMethod.name
        cachedSpeedTest.networkProvider = speedTest.networkProvider
        // Gson leaves out null fields by default, so such keys are missing from the map rather
        // than set to null.
        array.pushMap(convertJsonToMap(JSONObject(Gson().toJson(cachedSpeedTest))))
      }
      promise.resolve(array)
    }
  }

  override fun getName(): String {
    return "SpeedTestHistory"
  }
}
