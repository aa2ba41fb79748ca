/*
 * Used as the error listener for the authentication-context request in
 * HappyPermissionsBottomSheet: it hides the loading dialog, closes the sheet and shows a
 * confirmation quick action built from the response's operation result.
 */
package com.ixvoza.mCare.ui.fragments

import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.addDialogFragment
import com.ixvoza.mCare.extensions.bindConfirmationSheet
import com.ixvoza.mCare.model.responses.AuthenticationResponse
import com.ixvoza.mCare.ui.base.ActivityBase
import com.lorvolix.mva10.foundation.ui.confirmationquickaction.ConfirmationQuickActionBuilder

class ConfirmationResultListener(private val sheet: HappyPermissionsBottomSheet) : ServiceCallTask.ServiceCallListener<AuthenticationResponse> {
    override fun onServiceCallResult(task: ServiceCallTask<AuthenticationResponse>, result: AuthenticationResponse) {
        (sheet.activity as? ActivityBase)?.hideLoadingDialog()
        sheet.dialog?.dismiss()
        ConfirmationQuickActionBuilder().bindConfirmationSheet(result.operationResult).build().addDialogFragment(sheet.activity, "CONFIRMATION_QUICK_ACTION_DIALOG_TAG")
    }

}
