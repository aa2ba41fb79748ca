package com.lorrania.purchase;

/**
 * Layout resources of the change-plan screens; the short names are the ones the bindings and widgets inflate.
 */
public final class PurchaseLayouts {
    public static final int fragment_change_plan = R.layout.fragment_change_plan;
    public static final int fragment_change_plan_header = R.layout.fragment_change_plan_header;
    public static final int fragment_change_plan_offering_content = R.layout.fragment_change_plan_offering_content;
    public static final int fragment_change_plan_offering_content_loading = R.layout.fragment_change_plan_offering_content_loading;
    public static final int fragment_change_plan_summary_content = R.layout.fragment_change_plan_summary_content;
    public static final int fragment_change_plan_summary_content_loading = R.layout.fragment_change_plan_summary_content_loading;
    public static final int fragment_change_plan_validation = R.layout.fragment_change_plan_validation;
    public static final int layout_change_plan_characteristic_current_item = R.layout.layout_change_plan_characteristic_current_item;
    public static final int layout_change_plan_characteristic_purchase_item = R.layout.layout_change_plan_characteristic_purchase_item;
    public static final int layout_change_plan_incompatibilities = R.layout.layout_change_plan_incompatibilities;
    public static final int layout_change_plan_progress = R.layout.layout_change_plan_progress;
    public static final int layout_change_plan_simple_icon_text_item = R.layout.layout_change_plan_simple_icon_text_item;
    public static final int layout_change_plan_summary_active_payment = R.layout.layout_change_plan_summary_active_payment;
    public static final int layout_change_plan_summary_digital_invoice_disabled = R.layout.layout_change_plan_summary_digital_invoice_disabled;
    public static final int layout_change_plan_summary_digital_invoice_enabled = R.layout.layout_change_plan_summary_digital_invoice_enabled;
    public static final int change_plan_fragment = fragment_change_plan;
    public static final int change_plan_banner = fragment_change_plan_header;
    public static final int changePlanSummary = fragment_change_plan_summary_content;
    public static final int contentLoading = fragment_change_plan_summary_content_loading;
    public static final int digital_invoice_summary = layout_change_plan_summary_digital_invoice_disabled;
    public static final int empty_layout = layout_change_plan_summary_digital_invoice_enabled;
    public static final int itemTitleIcon = layout_change_plan_simple_icon_text_item;
    public static final int offeringDetail = layout_change_plan_characteristic_purchase_item;
    public static final int offeringItem = layout_change_plan_characteristic_current_item;
    public static final int paymentMethodSummary = layout_change_plan_summary_active_payment;
    public static final int planCardView = R.layout.layout_plan_card_view;
    public static final int validation = fragment_change_plan_validation;
}
