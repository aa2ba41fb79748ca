/*
 * Request model for the "topup/recurring" target under the MVA service type, typed to
 * TopupsResponse and with no fields. RecurringTopupUpdateRequest uses the same target path with a
 * JSON body.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.TopupsResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(target = "topup/recurring", resultType = TopupsResponse::class, serviceContentType = ServiceType.MVA)
internal class RecurringTopupGetRequest(screen: BaseScreen) : SessionAwareRequest<TopupsResponse>(screen)
