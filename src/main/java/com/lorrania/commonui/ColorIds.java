/*
 * Integer constants, one per color, exposed as static fields.
 */
package com.lorrania.commonui;

public final class ColorIds {

    public static final int colorPrimary = 2131100178;
    public static final int colorSecondary = 2131100185;
    public static final int colorSurface = 2131100209;
}
