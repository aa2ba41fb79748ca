/*
 * Wraps one CreateToken result next to the status fields inherited from BaseResponse, with a plain
 * getter and setter.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.CreateToken;

public final class AddressResultsResponse extends BaseResponse {

    private CreateToken results;

    public final CreateToken getResults() {
        return this.results;
    }

    public final void setResults(CreateToken createToken) {
        this.results = createToken;

    }
}
