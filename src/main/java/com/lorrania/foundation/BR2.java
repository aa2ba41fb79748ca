package com.lorrania.foundation;

/**
 * Binding variable ids of the foundation bindings: 0 is every property, the others in alphabetical order.
 */
public final class BR2 {
    public static final int _all = 0;
    public static final int isBackVisible = 1;
    public static final int item = 2;
    public static final int viewModel = 4;
}
