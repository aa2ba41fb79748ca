/*
 * Builds a JSON request to "settings/permissions/netperform/{0}/{1}" typed on
 * PrivacyUpdateResponse. The consent type and action are fixed at construction as private vals,
 * and the IndexedMethod getters return them at indices 0 and 1.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.PrivacyUpdateResponse
import com.ixvoza.mCare.model.types.ConsentAction
import com.ixvoza.mCare.model.types.ConsentType
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.IndexedMethod
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

/**
 * The placeholder numbers in this target line up with the IndexedMethod indices below, so changing
 * one without the other pairs each path segment with the wrong value.
 */
@OverrideUrlServiceCall(target = "settings/permissions/netperform/{0}/{1}", serviceContentType = ServiceType.MVA, resultType = PrivacyUpdateResponse::class, requestContentType = ContentType.JSON)
class NetPerformPermissionRequest(caller: BaseScreen, private val permission: ConsentType, private val operation: ConsentAction) : SessionAwareRequest<PrivacyUpdateResponse>(caller) {

    // Fills the {0} path segment of the target
    @IndexedMethod(index = 0)
    fun getPermission(): ConsentType {
        return permission
    }

    // Fills the {1} path segment of the target
    @IndexedMethod(index = 1)
    fun getOperation(): ConsentAction {
        return operation
    }
}
