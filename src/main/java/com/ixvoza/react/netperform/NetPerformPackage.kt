/*
 * Registers the bridge's seven native modules with React Native and no view managers, passing the
 * permissions callback stored here to PermissionsModule each time modules are created.
 */
package com.ixvoza.react.netperform

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class NetPerformPackage : ReactPackage {

    /**
     * Must be set before createNativeModules runs, because its value is handed over only at that
     * point; reassigning it later does not reach modules already created.
     */
    var onPermissionsRequested: (((ArrayList<String>, (Boolean) -> Unit) -> Unit))? = null

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {

        val permissionsModule = PermissionsModule(reactContext)
        permissionsModule.onPermissionsRequested = onPermissionsRequested

        return listOf(
            NetPerformContextModule(reactContext),
            NetPerformComponentModule(reactContext),
            permissionsModule,
            SpeedTestModule(reactContext),
            SpeedTestHistoryModule(reactContext),
            NetPerformDataModule(reactContext),
            UtilsModule(reactContext),
        )
    }

    override fun createViewManagers(
        reactContext: ReactApplicationContext
    ): List<ViewManager<*, *>> {
        return emptyList()
    }
}
