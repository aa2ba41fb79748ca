/*
 * Sends campaign tracking events for a screen. sendTrackingRequest only stores the campaign built
 * from a bundle and an optional product in initData. Later, bindView or a product change sends a
 * CLICK event, and unbindView sends an OPEN event. No event is sent while initData is null, so
 * sendTrackingRequest must run before binding for the bind-time event to go out.
 */
package com.ixvoza.mCare.ui.models

import android.app.Application
import android.os.Bundle
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.CallbackType
import com.ixvoza.mCare.model.Product
import com.ixvoza.mCare.model.requests.PegaEventRequest
import com.ixvoza.mCare.model.types.MessageEventType
import com.ixvoza.mCare.ui.base.BaseScreen
import com.ixvoza.mCare.ui.helpers.PegaCampaignKt.buildOutboundCampaign
import com.ixvoza.mCare.utils.debug.AppLogger

class PegaTrackingViewModel(application: Application, session: Session) : BaseProductViewModel(application, session) {
    override fun bindView(caller: BaseScreen) {
        // Binding reuses the product-change path with a null reason, so each bind sends one CLICK
        // event.
        onProductChanged(caller, null)
    }

    override fun onProductChanged(caller: BaseScreen, behaviourReason: CallbackType?) {
        initData?.let { data ->
            AppLogger.logDebug(AppLogger.LogCategory.PEGA, "Tracking ${MessageEventType.CLICK}")
            // The reason given here, null when called from bindView, is assigned inside the
            // requestTask block.
            PegaEventRequest(caller, data, MessageEventType.CLICK).requestTask {
                this.behaviourReason = behaviourReason
            }
        }
    }

    override fun unbindView(caller: BaseScreen) {
        initData?.let { data ->
            AppLogger.logDebug(AppLogger.LogCategory.PEGA, "Tracking ${MessageEventType.OPEN}")
            PegaEventRequest(caller, data, MessageEventType.OPEN).requestTask()
        }
    }

    fun sendTrackingRequest(bundle: Bundle?, product: Product? = null) {
        // This only stores the campaign and sends nothing; the next bind, product change or unbind
        // sends the event.
        initData = buildOutboundCampaign(bundle, product)
    }
}
