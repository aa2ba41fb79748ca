package com.ixvoza.mCare.ui.custom.confirmationdialog;

/**
 * interface that provide button's listener
 *
 *
 */
public interface ButtonListener {
    /**
     * Receives the dialog whose button was pressed, so the listener can act on it.
     */
    void onClick(ConfirmationDialogFragment dialog);
}
