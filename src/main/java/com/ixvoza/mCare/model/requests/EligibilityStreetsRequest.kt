/*
 * Request model for the "eligibility/streets" target, sent as JSON under the MVA service type and
 * answered with ServiceAddressesResponse. Its three documented fields start null and are filled in
 * by the caller. The class adds no checks or defaults beyond that.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.ServiceAddressesResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "eligibility/streets", resultType = ServiceAddressesResponse::class, requestContentType = ContentType.JSON, serviceContentType = ServiceType.MVA)
internal class EligibilityStreetsRequest(screen: BaseScreen) : SessionAwareRequest<ServiceAddressesResponse>(screen) {
    /** Postal Code.*/
    var postalCode: String? = null
    /** Postal Code Extension.*/
    var postalCodeExtension: String? = null
    /** Address/Description.*/
    var addressDesc: String? = null
}
