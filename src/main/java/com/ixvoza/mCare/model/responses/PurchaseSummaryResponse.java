/*
 * Wraps the purchase library's purchase-summary result.
 */
package com.ixvoza.mCare.model.responses;

public final class PurchaseSummaryResponse extends BaseResponse {

    /**
     * The library type has the same simple name as this class, so it is written fully qualified to
     * tell the two apart.
     */
    private com.lorrania.purchase.vo.purchasesummary.PurchaseSummaryResponse results;

    public final com.lorrania.purchase.vo.purchasesummary.PurchaseSummaryResponse getResults() {
        return this.results;
    }

    public final void setResults(com.lorrania.purchase.vo.purchasesummary.PurchaseSummaryResponse purchaseSummaryResponse) {
        this.results = purchaseSummaryResponse;
    }
}
