package com.ixvoza.mCare.ui.fragments

import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.addDialogFragment
import com.ixvoza.mCare.extensions.bindConfirmationSheet
import com.ixvoza.mCare.model.responses.AuthenticationResponse
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.ui.base.ActivityBase
import com.lorvolix.mva10.foundation.ui.confirmationquickaction.ConfirmationQuickActionBuilder

/**
 * Error path of the authentication context request. It hides the loader, closes the sheet and
 * shows the outcome in a confirmation quick action.
 */
class ConfirmationResultListener(private val sheet: HappyPermissionsBottomSheet) : ServiceCallTask.ServiceCallListener<BaseResponse> {
    override fun onServiceCallResult(task: ServiceCallTask<BaseResponse>, result: BaseResponse) {
        // Throws ClassCastException unless the response is an AuthenticationResponse.
        result as AuthenticationResponse
        (sheet.activity as? ActivityBase)?.hideLoadingDialog()
        sheet.dialog?.dismiss()
        addDialogFragment(ConfirmationQuickActionBuilder().bindConfirmationSheet(result.operationResult).build(), sheet.activity, "CONFIRMATION_QUICK_ACTION_DIALOG_TAG")
    }

}
