/*
 * Carries a failed service response inside a BindingError with a fixed message.
 */
package com.ixvoza.mCare.changeplan

import com.lorvolix.mva10.changeplan.BindingError
import com.ixvoza.mCare.model.responses.BaseResponse

class ProductOrderException(val serviceResponse: BaseResponse) : BindingError("Product order error")
