/*
 * Pairs an email string with a ProductOrderResponse result, next to the inherited BaseResponse
 * status.
 */
package com.ixvoza.mCare.model.responses;

import com.lorrania.purchase.vo.productOrder.ProductOrderResponse;

public final class EmailResultsResponse extends BaseResponse {

    /**
     * Set and read apart from results. Nothing here checks its format or ties it to the order
     * result.
     */
    private String email;
    private ProductOrderResponse results;

    public final String getEmail() {
        return this.email;
    }

    public final ProductOrderResponse getResults() {
        return this.results;
    }

    public final void setEmail(String str) {
        this.email = str;
    }

    public final void setResults(ProductOrderResponse productOrderResponse) {
        this.results = productOrderResponse;
    }
}
