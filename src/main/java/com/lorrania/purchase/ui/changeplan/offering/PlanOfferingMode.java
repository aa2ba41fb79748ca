/*
 * Two plan offering modes: the current plan, or a purchase.
 */
package com.lorrania.purchase.ui.changeplan.offering;

public enum PlanOfferingMode {
    CURRENT,
    PURCHASE
}
