/*
 * Groups an AddressChangeStep operation with its title, optional form fields, street, building and
 * uaID identifiers, and eligibility data. As a data class, its equals, hashCode and copy cover all
 * eight constructor fields.
 */
package com.ixvoza.mCare.model

import com.ixvoza.mCare.model.types.AddressChangeStep

data class EligibilityRvAddress(
    var title: String,
    var operation: AddressChangeStep,
    var formCode: String? = null,
    var formAddress: String? = null,
    var streetID: String? = null,
    var buildingID: String? = null,
    var uaID: String? = null,
    var eligibilityData: EligibilityData? = null
) {
    /**
     * Replaces the generated toString so it prints under the label EligibilityRVAddress, listing
     * every field in declaration order.
     */
    override fun toString(): String {
        return (
                "EligibilityRVAddress(" +
                        "title=" + title + ", " +
                        "operation=" + operation + ", " +
                        "formCode=" + formCode + ", " +
                        "formAddress=" + formAddress + ", " +
                        "streetID=" + streetID + ", " +
                        "buildingID=" + buildingID + ", " +
                        "uaID=" + uaID + ", " +
                        "eligibilityData=" + eligibilityData + ")"
                )
    }
}
