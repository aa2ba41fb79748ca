/*
 * Shows a bottom sheet with a close icon, two HTML descriptions set from text keys and a button
 * that opens a URL from the session config in the native browser. newInstance stores a benefit
 * status in the arguments. The page-view event on creation and the click event both read that
 * status back and are sent only when it is present. onCreateView hooks the dialog's show event to
 * clear the sheet container background. onViewCreated wires the listeners and gives the button one
 * lazily read URL.
 */
package com.ixvoza.mCare.ui.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareImageView
import com.ixvoza.mCare.ui.base.MCareTextView
import org.koin.java.KoinJavaComponent.inject

/**
 * Bottom sheet describing the health plan specialities, with a button that opens the configured URL.
 */
class SpecialitiesBottomSheetFragment : BottomSheetDialogFragment() {
    /**
     * Resolved from Koin on first use through the delegate, not at construction.
     */
    private val analytics: AnalyticsTracker2 by inject(AnalyticsTracker2::class.java)

    /**
     * The cast throws if the dialog is not a BottomSheetDialog. design_bottom_sheet is the
     * Material container frame, so clearing its background leaves only what the inflated layout
     * draws.
     */
    private fun removeSheetBackground(di: DialogInterface) {
        di as BottomSheetDialog

        val bottomSheet = di.findViewById<FrameLayout>(R.id.design_bottom_sheet)

        bottomSheet?.background = null
    }

    private fun onCloseClicked(view: View?) {
        // Allowing state loss lets a close tap dismiss the sheet even after state has been saved,
        // without throwing.
        dismissAllowingStateLoss()
    }

    /**
     * An object implementing the function type, so it can be handed to lazy() as the initializer.
     */
    private object SpecialitiesUrlSupplier : () -> String? {
        override fun invoke(): String? =
            Session.getInstance()
                .getConfigValue("FHC_USAGE_SPECIALITIES_BUTTON_URL")
    }

    private fun readUrl(url: Lazy<String?>): String? {
        return url.value
    }

    /**
     * A null URL makes the click do nothing, with no analytics and no navigation. The click event
     * is tracked before navigating, and only if the benefit status argument is set.
     */
    private fun onButtonClicked(url: Lazy<String?>, view: View?) {
        val readUrl = readUrl(url)
        readUrl?.let { url ->
            arguments?.getString(FHC_SPECIALITIES_FRAGMENT_BENEFIT_STATUS_ARG)?.let {
                analytics.trackClick(
                    analytics.createClickContextWithData(
                        AnalyticsTracker2.ScreenEvent.CLICK_EVENT_SCHEDULE_APPOINTMENT_AT_HEALTH_PLAN_INFO_SUPPORT,
                        mapOf(AnalyticsTracker2.TrackingKey.CONTEXT_STATUS_HEALTH_PLAN to it)
                    )
                )
            }
            // Requires the host activity to be an ActivityBase; the cast throws otherwise.
            Link.fromPageTypeAndUrl(MenuType.NATIVE_BROWSER, url)
                .navigate(this.activity as ActivityBase)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The listener is set only if the dialog already exists at this point; otherwise the
        // background stays as Material draws it.
        dialog?.let { d ->
            d.setOnShowListener {
                removeSheetBackground(it)
            }
        }
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        return inflater.inflate(R.layout.fhc_specialities_bottom_sheet_dialog_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val closeIcon = view.findViewById<MCareImageView>(R.id.fhc_specialities_dialog_close_icon)
        val firstDescription =
            view.findViewById<MCareTextView>(R.id.fhc_specialities_dialog_firstdescription)
        val secondDescription =
            view.findViewById<MCareTextView>(R.id.fhc_specialities_dialog_seconddescription)
        val button = view.findViewById<MCareButton>(R.id.fhc_specialities_dialog_button)

        closeIcon.setOnClickListener(::onCloseClicked)

        firstDescription.setTextAsHtml("texts.mva10.fhc.usage.specialities.firstdescription")
        secondDescription.setTextAsHtml("texts.mva10.fhc.usage.specialities.seconddescription")

        // The config value is read on the first button click and cached for later clicks on this
        // view. A newly created view reads it again.
        val url = lazy(SpecialitiesUrlSupplier)

        button.setOnClickListener { onButtonClicked(url, it) }

        // The page view is tracked once per view creation and skipped when the arguments lack the
        // status, as when the fragment was made without newInstance.
        arguments?.getString(FHC_SPECIALITIES_FRAGMENT_BENEFIT_STATUS_ARG)?.let {
            analytics.trackScreen(
                analytics.createScreenContextWithData(
                    AnalyticsTracker2.ScreenEvent.PAGE_VIEW_HEALTH_PLAN_INFO_SUPPORT,
                    mapOf(AnalyticsTracker2.TrackingKey.CONTEXT_STATUS_HEALTH_PLAN to it)
                )
            )
        }
    }

    companion object Factory {
        private const val FHC_SPECIALITIES_FRAGMENT_BENEFIT_STATUS_ARG = "FHCSpecialitiesFragmentBenefitStatusArg"

        /**
         * Storing the status in the arguments bundle keeps it when the fragment is recreated,
         * which a constructor parameter would not survive.
         */
        fun newInstance(benefitStatus: String): SpecialitiesBottomSheetFragment {
            val fragment = SpecialitiesBottomSheetFragment()
            val bundle = Bundle()
            bundle.putString(FHC_SPECIALITIES_FRAGMENT_BENEFIT_STATUS_ARG, benefitStatus)
            fragment.arguments = bundle
            return fragment
        }
    }
}
