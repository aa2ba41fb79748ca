/*
 * Wraps a list of EligibilityAddress entries; the setter keeps the caller's list reference and the
 * getter returns it unchanged.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.EligibilityAddress;

import java.util.List;

public final class ServiceAddressesResponse extends BaseResponse {
    private List<EligibilityAddress> addresses;

    public final List<EligibilityAddress> getAddresses() {
        return this.addresses;
    }

    public final void setAddresses(List<EligibilityAddress> list) {
        this.addresses = list;
    }
}
