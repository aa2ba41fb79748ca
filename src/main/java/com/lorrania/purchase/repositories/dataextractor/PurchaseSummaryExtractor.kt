/*
 * Maps a purchase summary response to its data object, passing billing account, payment method,
 * product, offering, offering qualification and fisId straight through in that constructor order.
 */
package com.lorrania.purchase.repositories.dataextractor

import com.lorrania.purchase.vo.purchasesummary.PurchaseSummaryData
import com.lorrania.purchase.vo.purchasesummary.PurchaseSummaryResponse

class PurchaseSummaryExtractor: DataExtractor<PurchaseSummaryResponse, PurchaseSummaryData> {

    override fun invoke(response: PurchaseSummaryResponse): PurchaseSummaryData {
        return PurchaseSummaryData(response.billingAccount,response.paymentMethod,response.product, response.productOffering, response. productOfferingQualification,response.fisId)

    }
}
