/*
 * Fills the address fields of an EligibilityStreetsRequest, and can be passed as a plain function
 * value because invoke delegates to applyAddress.
 */
package com.ixvoza.mCare.ui.fragments

import com.ixvoza.mCare.model.requests.EligibilityStreetsRequest

internal class AddressRequestSetter(
    private val postalCode: String?,
    private val postalCodeExtension: String?,
    private val addressDesc: String?
) : (EligibilityStreetsRequest) -> Unit {
    override fun invoke(requestTask: EligibilityStreetsRequest) {
        applyAddress(requestTask)
    }

    fun applyAddress(requestTask: EligibilityStreetsRequest) {
        // Null or blank inputs are stored as null, so "  " becomes null.
        requestTask.postalCode = postalCode.takeIf { !it.isNullOrBlank() }
        requestTask.postalCodeExtension = postalCodeExtension.takeIf { !it.isNullOrBlank() }
        requestTask.addressDesc = addressDesc.takeIf { !it.isNullOrBlank() }
    }
}
