package com.ixvoza.mCare.ui.custom

/**
 * Bind the Dialog Actions with the buttons
 */
class DialogActions {

    /**
     * All three must be assigned before they are read. Otherwise the access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var closeButtonAction: DialogButtonListener
    lateinit var firstButtonAction: DialogButtonListener
    lateinit var secondButtonAction: DialogButtonListener

}
