/*
 * Holds a list of ProductGroup results; the field has package access, so classes in this package
 * can reach it directly.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.ProductGroup;

import java.util.List;

public class ResultsResponse extends BaseResponse {
    List<ProductGroup> results;

    public List<ProductGroup> getResults() {
        return this.results;
    }

    public void setResults(List<ProductGroup> productGroups) {
        this.results = productGroups;
    }
}
