/*
 * Builds a JSON request to "permissions/{0}/{1}" typed on BaseResponse. The consent type and
 * action are fixed at construction and returned by IndexedMethod getters at indices 0 and 1 to
 * fill the placeholders.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.types.ConsentAction
import com.ixvoza.mCare.model.types.ConsentType
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.IndexedMethod
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

/**
 * Only the path prefix and the result type differ from NetPerformPermissionRequest, which has the
 * same constructor and getters.
 */
@OverrideUrlServiceCall(target = "permissions/{0}/{1}", serviceContentType = ServiceType.MVA, resultType = BaseResponse::class, requestContentType = ContentType.JSON)
class PermissionRequest2(caller: BaseScreen, private val permission: ConsentType, private val operation: ConsentAction) :
    SessionAwareRequest<BaseResponse>(caller) {

    // Fills the {0} path segment of the target
    @IndexedMethod(index = 0)
    fun getPermission(): ConsentType{
        return permission
    }

    // Fills the {1} path segment of the target
    @IndexedMethod(index = 1)
    fun getOperation(): ConsentAction{
        return operation
    }

}
