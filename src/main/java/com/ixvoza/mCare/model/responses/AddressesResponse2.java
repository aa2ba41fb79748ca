/*
 * Wraps one list of StreetAddress entries; the getter returns the stored reference, which is null
 * until setAddresses is called.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.StreetAddress;

import java.util.List;

public class AddressesResponse2 extends BaseResponse {
    protected List<StreetAddress> addresses;

    public List<StreetAddress> getAddresses() {
        return this.addresses;
    }

    public void setAddresses(List<StreetAddress> addresses) {
        this.addresses = addresses;
    }
}
