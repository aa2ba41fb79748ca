package com.lorvolix.mva10.foundation;

/**
 * View ids of the MVA10 foundation layouts; bottomSheet is the material bottom sheet container.
 */
public final class ViewIds {
    public static final int animation_frame = R.id.animation_frame;
    public static final int backButton = R.id.backButton;
    public static final int background_image = R.id.background_image;
    public static final int closeButton = R.id.closeButton;
    public static final int contentContainer = R.id.contentContainer;
    public static final int dismissArea = R.id.dismissArea;
    public static final int layoutRoot = R.id.layoutRoot;
    public static final int navHostContainer = R.id.navHostContainer;
    public static final int overlay_frame = R.id.overlay_frame;
    public static final int quickActionRoot = R.id.quickActionRoot;
    public static final int scrollView = R.id.scrollable_content;
    public static final int scrollable_content = R.id.scrollable_content;
    public static final int title = R.id.title;
    public static final int bottomSheet = R.id.design_bottom_sheet;
}
