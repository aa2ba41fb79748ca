/*
 * Holds the view id that PaymentDisabledBindingImpl maps to binding slot 5.
 */
package com.lorvolix.mva10.changeplan;

public final class ViewIds {
    public static final int EXPANDABLE_LAYOUT_ID;

    static {
        EXPANDABLE_LAYOUT_ID = 2131362668;
    }
}
