/*
 * Supplies change-plan display data by turning characteristic lists and qualification items into
 * plan characteristics, labels and localized text. The methods are independent and keep no state.
 * Characteristic names are matched ignoring case, while a qualification result must equal
 * "unqualified" exactly. Localized pieces come from Localizer keys.
 */
package com.lorvolix.mva10.changeplan.impl

import com.lorrania.foundation.localization.Localizer
import com.lorrania.purchase.config.ChangePlanOfferingProvider
import com.lorrania.purchase.ui.changeplan.offering.PlanCharacteristic
import com.lorrania.purchase.vo.Duration
import com.lorrania.purchase.vo.Product2
import com.lorrania.purchase.vo.ProdSpecCharValueUse
import com.lorrania.purchase.vo.ProductOfferingQualificationItem

class ChangePlanDataProvider : ChangePlanOfferingProvider {

    override fun buildOfferingItems(
        prodSpecCharValueUse: List<ProdSpecCharValueUse>
    ): List<PlanCharacteristic> {
        // Keeps only entries named ProductProperty; the icon is the first characteristic value, or
        // null when that value list is null or empty.
        return prodSpecCharValueUse
            .filter { it.name.equals("ProductProperty", ignoreCase = true) }
            .map { charVO ->
                PlanCharacteristic(
                    icon = charVO.productSpecCharacteristicValue?.firstOrNull()?.value,
                    description = charVO.description
                )
            }
    }

    override fun extractLabels(
        qualificationItems: List<ProductOfferingQualificationItem>
    ): List<String> {
        // Items without a product offering name are dropped rather than giving null labels.
        return qualificationItems
            .filter { it.qualificationItemResult == "unqualified" }
            .mapNotNull { it.product?.productOffering?.name }
    }

    override fun formatAmount(duration: Duration): String {
        // Example: an amount of 12 yields "12 " followed by the translated months label.
        return "${duration.amount} ${Localizer.translate("purchase_change_plan_duration_months")}"
    }

    override fun buildDescription(
        prodSpecCharValueUse: List<ProdSpecCharValueUse>
    ): String? {
        // Only the first matching entry counts; the result is null when none matches or that entry
        // has no values.
        return prodSpecCharValueUse
            .find { it.name.equals("TariffSupDescription", ignoreCase = true) }
            ?.productSpecCharacteristicValue?.firstOrNull()?.value
    }

    override fun buildOfferingItemsFromPlans(
        productProduct: List<Product2>
    ): List<PlanCharacteristic> {
        // Same filtering as buildOfferingItems, but the icon is taken from the product's own
        // characteristic list.
        return productProduct
            .filter { it.name.equals("ProductProperty", ignoreCase = true) }
            .map { charProduct ->
                PlanCharacteristic(
                    icon = charProduct.productCharacteristic?.firstOrNull()?.value,
                    description = charProduct.description
                )
            }
    }

    override fun formatCode(s: String?): String? {
        // Lowercasing makes the match case-insensitive; for example "Month" gives "/" plus the
        // translated month text, while null or an unknown code gives null because the let is
        // skipped.
        val key = s?.lowercase()
        return when (key) {
            "fortnight" -> Localizer.translate("purchase_change_plan_pricing_frequency_fortnight")
            "week" -> Localizer.translate("purchase_change_plan_pricing_frequency_week")
            "month" -> Localizer.translate("purchase_change_plan_pricing_frequency_month")
            "quarter" -> Localizer.translate("purchase_change_plan_pricing_frequency_quarter")
            "semester" -> Localizer.translate("purchase_change_plan_pricing_frequency_semester")
            "year" -> Localizer.translate("purchase_change_plan_pricing_frequency_year")
            "day" -> Localizer.translate("purchase_change_plan_pricing_frequency_day")
            else -> null
        }?.let { "/$it" }
    }

    /**
     * Always returns null, so no summary text is built.
     */
    override fun buildSummaryText(prodSpecCharValueUse: List<ProdSpecCharValueUse>): String? = null
}
