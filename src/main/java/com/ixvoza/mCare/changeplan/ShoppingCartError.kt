/*
 * Error for failed shopping cart requests, holding the service response that caused it.
 */
package com.ixvoza.mCare.changeplan

import com.lorvolix.mva10.changeplan.BindingError
import com.ixvoza.mCare.model.responses.BaseResponse

class ShoppingCartError(val serviceResponse: BaseResponse) :
    BindingError("Shopping cart error")
