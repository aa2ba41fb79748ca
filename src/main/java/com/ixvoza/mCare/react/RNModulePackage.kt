/*
 * Registers the app's React Native native modules with the bridge and supplies no view managers.
 * Each call to createNativeModules builds a new set of modules for the given context. The message
 * center module is handed to the optional callback as soon as it is built, so it is configured
 * before the list is returned to React Native.
 */
package com.ixvoza.mCare.react

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.ixvoza.mCare.react.nativemodules.RNAdyenModule
import com.ixvoza.mCare.react.nativemodules.RNCommonModule
import com.ixvoza.mCare.react.nativemodules.RNEsimModule
import com.ixvoza.mCare.react.nativemodules.RNMessageCenterModule
import com.ixvoza.mCare.react.nativemodules.RNOnboardingModule
import com.ixvoza.mCare.react.nativemodules.RNPortfolioModule
import com.ixvoza.mCare.react.nativemodules.RNSettingsModule

class RNModulePackage(
    private val listener: RNMessageCenterCallback? = null
) : ReactPackage {

    override fun createViewManagers(reactContext: ReactApplicationContext) = emptyList<ViewManager<*, *>>()

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        val list = mutableListOf<NativeModule>()
        list.add(RNCommonModule(reactContext))
        list.add(RNAdyenModule(reactContext))
        list.add(RNSettingsModule(reactContext))
        list.add(RNOnboardingModule(reactContext))
        // With no listener, the message center module is still registered, just without
        // configuration.
        list.add(RNMessageCenterModule(reactContext).also {
            listener?.configure(it)
        })
        list.add(RNPortfolioModule(reactContext))
        list.add(RNEsimModule(reactContext))
        return list
    }
}
