/*
 * Holds a list of EligibilityFraction entries next to the inherited BaseResponse status. The list
 * stays null until it is set.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.EligibilityFraction;

import java.util.List;

public final class FractionsResponse extends BaseResponse {

    private List<EligibilityFraction> fractions;

    public final List<EligibilityFraction> getFractions() {
        return this.fractions;
    }

    public final void setFractions(List<EligibilityFraction> list) {
        this.fractions = list;
    }
}
