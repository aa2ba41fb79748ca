/*
 * Defines the JSON call to pega/event, which returns a BaseResponse. It is built on
 * PegaDetailsRequest from an optional campaign context and event type, and the class is open for
 * subclasses.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.CallbackType
import com.ixvoza.mCare.model.Direction
import com.ixvoza.mCare.model.PegaCampaignContext
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.types.MessageEventType
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(resultType = BaseResponse::class, target = "pega/event", requestContentType = ContentType.JSON, serviceContentType = ServiceType.MVA)
open class PegaEventRequest(caller: BaseScreen?, context: PegaCampaignContext?, event: MessageEventType? = null) : PegaDetailsRequest<BaseResponse>(caller, context?.details) {

    val event: MessageEventType? = event
    /**
     * Unlike event, which is fixed at construction, behaviourReason is mutable and starts null.
     */
    var behaviourReason: CallbackType? = null
    var direction: Direction? = context?.direction
}
