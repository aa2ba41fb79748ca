/*
 * Describes a CustomUrlServiceCall to the fixed path settings/creditcards, answered by
 * BaseResponse. It has no placeholders and no fields of its own, so only the caller screen is
 * supplied.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.CustomUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@CustomUrlServiceCall(resultType = BaseResponse::class,
                      serviceContentType = ServiceType.MVA,
                      target = "settings/creditcards")
class CreditCardsSettingsRequest(caller: BaseScreen) : SessionAwareRequest<BaseResponse>(caller)
