/*
 * Holds the layout resource ids used by the inflate helpers and by DataBinderMapperImpl's lookups.
 */
package com.lorvolix.mva10.changeplan;

public final class LayoutIds {
    public static final int PAYMENT_DISABLED_LAYOUT;
    public static final int PAYMENT_METHODS_ITEM_LAYOUT;

    static {
        PAYMENT_DISABLED_LAYOUT = 2131558661;
        PAYMENT_METHODS_ITEM_LAYOUT = 2131558662;
    }
}
