/*
 * Carries a list of EligibilityAddress2 entries and a radius next to the inherited BaseResponse
 * status. Each getter returns the stored reference as it was set.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.EligibilityAddress2;

import java.util.List;

public final class AddressesResponse extends BaseResponse {

    private List<EligibilityAddress2> addresses;
    /**
     * The radius is kept as text, not as a number, so callers must parse it before any arithmetic.
     */
    private String radius;

    public final List<EligibilityAddress2> getAddresses() {
        return this.addresses;
    }

    public final String getRadius() {
        return this.radius;
    }

    public final void setAddresses(List<EligibilityAddress2> list) {
        this.addresses = list;
    }

    public final void setRadius(String str) {
        this.radius = str;
    }
}
