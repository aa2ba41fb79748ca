package com.lorrania.foundation;

/**
 * Literal view ids; not consecutive, as the third skips one value.
 */
public final class ViewIds {
    public static final int viewIdFirst = 2131296256;

    public static final int viewIdSecond = 2131296257;

    public static final int viewIdThird = 2131296259;

    /** The fonts of the progress step titles and labels. */
    public static final int titleFont = viewIdFirst;

    public static final int defaultLabelFont = viewIdSecond;

    public static final int activeLabelFont = viewIdThird;
}
