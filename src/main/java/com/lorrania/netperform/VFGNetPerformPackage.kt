/*
 * React Native package for this component. It supplies no view managers and a single native
 * module, a LocalizationModule built on the given context.
 */
package com.lorrania.netperform

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class VFGNetPerformPackage : ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(
            LocalizationModule(reactContext),
        )
    }
}
