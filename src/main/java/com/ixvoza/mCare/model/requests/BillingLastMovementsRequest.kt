/*
 * Request model for the "billing/lastmovements" target under the MVA service type, with the result
 * read as MovementsResponse. It adds no fields and declares no request content type.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.MovementsResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(target = "billing/lastmovements", resultType = MovementsResponse::class, serviceContentType = ServiceType.MVA)
internal class BillingLastMovementsRequest(screen: BaseScreen) : SessionAwareRequest<MovementsResponse>(screen)
