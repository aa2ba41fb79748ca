/*
 * Holds the variable ids the binding classes compare in setVariable and notifyPropertyChanged.
 */
package com.lorvolix.mva10.changeplan;

public class BindingIds {
    public static final int ITEM_ID;
    public static final int PAYMENT_METHODS_ID;

    static {
        ITEM_ID = 8;
        PAYMENT_METHODS_ID = 14;
    }
}
