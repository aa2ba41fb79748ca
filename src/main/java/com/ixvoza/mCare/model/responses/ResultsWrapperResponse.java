/*
 * Wraps one ValidateToken result next to the inherited BaseResponse status, with a plain getter
 * and setter.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.ValidateToken;

public final class ResultsWrapperResponse extends BaseResponse {

    private ValidateToken results;

    public final ValidateToken getResults() {
        return this.results;
    }

    public final void setResults(ValidateToken validateToken) {
        this.results = validateToken;

    }
}
