package com.lorrania.purchase;

/**
 * Binding variable ids of the change-plan bindings, as the module mapper numbers them (0 is every property).
 */
public final class BR {
    public static final int _all = 0;
    public static final int viewModel = 16;
}
