/*
 * Describes a call to configuration/content/topups, answered by ZoneItemsResponse. It sets a JSON
 * request content type on a plain ServiceCall and holds no fields beyond the caller screen.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.ZoneItemsResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(resultType = ZoneItemsResponse::class,
             requestContentType = ContentType.JSON,
             serviceContentType = ServiceType.MVA,
             target = "configuration/content/topups")
class TopupsContentRequest(caller: BaseScreen) : SessionAwareRequest<ZoneItemsResponse>(caller)
