/*
 * Shows the detail screen for a missed marketing call, where the user can ask to be called now or
 * schedule a call later, and turns the results from CallMeViewModel into loading, dialogs and
 * navigation. onCreate reads the product, offered dates, branch and target number from the
 * arguments, configures the view model and subscribes to its events. inflateFooter builds the
 * buttons that start requests. The companion handlers receive the fragment as a parameter and
 * react to each event. The viewModel is assigned only when arguments exist, so the buttons and
 * handlers depend on that path having run.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.lifecycle.ViewModelProviders
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.OmnitureReplacer
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.analytics.OmnitureScreenTrack
import com.ixvoza.mCare.analytics.OmnitureTrackState
import com.ixvoza.mCare.model.DayTimestamps
import com.ixvoza.mCare.model.Product
import com.ixvoza.mCare.ui.MenuActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.MCareDialog
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.helpers.CallMeContextFactory
import com.ixvoza.mCare.ui.helpers.UiMessageHelper
import com.ixvoza.mCare.ui.models.CallMeViewModel
import com.ixvoza.mCare.ui.rows.RecyclerScrollView
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.DateUtils2
import com.ixvoza.mCare.utils.SerializableHolder
import com.ixvoza.mCare.extensions.setTitleKey
import com.ixvoza.mCare.extensions.setMessageKey
import com.ixvoza.mCare.extensions.setPositiveButton
import com.ixvoza.mCare.extensions.setNegativeButton
import com.ixvoza.mCare.extensions.setTextWithReplacements
import java.util.ArrayList
import java.util.Calendar

class CallMeFragment : AbstractMenuFragment() {
    /**
     * Assigned only in onCreate, and only when arguments are present. Every click handler and
     * companion handler reads it.
     */
    private lateinit var viewModel: CallMeViewModel

    override fun inflateFooter(inflater: LayoutInflater, view: RecyclerScrollView?, savedInstanceState: Bundle?) {
        omnitureTracker.trackByList(activity, Session.getInstance(), arrayListOf(
                OmnitureTrackState("notifications - reschedule")))
        // With attachToRoot true, inflate returns the parent passed in, so footerView is that
        // scroll view whenever it is non-null.
        val footerView = inflater.inflate(R.layout.fragment_notificationscenter_missed_marketing_call_detail, view, true) as RecyclerScrollView
        footerView.setDefaultRowBackgroundColor(ContextCompat.getColor(requireContext(), R.color.PALETTE_Vodafone_Neutral_EB))
        val callNow = footerView.findViewByRowViewId(R.id.callNowButton)
        callNow?.setOnClickListener { onCallNowClicked(it) }
        // The button is visible only when "callme_now_available" is true. A missing key or missing
        // arguments both hide it.
        callNow?.visibility = if (arguments?.getBoolean("callme_now_available", false) == true) View.VISIBLE else View.GONE

        val callLaterButton = footerView.findViewByRowViewId(R.id.callLaterButton)
        callLaterButton?.setOnClickListener { onCallLaterClicked(it) }

        val description = footerView.findViewByRowViewId(R.id.missedCallDescription) as? MCareTextView
        // getLong returns 0 for a missing key, and null arguments also give 0, so both cases fall
        // through to the text without a date.
        val tm = arguments?.getLong("contact_time") ?: 0L
        if (tm > 0) {
            val date = Calendar.getInstance()
            date.timeInMillis = tm
            // {{day}} comes from DateUtils2 with "/" as the separator. {{time}} follows the
            // device's 12- or 24-hour setting.
            description?.setTextWithReplacements("texts.screen.callme.schedule.description",
                    R.string.txt_inapp_screen_missed_markting_call_description,
                    "{{day}}" to DateUtils2.formatCalendar(date, "/"),
                    "{{time}}" to DateFormat.getTimeFormat(requireContext()).format(date.time))
        } else {
            description?.setTextWithReplacements("texts.screen.callme.schedule.description.nodate")
        }
    }

    /**
     * Tracking happens only when a product is known, and its name and type must be non-null
     * because of !!. The outcome of callMeNow arrives later through the observed events, not as a
     * return value.
     */
    private fun onCallNowClicked(view: View?) {
        viewModel.productHelper?.product?.let { product ->
            omnitureTracker.trackByList(activity, Session.getInstance(), arrayListOf(
                    OmnitureTrackState("notifications - reschedule - call me"),
                    OmnitureReplacer("<offer and extra name>", product.productName!!),
                    OmnitureReplacer("<offer and extra type>", product.type!!)))
        }
        analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_CALL_ME), this)
        viewModel.callMeNow(this)
    }

    /**
     * Nothing is shown here. Any dates, errors or number prompts come back through the observers
     * set up in onCreate.
     */
    private fun onCallLaterClicked(view: View?) {
        viewModel.callMeLater(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        if (args != null) {
            // A missing extra gives a null product, and a holder whose value is not a Product also
            // gives null through the safe cast.
            val product = (args.getSerializable("EXTRA_PRODUCT") as SerializableHolder<*>?)?.value as? Product
            val newDates = args.getParcelableArrayList<DayTimestamps>("callme_new_dates")
            val branch = args.getString("callme_branch_id")

            // The view model is scoped to this fragment, and configure is called on every onCreate
            // with whatever the arguments hold at that time.
            viewModel = ViewModelProviders.of(this).get(CallMeViewModel::class.java)
            viewModel.configure(CallMeContextFactory.createFromProductDetails(analyticsPageName, product, branch), newDates,
                    args.getString("EXTRA_PUSH_TARGET_MSISDN"))

            // Observers are bound to this fragment's lifecycle. The companion handlers get the
            // fragment passed in rather than capturing it.
            // dates means the call must be scheduled, result carries an error, selection means
            // success, an invalid number asks for one, call-me-now asks for confirmation and
            // requesting shows loading.
            viewModel.datesEvent.observe(this) { openScheduling(this, it) }
            viewModel.resultEvent.observe(this) { onCallMeError(this, it) }
            viewModel.selectionEvent.observe(this) { onRescheduleSuccess(this, it) }
            viewModel.invalidNumberEvent.observe(this) { showMsisdnOverlay(this, it) }
            viewModel.callMeNowEvent.observe(this) { showConfirmationDialog(this, it) }
            viewModel.requestingEvent.observe(this) { onRefreshRequested(this, it) }
        } else
            closeFragment()
    }

    companion object {
        /**
         * Always hides loading and tracks the error when a product is known. Only non-null data
         * shows the error dialog, whose action pops this fragment.
         */
        private fun onCallMeError(fragment: CallMeFragment, data: CallMeViewModel.CallMeResult?) {
            fragment.hideLoading()

            fragment.viewModel.productHelper?.product?.let { product ->
                fragment.omnitureTracker.trackByList(fragment.activity, Session.getInstance(), arrayListOf(
                        OmnitureTrackState("notifications - reschedule - call me - error"),
                        OmnitureReplacer("<offer and extra name>", product.productName!!),
                        OmnitureReplacer("<offer and extra type>", product.type!!)))
            }

            data?.let {
                // The activity must be a non-null ActivityBase here, or !! throws.
                UiMessageHelper.showErrorDialogWithDefaultBackground((fragment.activity as ActivityBase?)!!,
                        data.title, data.message, data.subtitle, null,
                        OperationEndMenuFragment.OperationEndAction.POP_FRAGMENT, CallMeFragment::class.java, null)
            }
        }

        /**
         * The payload is ignored. Loading stays visible until the error, scheduling or success
         * handler hides it; the number overlay and confirmation dialog do not hide it.
         */
        private fun onRefreshRequested(fragment: CallMeFragment, data: Any?) {
            fragment.showLoading()
        }

        /**
         * Opens the number-entry dialog in the child fragment manager, prefilled with the view
         * model's current number. The entered number goes back to submitPhoneNumber. screenTrack
         * is null when there is no product; the name falls back to an empty string, but the type
         * still uses !!.
         */
        private fun showMsisdnOverlay(fragment: CallMeFragment, data: Any?) {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Going to launch overlay for user to fill msisdn for CallMe")
            showCallMeDialog(fragment.childFragmentManager,
                    screenTrack = (fragment.viewModel.productHelper?.product)?.let {
                        OmnitureScreenTrack("notifications - reschedule - call me", arrayListOf(
                                OmnitureReplacer("<offer and extra name>", it.productName ?: ""),
                                OmnitureReplacer("<offer and extra type>", it.type!!))
                        )
                    },
                    msisdn = fragment.viewModel.phoneNumber
            ) { fragment.viewModel.submitPhoneNumber(fragment, it) }
        }

        /**
         * A null pair is ignored without hiding loading. Otherwise the scheduling screen is built
         * from the view model's product helper and number.
         */
        private fun openScheduling(fragment: CallMeFragment, pair: Pair<*, *>?) {
            pair?.let {
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Going to launch CallMe scheduling...")
                fragment.hideLoading()

                // The first element of the pair is assumed to be an ArrayList of DayTimestamps. No
                // check is made.
                @Suppress("UNCHECKED_CAST")
                val scheduling = CallMeSchedulingMenuFragment.newInstance(fragment.viewModel.productHelper,
                        fragment.viewModel.phoneNumber, pair.first as ArrayList<DayTimestamps>)
                fragment.viewModel.productHelper?.product?.let {
                    // Tracking arguments are added only when a product exists. This relies on
                    // newInstance having set arguments, or !! throws.
                    scheduling.arguments!!.putString("omnitureTrackScreen", "notifications - reschedule - call me - scheduling")
                    scheduling.arguments!!.putParcelableArrayList("omnitureTrackReplacers", arrayListOf(
                            OmnitureReplacer("<offer and extra name>", it.productName!!),
                            OmnitureReplacer("<offer and extra type>", it.type!!)))
                }

                // The scheduling fragment receives the number and helper at creation time, so
                // later changes in this view model do not reach it.
                fragment.showFragment(scheduling)
            }
        }

        /**
         * The payload is unused. Hides loading, tracks success when a product exists, opens
         * CallMeFinalFragment and then pops back to CallMeSchedulingMenuFragment.
         */
        private fun onRescheduleSuccess(fragment: CallMeFragment, data: Pair<*, *>?) {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Going to launch CallMe success.")
            fragment.hideLoading()

            fragment.viewModel.productHelper?.product?.let {
                fragment.omnitureTracker.trackByList(fragment.activity, Session.getInstance(), arrayListOf(
                        OmnitureTrackState("notifications - reschedule - call me - success"),
                        OmnitureReplacer("<offer and extra name>", it.productName!!),
                        OmnitureReplacer("<offer and extra type>", it.type!!)))
            }
            // The first cast tolerates null, but the second is not nullable. It throws if the
            // activity is null or is not an ActivityBase.
            MenuActivity.start(fragment.activity as ActivityBase?, (fragment.activity as ActivityBase).menuEntry,
                    CallMeFinalFragment::class.java, null)
            fragment.popTo(CallMeSchedulingMenuFragment::class.java, true)
        }

        /**
         * The dialog can be cancelled, so the back key, tapping outside or the cancel button all
         * dismiss it without resuming the request.
         */
        private fun showConfirmationDialog(fragment: CallMeFragment, data: Any?) {
            MCareDialog.MCareDialogBuilder(fragment.activity)
                    .setScreenName(fragment.analyticsPageName)
                    .setTitleKey("texts.callme.confirmation.dialog.title")
                    .setMessageKey("texts.callme.confirmation.dialog.message")
                    .setCancelable(true)
                    .setPositiveButton("texts.inapp.confirm", R.string.texts_inapp_confirm) { dialog, _ ->
                        dialog.dismiss()
                        // The dialog is dismissed before the request resumes, so results from
                        // resumeRequest arrive with no dialog on screen.
                        fragment.viewModel.resumeRequest(fragment)
                    }
                    .setNegativeButton(fragment.getText("texts.inapp.cancel"))
                    .create().show()
        }
    }
}
