package com.lorvolix.mva10.framework.tray;

/**
 * Animator resources of the tray.
 */
public final class TrayAnimIds {
    public static final int collapseButtonHide = R.animator.tray_collapse_button_hide;
    public static final int collapseButtonShow = R.animator.tray_collapse_button_show;
    public static final int fadeAnim = R.animator.tray_fade_anim;
    public static final int footersHide = R.animator.tray_footers_hide;
    public static final int footersShow = R.animator.tray_footers_show;
    public static final int headersHide = R.animator.tray_headers_hide;
    public static final int headersShow = R.animator.tray_headers_show;
    public static final int overlayHide = R.animator.tray_overlay_hide;
    public static final int overlayShow = R.animator.tray_overlay_show;
    public static final int tobiHide = R.animator.tray_tobi_hide;
    public static final int tobiShow = R.animator.tray_tobi_show;
}
