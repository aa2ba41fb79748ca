/*
 * Wraps the purchase library's eligible-products result.
 */
package com.ixvoza.mCare.model.responses;

public final class EligibleProductsResponse extends BaseResponse {

    /**
     * Both types are named EligibleProductsResponse, so the library type is fully qualified to
     * tell it apart from this class.
     */
    private com.lorrania.purchase.vo.eligibleproducts.EligibleProductsResponse results;

    public final com.lorrania.purchase.vo.eligibleproducts.EligibleProductsResponse getResults() {
        return this.results;
    }

    public final void setResults(com.lorrania.purchase.vo.eligibleproducts.EligibleProductsResponse eligibleProductsResponse) {
        this.results = eligibleProductsResponse;
    }
}
