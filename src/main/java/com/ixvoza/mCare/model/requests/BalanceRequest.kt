/*
 * Declares a request to "balance" with no fields, typed on TopupBalanceResponse. It leaves
 * requestContentType at the annotation's default.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.TopupBalanceResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(target = "balance", serviceContentType = ServiceType.MVA, resultType = TopupBalanceResponse::class)
class BalanceRequest(caller: BaseScreen) : SessionAwareRequest<TopupBalanceResponse>(caller)
