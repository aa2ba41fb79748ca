/*
 * Holds two compile-time int constants, primaryAttr and secondaryAttr.
 */
package com.lorrania.foundation;

public final class ThemeAttrIds {
    public static final int primaryAttr = 2130772005;

    public static final int secondaryAttr = 2130772008;
}
