/*
 * Relays product order results to the callbacks given at construction.
 */
package com.lorvolix.mva10.changeplan.impl

import android.view.View

import com.lorrania.purchase.config.ProductOrderCallback
import com.lorrania.purchase.vo.productOrder.ProductOrderData

/**
 * [ProductOrderCallback] that forwards product order success/error
 * events to the given callbacks.
 */
class ProductOrderCallbacks(
    private var onSuccessCallback: ((View, ProductOrderData) -> Unit)?,
    private var onErrorCallback: ((View, Throwable) -> Unit)?
) : ProductOrderCallback {
    override fun onSuccess(view: View, productOrderData: ProductOrderData) {
        // Throws NullPointerException if the success callback was passed as null.
        onSuccessCallback!!.invoke(view, productOrderData)
    }

    override fun onError(view: View, throwable: Throwable) {
        // Likewise throws when the error callback is null.
        onErrorCallback!!.invoke(view, throwable)
    }
}
