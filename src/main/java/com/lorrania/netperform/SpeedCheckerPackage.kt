/*
 * Registers the speed checker's native modules and view manager with React Native. It hands the
 * constructor listeners to SpeedCheckerModule and the optional view provider to ExtraTabManager.
 */
package com.lorrania.netperform

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.lorrania.netperform.speedchecker.extratab.ExtraTabManager
import java.util.HashMap

class SpeedCheckerPackage(
    private val closeListener: (() -> Unit)?,
    private var subtitleListener: (() -> Unit)?,
    private var overlayOpenedListener: (() -> Unit)?,
    private var overlayClosedListener: (() -> Unit)?,
    private val viewProvider: (() -> View)?,
    private val speedTestListener: ((HashMap<String, Any>) -> Unit)?
) : ReactPackage {
    private var extraTabModule: VFGExtraTabModule? = null

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        val speedCheckerModule = SpeedCheckerModule(
            reactContext,
            closeListener,
            subtitleListener,
            overlayOpenedListener,
            overlayClosedListener,
            speedTestListener
        )
        // Each call creates a fresh extra tab module and keeps the latest one in extraTabModule,
        // which the returned list reads right after the assignment.
        extraTabModule = VFGExtraTabModule(reactContext)
        return listOf(speedCheckerModule, extraTabModule!!)
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        listOf(ExtraTabManager(viewProvider))
}
