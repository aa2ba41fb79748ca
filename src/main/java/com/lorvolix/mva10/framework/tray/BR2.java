package com.lorvolix.mva10.framework.tray;

/**
 * Binding variable and property ids of the tray bindings: 0 is every property, the others in alphabetical order.
 */
public final class BR2 {
    public static final int _all = 0;
    public static final int item = 1;
    public static final int itemState = 2;
    public static final int selected = 3;
    public static final int subItemSelected = 4;
    public static final int subSubItemSelected = 5;
    public static final int tabState = 6;
    public static final int viewModel = 7;
}
