/*
 * Binding error that carries a service response together with a type string.
 */
package com.ixvoza.mCare.changeplan

import com.lorvolix.mva10.changeplan.BindingError
import com.ixvoza.mCare.model.responses.BaseResponse

class ServiceError(val serviceResponse: BaseResponse, val type: String) : BindingError("Service error")
