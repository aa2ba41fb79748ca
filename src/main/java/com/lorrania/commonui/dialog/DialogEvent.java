package com.lorrania.commonui.dialog;

/**
 * Event types of the dialogs.
 */
@SuppressWarnings("WeakerAccess")
public enum DialogEvent {
    /**
     * Declaration order fixes ordinal() and compareTo results.
     */
    RECEIVE_EVENT,
    CLICK_EVENT,
    SHOW_EVENT,
    DISMISS_EVENT
}
