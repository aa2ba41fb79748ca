package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.Address2;
import com.ixvoza.mCare.model.EligibilityApartmentLegacy;

import java.util.List;

/**
 * Returns two independent lists, addresses and uas. Nothing here ties their sizes or order
 * together, so index i in one need not match index i in the other.
 */
public class AddressesUasResponse extends BaseResponse {
    protected List<Address2> addresses;
    protected List<EligibilityApartmentLegacy> uas;

    /**
     * Getter for the field <code>addresses</code>.
     *
     * @return the <code>addresses</code>
     */
    public List<Address2> getAddresses() {
        return addresses;
    }

    /**
     * Getter for the field <code>uas</code>.
     *
     * @return the <code>uas</code>
     */
    public List<EligibilityApartmentLegacy> getUas() {
        return uas;
    }

    /**
     * Setter for the field <code>addresses</code>.
     *
     * @param addresses the <code>addresses</code> to set
     */
    public void setAddresses(List<Address2> addresses) {
        this.addresses = addresses;
    }

    /**
     * Setter for the field <code>uas</code>.
     *
     * @param uas the <code>uas</code> to set
     */
    public void setUas(List<EligibilityApartmentLegacy> uas) {
        this.uas = uas;
    }
}
