/*
 * Request model for the "configuration/content/usage" target under the MVA service type, typed to
 * ZoneItemsResponse2. It declares JSON as its request content type even though it adds no fields
 * of its own.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.ZoneItemsResponse2
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(target = "configuration/content/usage", resultType = ZoneItemsResponse2::class, requestContentType = ContentType.JSON, serviceContentType = ServiceType.MVA)
internal class ContentUsageConfigRequest(screen: BaseScreen) : SessionAwareRequest<ZoneItemsResponse2>(screen)
