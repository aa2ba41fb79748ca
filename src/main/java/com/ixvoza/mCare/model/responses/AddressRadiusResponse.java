package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.FtthAddressDetails;

import java.util.List;

/**
 * Holds addresses with an accompanying radius. The radius is a primitive int, so an unset value
 * reads 0 and cannot be told apart from a real zero. AddressesResponse keeps its radius as a
 * String.
 */
public class AddressRadiusResponse extends BaseResponse {
    protected List<FtthAddressDetails> addresses;
    protected int radius;

    /**
     * Getter for the field <code>addresses</code>.
     *
     * @return the <code>addresses</code>
     */
    public List<FtthAddressDetails> getAddresses() {
        return addresses;
    }

    /**
     * Getter for the field <code>radius</code>.
     *
     * @return the <code>radius</code>
     */
    public int getRadius() {
        return radius;
    }

    /**
     * Setter for the field <code>addresses</code>.
     *
     * @param addresses the <code>addresses</code> to set
     */
    public void setAddresses(List<FtthAddressDetails> addresses) {
        this.addresses = addresses;
    }

    /**
     * Setter for the field <code>radius</code>.
     *
     * @param radius the <code>radius</code> to set
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }
}
