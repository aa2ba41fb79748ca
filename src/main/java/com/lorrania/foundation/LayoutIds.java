package com.lorrania.foundation;

/**
 * Layout resources of the foundation widgets.
 */
public final class LayoutIds {
    public static final int layout_view = R.layout.layout_mva10;
    public static final int loadingCustomView = R.layout.foundation_loading_view;
    public static final int progressStepVerticalItem = R.layout.item_vertical_stepper;
}
