/*
 * Holds fixed int constants: two arrays of attribute ids and positions used to read values against
 * them. hintLabelAttrIndex through defaultBackgroundIndex run 0 to 4 in the same order as the five
 * entries of customAttrs, so reordering that array changes which attribute each index reads.
 */
package com.lorvolix.mva10.foundation;

public final class AttrIds {
    public static final int android_gravity = 0;
    /** android:name in androidAttrs, the class of a quick-action destination. */
    public static final int classNameIndex = 0;
    /** Entries of customAttrs that MVA10TextInputLayout reads. */
    public static final int hintLabelAttrIndex = 0;
    public static final int typingLabelAttrIndex = 1;
    public static final int layoutAttrIndex = 2;
    public static final int defaultErrorIndex = 3;
    public static final int defaultBackgroundIndex = 4;
    public static final int[] customAttrs = { 2130969050, 2130969051, 2130969200, 2130970035, 2130970054 };
    public static final int indicatorSize = 0;
    public static final int strokeWidth = 1;
    public static final int titleTextAppearance = 4;
    public static final int typeSpinner = 2;
    public static final int verticalGap = 3;
    /**
     * Filled by the static block below; its single entry is the one that classNameIndex 0 reads.
     */
    public static final int[] androidAttrs;
    
    static {
        androidAttrs = new int[] { 16842755 };
    }
}
