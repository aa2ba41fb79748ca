package com.ixvoza.mCare.ui.custom.confirmationdialog;

/**
 * Listener for dismissing button
 *
 */
public interface DismissListener {
    /**
     * Takes no arguments, unlike ButtonListener, so it gets no reference to the dialog.
     */
    void onDismiss();
}
