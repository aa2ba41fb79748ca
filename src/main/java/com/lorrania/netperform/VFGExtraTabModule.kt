/*
 * React Native module VFGExtraTab whose only method passes a ticket id back to JS listeners as a
 * TICKET_ID device event.
 */
package com.lorrania.netperform

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule

class VFGExtraTabModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return "VFGExtraTab"
    }

    @ReactMethod
    fun startSpeedTestWithTicketId(ticketId: String) {
        // The ticket id is emitted through the JS device event emitter, where listeners subscribed
        // to the TICKET_ID event receive it.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("TICKET_ID", ticketId)
    }

}
