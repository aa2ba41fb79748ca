/*
 * Declares a session-aware request to "counters/addon" that is typed on CountersResponse2, uses a
 * JSON request content type and adds no fields of its own.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.CountersResponse2
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(target = "counters/addon", serviceContentType = ServiceType.MVA, resultType = CountersResponse2::class, requestContentType = ContentType.JSON)
class AddonCountersRequest(caller: BaseScreen) : SessionAwareRequest<CountersResponse2>(caller)
