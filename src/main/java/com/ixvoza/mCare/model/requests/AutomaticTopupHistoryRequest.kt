/*
 * Describes a JSON request to "topup/automatic/history" that is typed on ItemListResponse. The
 * caller builds it with a screen, then assigns any of four optional fields.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.ItemListResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "topup/automatic/history", serviceContentType = ServiceType.MVA, resultType = ItemListResponse::class, requestContentType = ContentType.JSON)
class AutomaticTopupHistoryRequest(caller: BaseScreen) : SessionAwareRequest<ItemListResponse>(caller) {
    /**
     * Null unless set, and nothing here checks that it comes before endTimestamp.
     */
    var startTimestamp: Long? = null

    var endTimestamp: Long? = null

    var token: String? = null

    var targetMsisdn: String? = null
}
