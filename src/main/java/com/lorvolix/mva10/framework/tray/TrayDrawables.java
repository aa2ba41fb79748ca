/*
 * Holds int constants for tray drawables: three literal values, and three drawable resource ids
 * referenced through the module's resource class.
 */
package com.lorvolix.mva10.framework.tray;

public final class TrayDrawables {
    public static final int firstDrawable = 2131231939;
    public static final int secondDrawable = 2131231940;
    public static final int thirdDrawable = 2131231941;

    /** The backgrounds of a tray item: default, active and selected. */
    public static final int defaultBackground = R.drawable.tray_default_background;
    public static final int activeBackground = R.drawable.tray_active_background;
    public static final int selectedBackground = R.drawable.tray_selected_background;

}
