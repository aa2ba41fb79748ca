/*
 * Three layout kinds as a LayoutMode; they share names with LayoutType constants but are distinct
 * values that never compare equal.
 */
package com.lorrania.foundation.ui.mva10layout;

public enum ScreenLayout implements LayoutMode {

    NONE,

    MODULE_STARTUP_SCREEN,

    MODULE_INNER_SCREEN,

}
