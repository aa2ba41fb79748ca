/*
 * Holds integer ids in fixed arrays alongside small ordinal values. The ordinals run from 0 in
 * each group, as in the four shape values 0 to 3.
 */
package com.lorrania.commonui;

public final class StyleableIds {

    public static final int sizeNone = 0;
    public static final int sizeSmall = 1;

    public static final int[] buttonAttrs = { 2130969417, 2130969418 };

    public static final int modeNone = 0;

    public static final int shapeNone = 0;
    public static final int shapeRound = 1;
    public static final int shapeSquare = 2;
    public static final int shapeOval = 3;

    public static final int[] toolbarAttrs = { 2130969130 };

    public static final int[] roundedAttrsArray = { 2130969241, 2130969242, 2130969243, 2130969244 };
}
