/*
 * Receives the outcome of a product order: the ProductOrderData on success or the Throwable on
 * failure, each together with a View.
 */
package com.lorrania.purchase.config;

import android.view.View;

import com.lorrania.purchase.vo.productOrder.ProductOrderData;

public interface ProductOrderCallback {
    void onSuccess(View view, ProductOrderData payload);
    void onError(View view, Throwable throwable);
}
