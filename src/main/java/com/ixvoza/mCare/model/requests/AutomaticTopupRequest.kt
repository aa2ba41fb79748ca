/*
 * Declares a request to "topup/automatic" that is typed on AutomaticTopupsResponse and sent with a
 * JSON content type. It carries no fields beyond those of SessionAwareRequest.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.AutomaticTopupsResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(target = "topup/automatic", serviceContentType = ServiceType.MVA, resultType = AutomaticTopupsResponse::class, requestContentType = ContentType.JSON)
class AutomaticTopupRequest(caller: BaseScreen) : SessionAwareRequest<AutomaticTopupsResponse>(caller)
