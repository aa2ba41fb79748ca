/*
 * Runs speed tests for JavaScript as the SpeedTest module and forwards the runner's progress back
 * as events. startSpeedtest builds a fresh SpeedTestTaskRunner with this module as its
 * SpeedTestListener. Each "on" callback then becomes an EventEmitter event whose name equals the
 * callback name, and whose map also carries that name under methodName. The result getters and
 * cancel act on whichever runner was built last, which is kept in speedTest.
 */
package com.ixvoza.react.netperform

import android.webkit.WebView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.ixvoza.netperform.speedtest.SpeedTestBuilder
import com.ixvoza.netperform.speedtest.SpeedTestListener
import com.ixvoza.netperform.speedtest.SpeedTestListener.SpeedTestCancelReason
import com.ixvoza.netperform.speedtest.SpeedTestListener.SpeedTestNotStartReason
import com.ixvoza.netperform.speedtest.SpeedTestTaskRunner
import com.ixvoza.netperform.speedtest.SpeedTestTaskRunner.SpeedTestTaskType
import com.ixvoza.netperform.speedtest.result.PingResult
import com.ixvoza.netperform.speedtest.result.DataTransferResult
import com.ixvoza.netperform.speedtest.result.TaskResult

class SpeedTestModule internal constructor(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext), SpeedTestListener {

  /**
   * Null until the first startSpeedtest. Each start replaces it, so the getters and cancel only
   * reach the latest run.
   */
  private var speedTest: SpeedTestTaskRunner? = null
  override fun getWebView(): WebView? {
    return null
  }

  @ReactMethod
  fun cancelSpeedtest() {
    // Does nothing before the first start, because speedTest is still null then.
    speedTest?.cancelSpeedtest()
  }

  @ReactMethod
  fun getDLResult(promise: Promise) {
    // This and the getters below resolve null when no runner has been built yet.
    promise.resolve(speedTest?.downloadResult)
  }

  @ReactMethod
  fun getHttpPingResult(promise: Promise) {
    promise.resolve(speedTest?.pingHttpResult)
  }

  @ReactMethod
  fun getPingResult(promise: Promise) {
    promise.resolve(speedTest?.pingIcmpResult)
  }

  @ReactMethod
  fun getTimestamp(promise: Promise) {
    promise.resolve(speedTest?.testId)
  }

  @ReactMethod
  fun getULResult(promise: Promise) {
    promise.resolve(speedTest?.uploadResult)
  }

  override fun onSpeedTestDidNotStart(skipReason: SpeedTestNotStartReason) {
    val params = Arguments.createMap()
    params.putString("methodName", "onSpeedTestDidNotStart")
    // Enum values in these events are sent as their name strings.
    params.putString("skipReason", skipReason.name)
    EventEmitter.sendEvent(reactContext, "onSpeedTestDidNotStart", params)
  }

  override fun onSpeedtestDidCancel(msg: String, cancelReason: SpeedTestCancelReason) {
    val params = Arguments.createMap()
    params.putString("methodName", "onSpeedtestDidCancel")
    params.putString("msg", msg)
    params.putString("cancelReason", cancelReason.name)
    EventEmitter.sendEvent(reactContext, "onSpeedtestDidCancel", params)
  }

  override fun onSpeedtestDidFinish(speedTestId: String) {
    val params = Arguments.createMap()
    params.putString("methodName", "onSpeedtestDidFinish")
    params.putString("speedTestId", speedTestId)
    EventEmitter.sendEvent(reactContext, "onSpeedtestDidFinish", params)
  }

  override fun onSpeedtestDidStart(testId: String) {
    val params = Arguments.createMap()
    params.putString("methodName", "onSpeedtestDidStart")
    params.putString("testId", testId)
    EventEmitter.sendEvent(reactContext, "onSpeedtestDidStart", params)
  }

  override fun onSpeedtestServerRequestDidFinish() {
    val params = Arguments.createMap()
    params.putString("methodName", "onSpeedtestServerRequestDidFinish")
    EventEmitter.sendEvent(reactContext, "onSpeedtestServerRequestDidFinish", params)
  }

  override fun onSpeedtestServerRequestDidStart() {
    val params = Arguments.createMap()
    params.putString("methodName", "onSpeedtestServerRequestDidStart")
    EventEmitter.sendEvent(reactContext, "onSpeedtestServerRequestDidStart", params)
  }

  override fun onSpeedtestTask(speedTestTaskType: SpeedTestTaskType, progress: Double, ping: Double) {
    val params = Arguments.createMap()
    params.putString("methodName", "onSpeedtestTask")
    // progress and ping go out unchanged as doubles, and taskType carries the enum name.
    params.putDouble("progress", progress)
    params.putDouble("ping", ping)
    params.putString("taskType", speedTestTaskType.name)
    EventEmitter.sendEvent(reactContext, "onSpeedtestTask", params)
  }

  override fun onSpeedtestTaskDidFinish(
    speedTestTaskType: SpeedTestTaskType,
    speedTestResult: TaskResult
  ) {
    val params = Arguments.createMap()
    params.putString("methodName", "onSpeedtestTaskDidFinish")
    params.putString("taskType", speedTestTaskType.name)
    // Ping task types must deliver a PingResult and all other types a DataTransferResult, otherwise
    // the cast throws ClassCastException.
    if(speedTestTaskType == SpeedTestTaskType.PING_ICMP || speedTestTaskType == SpeedTestTaskType.PING_HTTP) {
      val ping = (speedTestResult as PingResult).averageDelayMillis
      // A null average becomes an explicit null under "ping", so the key is always present. A
      // value of 42 is sent as 42.0.
      if(ping != null) params.putDouble("ping", ping.toDouble()) else params.putNull("ping")
    } else {
      val throughput = (speedTestResult as DataTransferResult).throughput
      // Throughput follows the same rule: a null value is sent as an explicit null.
      if(throughput != null) params.putDouble("throughput", throughput.toDouble()) else params.putNull("throughput")
    }
    EventEmitter.sendEvent(reactContext, "onSpeedtestTaskDidFinish", params)
  }

  override fun onSpeedtestTaskDidStart(speedTestTaskType: SpeedTestTaskType) {
    val params = Arguments.createMap()
    params.putString("methodName", "onSpeedtestTaskDidStart")
    params.putString("taskType", speedTestTaskType.name)
    EventEmitter.sendEvent(reactContext, "onSpeedtestTaskDidStart", params)
  }

  @ReactMethod
  fun startSpeedtest() {
    // buildSpeedTest assigns speedTest, so the safe call on the next line finds the new runner.
    // Each call starts a new runner rather than reusing the old one.
    buildSpeedTest()
    speedTest?.startSpeedTest()
  }

  private fun buildSpeedTest() {
    // Uses the application context rather than the React context, and passes this module as the
    // listener argument. Verbose output is turned off.
    val builder = SpeedTestBuilder(reactContext.applicationContext, this)
    builder.setVerbose(false)
    speedTest = builder.build()
  }




  override fun getName(): String {
    return "SpeedTest"
  }
}
