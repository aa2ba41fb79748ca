package com.lorrania.purchase;

/**
 * View, action and destination ids of the change-plan screens and widgets.
 */
public final class PurchaseIds {
    public static final int actionOfferingNext = R.id.actionOfferingNext;
    public static final int banner_container = R.id.banner_container;
    public static final int cardBackground = R.id.cardBackground;
    public static final int cardStroke = R.id.cardStroke;
    public static final int contentContainer = R.id.contentContainer;
    public static final int footerTextId = R.id.footerTextId;
    public static final int incompatibilitiesHeader = R.id.incompatibilitiesHeader;
    public static final int labelText = R.id.labelText;
    public static final int paymentMethodIcon = R.id.paymentMethodIcon;
    public static final int pinCodeDestination = R.id.pinCodeDestination;
    public static final int pinView = R.id.pinView;
    public static final int subtitleTextId = R.id.subtitleTextId;
    public static final int titleTextId = R.id.titleTextId;
}
