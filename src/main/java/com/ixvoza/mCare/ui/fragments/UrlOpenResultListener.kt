/*
 * On a successful authentication-context response, hides the loading dialog and adds
 * SecLibFacade's parameters to the rewards URL. It then appends the deeplink params through
 * DirectDebitUrlBuilder, opens the result as a URL link and dismisses the sheet.
 */
package com.ixvoza.mCare.ui.fragments

import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.responses.AuthenticationResponse
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mva.smapi.SecLibFacade
import java.net.URL

class UrlOpenResultListener(private val sheet: HappyPermissionsBottomSheet, private val urlString: String, private val deeplinkParams: HashMap<String, String>) : ServiceCallTask.ServiceCallListener<AuthenticationResponse> {
    override fun onServiceCallResult(task: ServiceCallTask<AuthenticationResponse>, result: AuthenticationResponse) {
        // If the sheet has no ActivityBase, nothing is hidden, opened or dismissed.
        val activity = sheet.activity as? ActivityBase ?: return
        activity.hideLoadingDialog()
        val url = URL(urlString)
        val secUrl = SecLibFacade.addParams(url, activity)

        Link.fromPageTypeAndUrl(MenuType.URL, DirectDebitUrlBuilder.buildUrl(secUrl.toString(), deeplinkParams)).navigate(activity)
        sheet.dialog?.dismiss()
    }
}
