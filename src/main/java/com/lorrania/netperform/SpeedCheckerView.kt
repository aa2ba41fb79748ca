/*
 * Wraps a React Native root view running the SpeedChecker app so a host screen can embed it. A
 * caller sets listeners and a configuration provider on Builder, then build() loads native
 * libraries, creates the root view and a ReactInstanceManager with the packages, and starts the
 * app with a bundle made from the configuration. The private constructor copies the manager, the
 * root view and the focus listener out of the builder, so instances only come from build(). The
 * host then forwards its pause, resume and destroy events with its activity to keep the React host
 * lifecycle in step.
 */
package com.lorrania.netperform

import android.app.Activity
import android.view.View
import android.view.ViewTreeObserver
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.common.LifecycleState
import com.facebook.soloader.SoLoader
import com.lorrania.foundation.extensions.isDarkModeOn
import com.lorrania.netperform.speedchecker.SpeedCheckerConfiguration
import com.lorrania.netperform.speedchecker.createBundle
import com.ixvoza.react.netperform.NetPerformPackage
import java.util.ArrayList
import java.util.HashMap

class SpeedCheckerView private constructor(private val builder: Builder) {
    private val reactInstanceManager: ReactInstanceManager = builder.reactInstanceManager
    private val reactRootView: ReactRootView = builder.reactRootView
    private val focusChangeListener = builder.focusChangeListener

    init {
        // Runs on every construction; the shared initializer is asked to do its setup through
        // initOnce.
        NetPerformInitializer.INSTANCE.initOnce()
    }

    fun view(): View = reactRootView

    /**
     * Removes the focus listener from the activity window's observer first, then tells React the
     * host is destroyed and unmounts the app from the root view.
     */
    fun destroy(activity: Activity) {
        focusChangeListener?.let { activity.window?.peekDecorView()?.viewTreeObserver?.removeOnWindowFocusChangeListener(it) }
        reactInstanceManager.onHostDestroy(activity)
        reactRootView.unmountReactApplication()
    }

    fun pause(activity: Activity) {
        reactInstanceManager.onHostPause(activity)
    }

    fun resume(activity: Activity) {
        // The back handler given to React falls back to the activity's onBackPressed.
        reactInstanceManager.onHostResume(activity) { activity.onBackPressed() }
    }

    class Builder(private val activity: Activity) {
        private var closeListener: (() -> Unit)? = null
        private var subtitleListener: (() -> Unit)? = null
        private var overlayOpenedListener: (() -> Unit)? = null
        private var overlayClosedListener: (() -> Unit)? = null
        private var speedTestWithTicketIdListener: ((HashMap<String, Any>) -> Unit)? = null
        private var configurationProvider: (() -> SpeedCheckerConfiguration)? = null
        private var permissionsRequestListener: ((ArrayList<String>, (Boolean) -> Unit) -> Unit)? =
            null

        private lateinit var speedCheckerPackage: SpeedCheckerPackage
        /**
         * These public lateinit fields are assigned only inside build(), and the view's
         * constructor reads them, so reading them before build() throws
         * UninitializedPropertyAccessException.
         */
        lateinit var reactInstanceManager: ReactInstanceManager
        lateinit var reactRootView: ReactRootView
        internal var focusChangeListener: ViewTreeObserver.OnWindowFocusChangeListener? = null

        fun onCloseButtonClicked(listener: () -> Unit) = apply { closeListener = listener }

        fun onSubtitleClicked(listener: () -> Unit) = apply { subtitleListener = listener }

        fun onOverlayClosed(listener: () -> Unit) = apply { overlayClosedListener = listener }

        fun onOverlayOpened(listener: () -> Unit) = apply { overlayOpenedListener = listener }

        fun onSpeedTestWithTicketIdCompleted(listener: (HashMap<String, Any>) -> Unit) =
            apply { speedTestWithTicketIdListener = listener }

        fun onPermissionsRequested(listener: ((ArrayList<String>, (Boolean) -> Unit) -> Unit)?) =
            apply { permissionsRequestListener = listener }

        fun speedCheckerConfiguration(provider: () -> SpeedCheckerConfiguration) =
            apply { configurationProvider = provider }

        fun build(): SpeedCheckerView {
            // SoLoader is initialised first, ahead of the root view and the instance manager that
            // rely on React Native's native code.
            SoLoader.init(activity.baseContext, false)
            reactRootView = ReactRootView(activity.baseContext)

            // Building without a configuration provider throws IllegalArgumentException before any
            // React instance is made.
            val configuration = configurationProvider?.invoke()
                ?: throw IllegalArgumentException("Please pass your configuration to the " +
                        "SpeedCheckerView builder through the setSpeedCheckerConfiguration function."
                )

            reactInstanceManager = ReactInstanceManager.builder()
                .setApplication(activity.application)
                .setCurrentActivity(activity)
                .setBundleAssetName("netperform.jsbundle")
                .setJSMainModulePath("index")
                .addPackages(ReactPackages.getPackages())
                .addPackage(NetPerformPackage().apply {
                    // Permission requests from the React side reach the listener set through
                    // onPermissionsRequested, which may be null.
                    onPermissionsRequested = permissionsRequestListener
                })
                .apply {
                    configuration.speedCheckerTabContent
                    // The package is registered without an extra tab view provider
                    speedCheckerPackage = SpeedCheckerPackage(
                        closeListener,
                        subtitleListener,
                        overlayOpenedListener,
                        overlayClosedListener,
                        null,
                        speedTestWithTicketIdListener
                    )
                    addPackage(speedCheckerPackage)
                }.setUseDeveloperSupport(false).setInitialLifecycleState(LifecycleState.RESUMED).build()


            // The second argument tells the bundle whether a subtitle listener was set, and the
            // theme name follows the current dark mode setting of the activity's resources.
            val bundle = createBundle(configuration, subtitleListener != null).apply {
                putString(
                    "theme",
                    ReactPackages.themeName(activity.resources.isDarkModeOn())
                )
            }

            reactRootView.startReactApplication(
                reactInstanceManager,
                "SpeedChecker",
                bundle
            )
            // The listener is kept in the builder so that destroy can later reach it through
            // focusChangeListener and remove it.
            val listener = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
                reactInstanceManager.onWindowFocusChange(hasFocus)
            }
            focusChangeListener = listener
            reactRootView.viewTreeObserver?.addOnWindowFocusChangeListener(listener)
            return SpeedCheckerView(this)
        }
    }
}
