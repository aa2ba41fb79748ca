/*
 * Six confirmation outcomes: buttons, close icon, drag, back press, or OTHER.
 */
package com.lorrania.foundation.ui.confirmation;

public enum ConfirmationAction {
    ON_CONFIRMATION_BUTTON_CLICKED,
    ON_CANCEL_BUTTON_CLICKED,
    ON_CLOSE_ICON_CLICKED,
    ON_DIALOG_DRAGGED_TO_DISMISS,
    ON_BACK_PRESSED,
    OTHER
}
