/*
 * Exposes a React Native module named NetPerformComponent whose one JavaScript-callable method
 * passes the component version and version code to NetPerformFacade.
 */
package com.ixvoza.react.netperform

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class NetPerformComponentModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    /**
     * JavaScript looks the module up by this name.
     */
    override fun getName(): String {
        return "NetPerformComponent"
    }

    @ReactMethod
    fun updateComponentInfo(netperform_component_version: String, versionCode: Int) {
        NetPerformFacade.setComponentVersion(netperform_component_version, versionCode)
    }
}
