/*
 * Request model for the "mgminvite" target, answered with BaseResponse, that carries a client's
 * details and a friend's details. campaignId starts at 0 rather than null, while every other field
 * starts null until the caller sets it.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "mgminvite", resultType = BaseResponse::class)
class MgmInviteRequest(screen: BaseScreen) : SessionAwareRequest<BaseResponse>(screen) {
    var campaignId : Int? = 0
    var clientName: String? = null
    var clientMsisdn: String? = null
    var clientAccountNumber: String? = null
    var friendName: String? = null
    var friendMsisdn: String? = null
}
