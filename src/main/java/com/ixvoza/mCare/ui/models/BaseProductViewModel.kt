/*
 * Abstract session-aware base for product view models: subclasses must bind and unbind a
 * BaseScreen and react to product changes, while a shared campaign context can be stored on the
 * model.
 */
package com.ixvoza.mCare.ui.models

import android.app.Application
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.model.CallbackType
import com.ixvoza.mCare.model.PegaCampaignContext
import com.ixvoza.mCare.ui.base.BaseScreen
import com.ixvoza.mCare.utils.debug.AppLogger

abstract class BaseProductViewModel(application: Application, session: Session): SessionViewModel(application, session) {

    /**
     * Every assignment, including null, is logged under the PEGA category.
     */
    var initData: PegaCampaignContext? = null
        set(value) {
            field = value
            AppLogger.logDebug(AppLogger.LogCategory.PEGA, "Initialization: $value")
        }

    abstract fun bindView(caller: BaseScreen)
    abstract fun unbindView(caller: BaseScreen)

    abstract fun onProductChanged(caller: BaseScreen, type: CallbackType?)
}
