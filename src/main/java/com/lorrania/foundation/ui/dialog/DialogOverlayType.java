package com.lorrania.foundation.ui.dialog;

/** Available overlay types. */
public enum DialogOverlayType {
    /**
     * DialogOverlaySwitchMap and getIconResId each need a case for every value.
     */
    FULL_OVERLAY, BIRTHDAY_OVERLAY, UPGRADE_OVERLAY
}
