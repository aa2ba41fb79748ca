/*
 * Static wrapper over the SecLibNg singleton. initialize selects the environment, identifier and
 * reporting flag for pre-production or production, then enables the library. The other methods
 * forward tracking, metric, URL and flush calls to the same singleton instance. A top-level
 * addParams exposes the URL call without the object name.
 */
package com.ixvoza.mva.smapi

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.ixvoza.lib.seclibng.FragmentLifeCycle
import com.ixvoza.lib.seclibng.SecLibFacade as SecLibNgFacade
import java.net.URL
import timber.log.Timber

object SecLibFacade {
    enum class Environment2 {
        PRE_PRODUCTION, PRODUCTION
    }

    @JvmStatic
    fun initialize(
        context: Context,
        buildConfig: Environment2
    ) {
        Timber.d("Initializing SecLib...")
        // Only pre-production turns reporting on; both branches are followed by the same enable
        // call after the if.
        if (buildConfig == Environment2.PRE_PRODUCTION) {
            SecLibNgFacade.getInstance().init(context, "environment_gcp_pre")
            SecLibNgFacade.getInstance()
                .setIdentifier("com.ixvoza.mCare.preprod")
            SecLibNgFacade.getInstance().setReporting(true)
        } else {
            SecLibNgFacade.getInstance().init(context, "environment_gcp_prod")
            SecLibNgFacade.getInstance()
                .setIdentifier("com.ixvoza.mCare")
            SecLibNgFacade.getInstance().setReporting(false)
        }
        SecLibNgFacade.getInstance().setEnabled(true)
    }

    @JvmStatic
    fun trackEvent(
        eventElement: String,
        eventDesc: String,
        pageName: String,
        subPage: String,
        eventMapObj: Map<String, Any>
    ) {
        SecLibNgFacade.getInstance()
            .createEvent(eventElement, eventDesc, pageName, subPage, eventMapObj)
    }

    @JvmStatic
    fun attachLifecycle(fragment: Fragment, lifecycle: Lifecycle) {
        // Constructs the lifecycle helper for the fragment without keeping a reference to it.
        FragmentLifeCycle(fragment, lifecycle)
    }

    @JvmStatic
    fun startTimer(timerName: String, type: Int, x: Long) {
        // Forwards the name, type and value unchanged, while stopTimer forwards only the type and
        // value.
        SecLibNgFacade.getInstance().recordMetric(timerName, type, x)
    }

    @JvmStatic
    fun stopTimer(type: Int, x: Long) {
        SecLibNgFacade.getInstance().recordValue(type, x)
    }

    @JvmStatic
    fun addParams(url: URL, context: Context): URL {
        return SecLibNgFacade.getInstance().resolveUrl(url, context)
    }

    @JvmStatic
    fun flushData() {
        Timber.d("SecLib flushing data")
        SecLibNgFacade.getInstance().flush()
    }
}

/**
 * Delegates to SecLibFacade.addParams, so callers can use it without the object qualifier.
 */
fun addParams(url: URL, context: Context): URL = SecLibFacade.addParams(url, context)
