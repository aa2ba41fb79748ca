/*
 * Maps an eligible-products response to its data object by carrying over only the subCategory
 * field; nothing else from the response is kept.
 */
package com.lorrania.purchase.repositories.dataextractor

import com.lorrania.purchase.vo.eligibleproducts.EligibleProductsData
import com.lorrania.purchase.vo.eligibleproducts.EligibleProductsResponse

class EligibleProductsExtractor : DataExtractor<EligibleProductsResponse,EligibleProductsData>  {

    override fun invoke(response: EligibleProductsResponse): EligibleProductsData {
        return EligibleProductsData(response.subCategory)
    }

}
