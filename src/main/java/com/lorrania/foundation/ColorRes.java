package com.lorrania.foundation;

/**
 * Colour resources of the foundation screens.
 */
public final class ColorRes {
    public static final int statusBarColor = R.color.foundation_status_bar;
}
