package com.lorrania.foundation;

/**
 * Drawable resources of the foundation screens.
 */
public final class DrawableIds {
    public static final int backgroundDream = R.drawable.foundation_background_dream;
    public static final int backgroundSunset = R.drawable.foundation_background_sunset;
    public static final int backgroundHope = R.drawable.foundation_background_hope;
    public static final int backgroundMidnight = R.drawable.foundation_background_midnight;
    public static final int backgroundWhite = R.drawable.foundation_background_white;
    public static final int backgroundGraywind = R.drawable.foundation_background_graywind;
    public static final int backgroundGreysky = R.drawable.foundation_background_greysky;
    public static final int fullOverlayDefault = R.drawable.foundation_full_overlay_default;
    public static final int progressStepIconActive = R.drawable.foundation_progress_step_icon_active;
    public static final int progressStepIconCompleted = R.drawable.foundation_progress_step_icon_completed;
    public static final int progressStepIconInactive = R.drawable.foundation_progress_step_icon_inactive;
    public static final int splashIconDefault = R.drawable.foundation_splash_icon_default;
    public static final int splashIconRed = R.drawable.foundation_splash_icon_red;
    public static final int stepIndicatorFinished = R.drawable.foundation_step_indicator_finished;
    public static final int stepIndicatorPending = R.drawable.foundation_step_indicator_pending;
    public static final int stepIndicatorSelected = R.drawable.foundation_step_indicator_selected;
    public static final int stepLineActive = R.drawable.foundation_step_line_active;
    public static final int stepLinePending = R.drawable.foundation_step_line_pending;
    public static final int upgradeOverlayDefault = R.drawable.foundation_upgrade_overlay_default;
}
