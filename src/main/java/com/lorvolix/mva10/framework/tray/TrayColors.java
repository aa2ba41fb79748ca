/*
 * Groups int constants under tray colours: three literal values, and three colour resource ids
 * taken from the module's resource class.
 */
package com.lorvolix.mva10.framework.tray;

public final class TrayColors {
    public static final int firstColor = 2131099880;
    public static final int secondColor = 2131099941;
    public static final int thirdColor = 2131100231;

    /** The colours of the tray labels and icons. */
    public static final int accentColor = R.color.tray_accent;
    public static final int defaultColor = R.color.tray_default;
    public static final int highlightColor = R.color.tray_highlight;

}
