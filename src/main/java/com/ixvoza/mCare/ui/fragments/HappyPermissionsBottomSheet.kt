/*
 * Shows an expanded bottom sheet, closable only through its own controls, that asks the user to
 * accept partner consent. Confirm sends a partners-accept PermissionRequest2. On success it
 * requests a HAPPY authentication context, and UrlOpenResultListener turns that context's success
 * into opening the rewards URL with the deeplink params. Either failure closes the sheet and shows
 * a confirmation quick action. Cancel only tracks and dismisses; the link opens the privacy
 * settings page.
 */
package com.ixvoza.mCare.ui.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.addDialogFragment
import com.ixvoza.mCare.extensions.bindConfirmationSheet
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.requests.AuthenticationContextRequest
import com.ixvoza.mCare.model.requests.PermissionRequest2
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.types.CampaignType
import com.ixvoza.mCare.model.types.ConsentAction
import com.ixvoza.mCare.model.types.ConsentType
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.utils.StringUtils
import com.lorvolix.mva10.foundation.ui.confirmationquickaction.ConfirmationQuickActionBuilder
import org.koin.java.KoinJavaComponent.inject

class HappyPermissionsBottomSheet : BottomSheetDialogFragment() {

    /**
     * Each supplier runs on first access only; lazy keeps its result, null included, for the life
     * of this sheet instance.
     */
    private val privacySettingsUrl: String? by lazy(PrivacySettingsUrlSupplier)
    private val happyRewardsUrl: String? by lazy(HappyRewardsUrlSupplier)

    private val analytics: AnalyticsTracker2 by inject(AnalyticsTracker2::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The dialog already exists when onCreateView runs, so the show listener can be attached
        // here to clear the sheet frame's background once displayed.
        dialog?.setOnShowListener { d -> removeSheetBackground(d) }
        // Only a BottomSheetDialog is opened expanded and locked against drags; other dialogs just
        // get the layout.
        when (dialog) {
            is BottomSheetDialog -> {
                (dialog as BottomSheetDialog).behavior.apply {
                    state = BottomSheetBehavior.STATE_EXPANDED
                    addBottomSheetCallback(BottomSheetStateCallback(this))
                }
                (dialog as BottomSheetDialog).apply {
                    // Neither an outside touch nor back can close the sheet now.
                    setCanceledOnTouchOutside(false)
                    setCancelable(false)
                }
            }
        }
        return inflater.inflate(R.layout.happy_program_bottom_sheet_dialog_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without arguments or that key an empty map is used; a stored value must be a
        // HashMap<String, String> for this cast.
        val deeplinkParams = (arguments?.getSerializable("deeplinkParams") ?: hashMapOf<String, String>()) as HashMap<String, String>

        val screenEvent = AnalyticsTracker2.ScreenEvent.PAGE_VIEW_VODAFONE_HAPPY_PERMISSIONS
        analytics.trackScreen(analytics.createScreenContextFromEvent(screenEvent))

        val overlayDescription = view.findViewById<MCareTextView>(R.id.happy_program_overlay_description)
        val overlayPrivacyLink = view.findViewById<MCareTextView>(R.id.happy_program_overlay_link)
        val confirmButton = view.findViewById<MCareButton>(R.id.happy_program_overlay_primary_button)
        val cancelButton = view.findViewById<MCareButton>(R.id.happy_program_overlay_secondary_button)

        // The text resource holds literal backslash-n pairs, turned into real line breaks here.
        overlayDescription.text = StringUtils.getText("texts.mva10.happy.permissions.overlay.description").replace("\\n", "\n")
        overlayPrivacyLink.setTextAsHtml("texts.mva10.happy.permissions.overlay.linktext")
        overlayPrivacyLink.setOnClickListener { onLinkClicked(it) }
        // The deeplink params are kept for the confirm flow, which appends them to the rewards
        // URL.
        confirmButton.setOnClickListener { onConfirmClicked(deeplinkParams, it) }
        cancelButton.setOnClickListener { onCancelClicked(it) }
    }

    /**
     * The loading dialog shown here stays up across both requests and is hidden by whichever
     * listener ends the chain.
     */
    private fun onConfirmClicked(deeplinkParams: HashMap<String, String>, view: View) {
        analytics.trackClickOnly(analytics.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_VODAFONE_HAPPY_PERMISSSIONS_CONFIRMATION_SUCCESS))
        (activity as? ActivityBase)?.showLoadingDialog()
        requestTask(PermissionRequest2(ScreenInfo(), ConsentType.PARTNERS, ConsentAction.ACCEPT)).setResultListener(object : ServiceCallTask.ServiceCallListener<BaseResponse> {
            override fun onServiceCallResult(task: ServiceCallTask<BaseResponse>, result: BaseResponse) {
                // Without a rewards URL nothing is opened, so only the loading dialog is hidden
                happyRewardsUrl?.let {
                    // Success goes to UrlOpenResultListener with the rewards URL and deeplink
                    // params; failure goes to ConfirmationResultListener, which closes the sheet.
                    requestTask(AuthenticationContextRequest(ScreenInfo(), CampaignType.HAPPY.toString()))
                            .setResultListenerWithRetention(UrlOpenResultListener(this@HappyPermissionsBottomSheet, it, deeplinkParams), true)
                            .setErrorListener(ConfirmationResultListener(this@HappyPermissionsBottomSheet))
                } ?: (activity as? ActivityBase)?.hideLoadingDialog()
            }

        }).setErrorListener(object : ServiceCallTask.ServiceCallListener<BaseResponse> {
            // A failed consent request skips the authentication step and ends as
            // ConfirmationResultListener does: loading hidden, sheet closed, quick action shown.
            override fun onServiceCallResult(task: ServiceCallTask<BaseResponse>, result: BaseResponse) {
                (activity as? ActivityBase)?.hideLoadingDialog()
                this@HappyPermissionsBottomSheet.dialog?.dismiss()
                ConfirmationQuickActionBuilder().bindConfirmationSheet(result.operationResult).build().addDialogFragment(activity, "CONFIRMATION_QUICK_ACTION_DIALOG_TAG")
            }
        })
    }

    /**
     * Records the cancel click and closes the sheet; no consent request is sent.
     */
    private fun onCancelClicked(view: View) {
        analytics.trackClickOnly(analytics.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_VODAFONE_HAPPY_PERMISSSIONS_CONFIRMATION_CANCELED))
        dialog?.dismiss()
    }

    private fun onLinkClicked(view: View) {
        // With no privacy URL configured, tapping the link does nothing.
        privacySettingsUrl?.let {
            val link = Link.fromPageTypeAndUrl(MenuType.VDF_MOBILE_SITE, it)
            link.navigate(activity as ActivityBase)
        }

    }

    companion object {
        /**
         * Clears the sheet frame's default background so the inflated layout's own background
         * shows; the cast requires a BottomSheetDialog.
         */
        private fun removeSheetBackground(d: DialogInterface) {
            (d as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)?.background = null
        }
    }

}
