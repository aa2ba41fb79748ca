/*
 * Two content styles, light and dark, for dialogs.
 */
package com.lorrania.foundation.ui.dialog;

public enum DialogContentStyle {
    LIGHT_CONTENT_STYLE,
    DARK_CONTENT_STYLE
}
