/*
 * Holds the address entries and the EligibilityApartmentLegacy entries returned for an
 * eligible-address lookup.
 */
package com.ixvoza.mCare.model;

import java.util.List;

/**
 * Legacy Eligible Address Info
 */
public class AddressInfo
{
    /**
     * Both lists stay null until their setters run, and each setter stores the given list
     * reference as it is.
     */
    protected List<Address2> addresses;

    protected List<EligibilityApartmentLegacy> uas;

    public List<Address2> getAddresses()
    {
        return addresses;
    }

    public List<EligibilityApartmentLegacy> getUas()
    {
        return uas;
    }

    public void setAddresses(List<Address2> addresses)
    {
        this.addresses = addresses;
    }

    public void setUas(List<EligibilityApartmentLegacy> uas)
    {
        this.uas = uas;
    }
}
