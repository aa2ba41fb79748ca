package com.lorvolix.mva10.changeplan.impl

import com.lorrania.purchase.config.StringConsumer

/**
 * [StringConsumer] that forwards the received URL to the callback.
 */
class UrlCallback(
    private var onUrlCallback: ((String) -> Unit)?
) : StringConsumer {
    /**
     * Ignored when no callback was given.
     */
    override fun onText(url: String) {
        onUrlCallback?.invoke(url)
    }
}
