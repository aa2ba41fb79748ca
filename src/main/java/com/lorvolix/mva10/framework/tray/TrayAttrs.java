package com.lorvolix.mva10.framework.tray;

public final class TrayAttrs {
    /**
     * Compile-time constants are inlined into callers, so changing them requires recompiling
     * callers.
     */
    public static final int firstAttr = 2130772051;
    public static final int secondAttr = 2130772053;

    /** The animations of the sub-tray list and of its items. */
    public static final int layoutAnimation = R.anim.tray_layout_animation;
    public static final int itemAnimation = R.anim.tray_item_animation;

}
