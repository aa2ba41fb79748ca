/*
 * Pushes a named event with an optional map payload to JavaScript through the device event emitter
 * module of the given React context, keeping no state.
 */
package com.ixvoza.react.netperform

import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

object EventEmitter {

    fun sendEvent(
        reactContext: ReactContext,
        eventName: String,
        map: WritableMap?,
    ) {
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, map)
    }
}
