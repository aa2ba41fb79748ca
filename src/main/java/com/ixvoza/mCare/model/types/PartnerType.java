/*
 * Associates each partner constant with an identifier string that toString returns; there is no
 * reverse lookup from string to constant.
 */
package com.ixvoza.mCare.model.types;

public enum PartnerType {
    FHC_INACTIVE("cr_partner_fhc"),
    FHC_ACTIVE("cr_partner_fhc_active"),
    HAPPY("cr_partner_happy"),
    _UNKNOWN("");

    private final String identifier;

    PartnerType(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public String toString() {
        return identifier;
    }
}
