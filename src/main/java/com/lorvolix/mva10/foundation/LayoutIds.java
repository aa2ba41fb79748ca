package com.lorvolix.mva10.foundation;

/**
 * Layout resources of the MVA10 foundation.
 */
public final class LayoutIds {
    public static final int activityMva10Navigation = R.layout.activity_mva10_navigation;
    public static final int layoutConfirmationQuickAction = R.layout.layout_confirmation_quick_action;
    public static final int layoutResultFullOverlay = R.layout.layout_result_full_overlay;
    public static final int layoutScrollableMva10 = R.layout.layout_scrollable_mva10;
    public static final int mva10_layout = R.layout.layout_scrollable_mva10;
    public static final int layoutSpinnerOverlay = R.layout.layout_spinner_overlay;
    public static final int spinner_overlay = R.layout.layout_spinner_overlay;
    public static final int navQuickActionDialog = R.layout.layout_nav_quick_action_dialog;
    public static final int navQuickActionHost = R.layout.layout_nav_quick_action_host;
    public static final int defaultErrorView = R.layout.layout_mva10_text_input_error;
}
