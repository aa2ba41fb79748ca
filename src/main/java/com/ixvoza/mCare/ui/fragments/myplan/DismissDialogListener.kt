/*
 * Dialog click listener that dismisses the dialog it is attached to, whichever button fired.
 */
package com.ixvoza.mCare.ui.fragments.myplan

import android.content.DialogInterface

internal object DismissDialogListener : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
