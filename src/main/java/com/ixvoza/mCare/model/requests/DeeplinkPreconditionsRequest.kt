/*
 * Describes a call to deeplink/preconditions that carries one Boolean filter. Its JvmName
 * annotations give it the JVM accessor names getfilter and setfilter instead of the default
 * getFilter and setFilter.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.DeepLinkPreConditionsResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(resultType = DeepLinkPreConditionsResponse::class, target = "deeplink/preconditions", serviceContentType = ServiceType.MVA)
class DeeplinkPreconditionsRequest(caller: BaseScreen, @get:JvmName("getfilter") @set:JvmName("setfilter") var filter: Boolean) : SessionAwareRequest<DeepLinkPreConditionsResponse>(caller)
