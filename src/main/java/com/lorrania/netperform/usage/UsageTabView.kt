/*
 * Hosts a React Native app named Usage inside a native view and relays the host lifecycle to it.
 * Builder collects the options, creates the ReactRootView and ReactInstanceManager, starts the app
 * with UsageOptions as its initial props, and hands both objects to the private constructor. The
 * host then calls onHostShown and onHostPause, which record the tab state in UsageState and push
 * it to JS. The host may also forward scroll offsets through emitUsageScroll.
 */
package com.lorrania.netperform.usage

import android.app.Activity
import android.view.View
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.common.LifecycleState
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.soloader.SoLoader
import com.lorrania.netperform.NetPerformAnalytics
import com.lorrania.netperform.NetPerformInitializer
import com.lorrania.netperform.ReactPackages
import com.ixvoza.react.netperform.NetPerformPackage

class UsageTabView private constructor(builder: Builder) {
    /**
     * Both fields read the Builder's lateinit properties, which only build() assigns, so the
     * constructor must run after build() has set them.
     */
    private val reactRootView: ReactRootView = builder.reactRootView
    private val reactInstanceManager: ReactInstanceManager = builder.reactInstanceManager

    init {
        NetPerformInitializer.INSTANCE.initOnce()
    }

    val view: View
        get() = reactRootView

    fun onHostResume(activity: Activity) {
        reactInstanceManager.onHostDestroy(activity)
        reactRootView.unmountReactApplication()
    }

    fun onHostPause(activity: Activity) {
        emitUsageTabActive(false)
        reactInstanceManager.onHostPause(activity)
    }

    /**
     * The tab state is emitted before resuming, and the back-button handler given to React falls
     * back to the activity's onBackPressed.
     */
    fun onHostShown(activity: Activity) {
        emitUsageTabActive(true)
        reactInstanceManager.onHostResume(
            activity
        ) { activity.onBackPressed() }
    }

    /**
     * The event is dropped silently when the instance has no current React context.
     */
    fun emitUsageScroll(scrollY: Float) {
        reactInstanceManager.currentReactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            ?.emit("ON_USAGE_SCROLL", scrollY)
    }

    /**
     * UsageState.enabled is updated even when there is no React context and the event is dropped, so
     * DataUsageModule.onLoad can report the state later.
     */
    private fun emitUsageTabActive(isActive: Boolean) {
        UsageState.setEnabled(isActive)
        reactInstanceManager.currentReactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            ?.emit("USAGE_TAB_ACTIVE", isActive)
        // Only activation is tracked, as a page_view event with no parameters.
        if (isActive) {
            NetPerformAnalytics.trackEvent("page_view", hashMapOf())
        }
    }

    class Builder(private val activity: Activity) {
        /**
         * Required: build() throws unless setCategories has assigned it.
         */
        private lateinit var mCategories: UsageCategories
        private val usageOptions = UsageOptions()
        lateinit var reactRootView: ReactRootView
        lateinit var reactInstanceManager: ReactInstanceManager
        /**
         * These defaults reach the Bundle unchanged when their setters are not called.
         */
        private var withTray = true
        private var showTopApps = true
        private var showTypesToggle = true
        private var withUsagePermission = true
        private var appLocale = ""

        fun setAppLanguage(appLanguage: String): Builder {
            appLocale = appLanguage
            return this
        }

        private fun checkCategoriesSet() {
            if (!this::mCategories.isInitialized) {
                throw IllegalArgumentException("Build method cannot be called without calling Builder's functions")
            }
        }

        fun build(): UsageTabView {

            // Checked first, so a missing category set fails before any native library or React
            // object is created.
            checkCategoriesSet()

            // Loads React Native's native libraries, which must happen before the ReactRootView
            // and the instance manager are created.
            SoLoader.init(activity.baseContext, false)
            reactRootView = ReactRootView(activity.baseContext)
            // Each build() call creates a new instance manager that loads netperform.jsbundle from
            // assets with developer support off and starts in the RESUMED state.
            reactInstanceManager = ReactInstanceManager.builder()
                .setApplication(activity.application)
                .setCurrentActivity(activity)
                .setBundleAssetName("netperform.jsbundle") // JS bundle
                .setJSMainModulePath("index") // JS entry point
                .addPackages(ReactPackages.getPackages())
                .addPackage(NetPerformPackage())
                .addPackage(DataUsagePackage())
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build()

            usageOptions.apply {
                setCategories(mCategories)
                setWithTray(withTray)
                setShowTopApps(showTopApps)
                setShowTypesToggle(showTypesToggle)
                setWithUsagePermission(withUsagePermission)
                setAppLocale(appLocale)
            }

            // Usage must match the component name registered by the JS bundle, and the options
            // Bundle becomes its initial props.
            reactRootView.startReactApplication(reactInstanceManager, "Usage", usageOptions.toBundle(activity))
            // Forwards window focus changes to React.
            reactRootView.viewTreeObserver?.addOnWindowFocusChangeListener(
                { hasFocus: Boolean -> reactInstanceManager.onWindowFocusChange(hasFocus) }
            )
            return UsageTabView(this)
        }

        fun setCategories(categories: UsageCategories): Builder {
            this.mCategories = categories
            return this
        }

        fun setShowTopApps(showTopApps: Boolean): Builder {
            this.showTopApps = showTopApps
            return this
        }

        fun setWithUsagePermission(withUsagePermission: Boolean): Builder {
            this.withUsagePermission = withUsagePermission
            return this
        }

        fun setWithTray(withTray: Boolean): Builder {
            this.withTray = withTray
            return this
        }

        fun setShowTypesToggle(showTypesToggle: Boolean): Builder {
            this.showTypesToggle = showTypesToggle
            return this
        }
    }
}
