/*
 * A single integer constant for a dialog theme, exposed statically.
 */
package com.lorrania.commonui;

public final class StyleIds {

    public static final int styleDialogTheme = 2132018378;
}
