package com.lorrania.foundation;

/**
 * Colour resources of the MVA10 layout toolbar and the foundation widgets.
 */
public final class ColorRes2 {
    public static final int toolbarTextDark = R.color.foundation_toolbar_text_dark;
    public static final int toolbarTextDefault = R.color.foundation_toolbar_text_default;
    public static final int toolbarSubtitleDark = R.color.foundation_toolbar_subtitle_dark;
    public static final int toolbarTintGradient = R.color.foundation_toolbar_tint_gradient;
    public static final int toolbarTintDefault = R.color.foundation_toolbar_tint_default;
    public static final int pageBannerPrimary = R.color.foundation_page_banner_primary;
    public static final int pageBannerSecondary = R.color.foundation_page_banner_secondary;
    public static final int progressStepLabelActive = R.color.foundation_progress_step_label_active;
    public static final int progressStepLabelInactive = R.color.foundation_progress_step_label_inactive;
    public static final int progressStepLineActive = R.color.foundation_progress_step_line_active;
    public static final int progressStepLineInactive = R.color.foundation_progress_step_line_inactive;
    public static final int stepDefaultColor = R.color.foundation_step_default_color;
    public static final int stepFinishedColor = R.color.foundation_step_finished_color;
    public static final int defaultBannerColor = R.color.purchase_default_banner_color;
}
