package com.lorrania.foundation;

/**
 * Binding variable ids of the foundation bindings: 0 is every property, the others in alphabetical order.
 */
public final class BR {
    public static final int _all = 0;
    public static final int fragmentManager = 1;
    public static final int stepItem = 2;
    public static final int viewModel = 3;
}
