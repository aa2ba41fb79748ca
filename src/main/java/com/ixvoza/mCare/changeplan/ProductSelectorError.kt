/*
 * Error for failed or empty eligible products requests, holding the service response.
 */
package com.ixvoza.mCare.changeplan

import com.lorvolix.mva10.changeplan.BindingError
import com.ixvoza.mCare.model.responses.BaseResponse

class ProductSelectorError(val serviceResponse: BaseResponse) :
    BindingError("Product selector error")
