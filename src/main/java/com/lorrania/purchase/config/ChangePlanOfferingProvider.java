/*
 * Declares the conversions the change-plan flow needs from offering data. Characteristic value
 * uses or Product2 plans become PlanCharacteristic lists, qualification items become label
 * strings, and characteristics become summary and description text, with separate formatting for a
 * Duration amount and for a code string.
 */
package com.lorrania.purchase.config;

import com.lorrania.purchase.ui.changeplan.offering.PlanCharacteristic;
import com.lorrania.purchase.vo.Duration;
import com.lorrania.purchase.vo.Product2;
import com.lorrania.purchase.vo.ProdSpecCharValueUse;
import com.lorrania.purchase.vo.ProductOfferingQualificationItem;

import java.util.List;

public interface ChangePlanOfferingProvider {

    List<PlanCharacteristic> buildOfferingItems(List<ProdSpecCharValueUse> characteristics);

    List<String> extractLabels(List<ProductOfferingQualificationItem> characteristics);

    String buildSummaryText(List<ProdSpecCharValueUse> characteristics);

    String formatAmount(Duration amount);

    String buildDescription(List<ProdSpecCharValueUse> characteristics);

    List<PlanCharacteristic> buildOfferingItemsFromPlans(List<Product2> characteristics);

    String formatCode(String code);
}
