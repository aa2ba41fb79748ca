/*
 * Describes a call to permissions/{0}, answered by BooleanValueResponse. IndexedMethod index 0
 * pairs the placeholder with the permission getter, which returns a ConsentType rather than a
 * String.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BooleanValueResponse
import com.ixvoza.mCare.model.types.ConsentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.IndexedMethod
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(resultType = BooleanValueResponse::class,
             serviceContentType = ServiceType.MVA,
             target = "permissions/{0}")
class PermissionRequest3(caller: BaseScreen, @get:IndexedMethod(index = 0) val permission: ConsentType) : SessionAwareRequest<BooleanValueResponse>(caller)
