/*
 * React Native module named VFGNetPerformViewController that forwards calls from the JS
 * speed-check screen to optional host callbacks and to analytics. Each callback-style method does
 * nothing when its callback is null. Otherwise it posts the callback to the UI thread, because
 * React methods run off the main thread. The analytics methods add component info through
 * NetPerformAnalytics: trackEvent sends an event and trackView sends a screen.
 */
package com.lorrania.netperform

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.UiThreadUtil
import com.lorrania.foundation.analytics.AnalyticsDispatcher

class SpeedCheckerModule(
    reactContext: ReactApplicationContext,
    private val onCloseButtonClicked: (() -> Unit)? = null,
    private val onSubtitleClicked: (() -> Unit)? = null,
    private val onOverlayOpened: (() -> Unit)? = null,
    private val onOverlayClosed: (() -> Unit)? = null,
    private val onSpeedTestWithTicketIdCompleted: ((HashMap<String, Any>) -> Unit)? = null
) : ReactContextBaseJavaModule(reactContext) {
    private val speedCheckerModuleName = "VFGNetPerformViewController"

    override fun getName(): String {
        return speedCheckerModuleName
    }

    @ReactMethod
    fun onClose() {
        onCloseButtonClicked?.let { UiThreadUtil.runOnUiThread { it() } }
    }

    @ReactMethod
    fun onCloseOverlay() {
        onOverlayClosed?.let { UiThreadUtil.runOnUiThread { it() } }
    }

    @ReactMethod
    fun onOpenOverlay() {
        onOverlayOpened?.let { UiThreadUtil.runOnUiThread { it() } }
    }

    @ReactMethod
    fun onSpeedTestWithTicketIdCompleted(result: ReadableMap) {
        // The result is converted with toHashMap inside the posted block, so the ReadableMap is
        // read on the UI thread.
        onSpeedTestWithTicketIdCompleted?.let {
            UiThreadUtil.runOnUiThread {
                it(result.toHashMap())
            }
        }
    }

    @ReactMethod
    fun onSubTitlePress() {
        onSubtitleClicked?.let { UiThreadUtil.runOnUiThread { it() } }
    }

    @ReactMethod
    fun shouldOverrideSubTitlePress(promise: Promise) {
        // Tells JS whether the host supplied a subtitle callback, so JS can decide whether to
        // handle the subtitle tap itself.
        promise.resolve(onSubtitleClicked != null)
    }

    @ReactMethod
    fun trackEvent(event: String, data: ReadableMap) {
        // Unlike trackView, this sends an event rather than a screen, and it sends the enriched
        // map itself rather than a copy.
        val dataMap = data.toHashMap()
        NetPerformAnalytics.addComponentInfo(dataMap)
        AnalyticsDispatcher.notifyEvent(event, dataMap)
    }

    @ReactMethod
    fun trackView(title: String, data: ReadableMap) {
        NetPerformAnalytics.trackEvent(title, data.toHashMap())
    }
}
