/*
 * Shows the screen for an unvalidated email address, where the user can either resend the
 * validation email or log out. The resend button calls the activity-scoped ResendEmailViewModel.
 * The view model drives the loader through two LiveData streams: any emission on
 * voidResultLiveData shows it, and a result on serviceResultLiveData hides it and opens a result
 * overlay. Logging out restarts HomeActivity with a "logout" extra. The same path runs from the
 * secondary button, from both overlay buttons and from goBackToHome.
 */
package com.ixvoza.mCare.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.lorvolix.mva10.foundation.ui.resultoverlay.ButtonClickListener
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.extensions.showOperationResultOverlay
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.types.OperationResultType
import com.ixvoza.mCare.ui.HomeActivity
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.models.ResendEmailViewModel

class EmailNotValidatedFragment : BaseMenuFragment() {
    private lateinit var viewModel: ResendEmailViewModel

    override fun populateContent(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?) {
        val dataInflated =
            inflater.inflate(R.layout.mva10_fragment_email_not_validated, container, true)

        val primary: MCareButton = dataInflated.findViewById(R.id.email_not_validated_primary_button)
        primary.setOnClickListener { onPrimaryButtonClick(it) }

        val secondary: MCareButton = dataInflated.findViewById(R.id.email_not_validated_secondary_button)
        secondary.setOnClickListener { onSecondaryButtonClick(it) }

        // The page view is tracked once each time the layout is populated, before any resend
        // result exists.
        analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(action = AnalyticsTracker2.ScreenEvent.PAGE_VIEW_EMAIL_NOT_VALIDATED), this)
    }

    private fun onPrimaryButtonClick(view: View) {
        analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_RESEND_AT_EMAIL_NOT_VALIDATED))
        // viewModel is only assigned in onViewCreated, so this click handler relies on the view
        // having been created; reaching it earlier throws UninitializedPropertyAccessException.
        viewModel.resendEmail()
    }

    private fun onSecondaryButtonClick(view: View) {
        analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_LOGOUT_AT_EMAIL_NOT_VALIDATED))
        navigateToHome()
    }

    override fun navigateToHome() {
        activity?.let {
            val intent = Intent(it, HomeActivity::class.java)
            intent.putExtra("logout", "logout")
            // The two flags are separate bits, so adding them gives the same value as OR-ing them.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP
            it.startActivity(intent)
        }
    }

    override fun onBackPressed(): Boolean {
        // Returns true on every back press, whatever the screen's state.
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoping the view model to the activity shares it with other fragments of that activity
        // and keeps it across fragment recreation; observing with viewLifecycleOwner drops the
        // observers when this fragment's view is destroyed.
        viewModel = ViewModelProviders.of(requireActivity()).get(ResendEmailViewModel::class.java).apply {
            voidResultLiveData.observe(viewLifecycleOwner, Observer { onViewModelMessage(it) })
            serviceResultLiveData.observe(viewLifecycleOwner, Observer { onResendResult(it) })
        }
    }

    /**
     * The message content is ignored; only the emission matters.
     */
    private fun onViewModelMessage(message: Any?) {
        showLoader()
    }

    private fun onResendResult(screenContent: ScreenContent?) {
        hideLoading()
        // A null result only hides the loader, and no overlay is shown.
        screenContent?.let { content ->
            val screenEvent =
                if (content.type == OperationResultType.SUCCESS) AnalyticsTracker2.ScreenEvent.PAGE_VIEW_EMAIL_NOT_VALIDATED_RESEND_SUCCESS else AnalyticsTracker2.ScreenEvent.PAGE_VIEW_EMAIL_NOT_VALIDATED_RESEND_ERROR
            val analyticsContext = analyticsTracker.createScreenContextFromEvent(action = screenEvent)
            showOperationResultOverlay(requireActivity(), null, content, analyticsContext) {
                // The overlay cannot be cancelled and has no close icon (no close action), so the
                // user must pick a button, and both buttons log out.
                this.setCancelable(false)
                this.setPositiveAction(object : ButtonClickListener {
                    override fun onButtonClick(dialog: DialogFragment) {
                        navigateToHome()
                        // dismissAllowingStateLoss avoids the exception a plain dismiss throws if
                        // the activity has already saved its state, which can happen once the home
                        // activity is being started.
                        dialog.dismissAllowingStateLoss()
                    }
                })
                this.setNegativeAction(object : ButtonClickListener {
                    override fun onButtonClick(dialog: DialogFragment) {
                        navigateToHome()
                        dialog.dismissAllowingStateLoss()
                    }
                })
            }
        }
    }

    override fun populateSubheader(inflater: LayoutInflater, headerView: ViewGroup?) {
        // Empty
    }

    override fun hasBackButton(): Boolean {
        return false
    }

    fun goBackToHome() {
        navigateToHome()
    }

    override fun shouldShowCloseButton(): Boolean {
        return false
    }
}
