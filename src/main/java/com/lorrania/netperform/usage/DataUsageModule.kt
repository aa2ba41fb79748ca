/*
 * Native module that JS calls through onLoad to receive the stored usage-tab state as a
 * USAGE_TAB_ACTIVE event, the same event UsageTabView emits when the tab is shown or paused.
 */
package com.lorrania.netperform.usage

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule

class DataUsageModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "DataUsageModule"
    }

    @ReactMethod
    fun onLoad() {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("USAGE_TAB_ACTIVE", UsageState.getEnabled())
    }
}
