/*
 * Wraps the purchase library's shopping-cart result.
 */
package com.ixvoza.mCare.model.responses;

public final class ShoppingCartResponse extends BaseResponse {

    /**
     * Written fully qualified because the library type has the same simple name as this class.
     */
    private com.lorrania.purchase.vo.shoppingCart.ShoppingCartResponse results;

    public final com.lorrania.purchase.vo.shoppingCart.ShoppingCartResponse getResults() {
        return this.results;
    }

    public final void setResults(com.lorrania.purchase.vo.shoppingCart.ShoppingCartResponse shoppingCartResponse) {
        this.results = shoppingCartResponse;
    }
}
