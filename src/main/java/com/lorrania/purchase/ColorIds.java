package com.lorrania.purchase;

/**
 * Colour resources of the change-plan lists.
 */
public final class ColorIds {
    public static final int itemColor = R.color.purchase_item_icon_tint;
}
