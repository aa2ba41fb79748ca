/*
 * Five layout kinds usable as a LayoutMode; three share names with ScreenLayout's constants, and
 * two are onboarding variants.
 */
package com.lorrania.foundation.ui.mva10layout;

/**
 * @see ScreenLayout
 */
public enum LayoutType implements LayoutMode {
    NONE,

    ONBOARDING,
    ONBOARDING_DIMMED_TOOLBAR,

    MODULE_STARTUP_SCREEN,
    MODULE_INNER_SCREEN,
}
