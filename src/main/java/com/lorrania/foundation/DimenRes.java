package com.lorrania.foundation;

/**
 * Dimension resources of the foundation widgets.
 */
public final class DimenRes {
    public static final int loadingHeight = R.dimen.foundation_loading_height;
    public static final int loadingWidth = R.dimen.foundation_loading_width;
    public static final int progressStepIconPadding = R.dimen.foundation_progress_step_icon_padding;
    public static final int progressStepIconSize = R.dimen.foundation_progress_step_icon_size;
    public static final int progressStepIndicatorLabelPadding = R.dimen.foundation_progress_step_indicator_label_padding;
    public static final int progressStepLabelSidesPadding = R.dimen.foundation_progress_step_label_sides_padding;
    public static final int progressStepLabelTopPadding = R.dimen.foundation_progress_step_label_top_padding;
    public static final int progressStepLineHeight = R.dimen.foundation_progress_step_line_height;
    public static final int progressStepLineTopMargin = R.dimen.foundation_progress_step_line_top_margin;
    public static final int progressStepLineWidth = R.dimen.foundation_progress_step_line_width;
    public static final int progressStepSpaceWidth = R.dimen.foundation_progress_step_space_width;
    public static final int progressStepTitleTextSize = R.dimen.foundation_progress_step_title_text_size;
    public static final int stepIndicatorMarginEnd = R.dimen.foundation_step_indicator_margin_end;
    public static final int stepIndicatorMarginStart = R.dimen.foundation_step_indicator_margin_start;
    public static final int stepIndicatorSelectedMarginEnd = R.dimen.foundation_step_indicator_selected_margin_end;
    public static final int stepIndicatorSelectedMarginStart = R.dimen.foundation_step_indicator_selected_margin_start;
    public static final int stepIndicatorSelectedSize = R.dimen.foundation_step_indicator_selected_size;
    public static final int stepIndicatorSize = R.dimen.foundation_step_indicator_size;
}
