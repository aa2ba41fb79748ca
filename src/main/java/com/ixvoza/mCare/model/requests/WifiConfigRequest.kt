/*
 * Request model for the "wifi" target under the MVA service type, read as NetworksResponse and
 * with no fields. WifiConfigUpdateRequest uses the same target with a JSON body.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.NetworksResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(target = "wifi", resultType = NetworksResponse::class, serviceContentType = ServiceType.MVA)
internal class WifiConfigRequest(screen: BaseScreen) : SessionAwareRequest<NetworksResponse>(screen)
