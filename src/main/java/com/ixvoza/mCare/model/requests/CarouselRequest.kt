/*
 * Describes a call to carousel/{0}, answered by CarouselResponse. The non-null identifier getter
 * carries IndexedMethod index 0 for the single placeholder, and the caller screen may be null.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.CarouselResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.IndexedMethod
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(resultType = CarouselResponse::class,
             serviceContentType = ServiceType.MVA,
             target = "carousel/{0}"
)
class CarouselRequest(caller: BaseScreen?, @get:IndexedMethod(index = 0) val identifier: String) : SessionAwareRequest<CarouselResponse>(caller)
