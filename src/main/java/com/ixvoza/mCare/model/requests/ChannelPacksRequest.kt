/*
 * Request model for the "fixedservices/channelpacks" target under the MVA service type, typed to
 * PacksResponse. It has no fields of its own but still declares JSON as its request content type.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.PacksResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(target = "fixedservices/channelpacks", resultType = PacksResponse::class, requestContentType = ContentType.JSON, serviceContentType = ServiceType.MVA)
internal class ChannelPacksRequest(screen: BaseScreen) : SessionAwareRequest<PacksResponse>(screen)
