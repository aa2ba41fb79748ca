package com.ixvoza.mCare.ui.custom;

import androidx.fragment.app.DialogFragment;

/**
 * The argument is the dialog whose button was pressed.
 */
public interface DialogButtonListener{

    /**
     * Interface to send OnClick event from Dialog to caller
     *
     */
    void onButtonClick(DialogFragment dialog);
}
