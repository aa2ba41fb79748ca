/*
 * Describes a JSON call to swaptoyorn, answered by BaseResponse. Its fields are set after
 * construction: identifiers, a client name, a tariff and two image fields held as Strings.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(resultType = BaseResponse::class,
                        serviceContentType = ServiceType.MVA,
                        target = "swaptoyorn",
                        requestContentType = ContentType.JSON)
class SwapToYornRequest(caller: BaseScreen) : SessionAwareRequest<BaseResponse>(caller) {
    var fisId: String? = null
    var studentCardFrontImage: String? = null
    var nationalIdFrontImage: String? = null
    var clientName: String? = null
    var nationalId: String? = null
    var nationalIdCheckDigit: String? = null
    var tariffID: String? = null
    /**
     * birthYear starts at 0 rather than null like the other fields, so a year that is never set
     * goes out as 0.
     */
    var birthYear: Int? = 0
}
