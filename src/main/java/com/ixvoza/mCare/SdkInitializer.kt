/*
 * Pushes the injected tray content, tray data provider, string formatter and analytics listener
 * into their static library singletons in one call.
 */
package com.ixvoza.mCare

import android.app.Application
import com.lorrania.foundation.analytics.AnalyticsDispatcher
import com.lorrania.foundation.analytics.AnalyticsTracker
import com.lorrania.foundation.localization.LocalizedStringFormatter
import com.lorrania.foundation.localization.Localizer
import com.lorvolix.mva10.framework.tray.vo.TrayManager
import com.ixvoza.mCare.tray.TrayContent
import com.ixvoza.mCare.tray.TrayDataProvider

class SdkInitializer(
    private val application: Application,
    private val tray: TrayContent,
    private val trayConfig: TrayDataProvider,
    private val contentInterceptor: LocalizedStringFormatter,
    private val analyticsListener: AnalyticsTracker
) {

    /**
     * Localizer is initialised with the application before its formatter is set, and the tray
     * actions are configured before the tray data provider is attached.
     */
    fun initialize() {
        TrayManager.configure(tray.actions, tray.defaultAction)
        TrayManager.setVfTrayInterface(trayConfig)
        Localizer.init(application)
        Localizer.setFormatter(contentInterceptor)
        AnalyticsDispatcher.addListener(analyticsListener)
    }
}
