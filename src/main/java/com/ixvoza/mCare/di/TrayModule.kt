/*
 * Builds a Koin module that supplies tray content and a tray data provider. Each TrayContent
 * request assembles a new list of two tray actions plus a deeplink click handler.
 */
package com.ixvoza.mCare.di

import com.lorrania.foundation.interfaces.MapReadyListener
import com.lorvolix.mva10.framework.tray.vo.TrayManager
import com.ixvoza.mCare.tray.LogoutTrayActionHandler
import com.ixvoza.mCare.tray.TrayActionHandler
import com.ixvoza.mCare.tray.TrayClickTracker
import com.ixvoza.mCare.tray.TrayContent
import com.ixvoza.mCare.tray.TrayDataProvider
import com.ixvoza.mCare.tray.TrayDeeplinkClickHandler
import com.ixvoza.mCare.tray.TrayTitleClickTracker
import org.koin.core.module.Module
import org.koin.dsl.module

object TrayModule {

    /**
     * Pairs each tray identifier with its own click tracker and action handler; the list keeps
     * insertion order.
     */
    private fun createTrays(): List<TrayManager.Action> {
        val trays: MutableList<TrayManager.Action> = ArrayList()
        trays.add(TrayManager.Action("tr_portfolio", TrayTitleClickTracker(), TrayActionHandler()))
        trays.add(TrayManager.Action("tr_myaccount", TrayClickTracker(), LogoutTrayActionHandler()))
        return trays
    }

    private fun createTrayProvider(): MapReadyListener {
        return TrayDeeplinkClickHandler()
    }

    //All DI-related declarations
    val module: Module = module {
        // factory, unlike single, runs createTrays again on every injection, so each consumer gets
        // its own tray handlers.
        factory { TrayContent(createTrays(), createTrayProvider()) }
        factory { TrayDataProvider() }
    }
}
