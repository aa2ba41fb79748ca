/*
 * Error for failed purchase summary requests, holding the service response.
 */
package com.ixvoza.mCare.changeplan

import com.lorvolix.mva10.changeplan.BindingError
import com.ixvoza.mCare.model.responses.BaseResponse

class SummaryError(val serviceResponse: BaseResponse) : BindingError("Summary error")
