/*
 * Defines a call to valueadded/status/account that returns a BlockedResponse. It declares no
 * properties and uses ServiceCall with no request content type.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BlockedResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(resultType = BlockedResponse::class, target = "valueadded/status/account", serviceContentType = ServiceType.MVA)
class ValueAddedStatusRequest2(caller: BaseScreen) : SessionAwareRequest<BlockedResponse>(caller)
