/*
 * Wraps one Product, kept and returned as the same reference, null until setProduct is called.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.Product;

public final class ProductResponse extends BaseResponse {
    private Product product;

    public final Product getProduct() {
        return this.product;
    }

    public final void setProduct(Product product) {
        this.product = product;
    }
}
