package com.lorvolix.mva10.changeplan.impl

import com.lorrania.purchase.config.StringListener

/**
 * [StringListener] that forwards the selected FIS id to the callback.
 */
class FisIdListener(
    private var onFisIdCallback: ((String) -> Unit)?
) : StringListener {
    /**
     * Does nothing when no callback was given.
     */
    override fun onValueSelected(fisId: String) {
        onFisIdCallback?.invoke(fisId)
    }
}
