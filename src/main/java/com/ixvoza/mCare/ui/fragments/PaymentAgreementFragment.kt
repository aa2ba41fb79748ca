/*
 * Shows one payment agreement passed in the fragment arguments: a header with a status card and an
 * amounts summary, and a two-tab pager of due and paid fractions. onCreate stores the agreement in
 * mPaymentAgreement, which every later method reads. setupSubheader builds the header and assigns
 * tabLayout, so it has to run before setupContent, which builds the pager and binds the tabs to
 * it. Tapping the pay-total button or the past-due card records the click and opens the payments
 * screen with a bundle holding the payment type and amount.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.model.PaymentAgreement
import com.ixvoza.mCare.model.types.PaymentMessageType
import com.ixvoza.mCare.model.types.PaymentType2
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.base.PagerFragmentAdapter
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import kotlin.math.roundToInt

class PaymentAgreementFragment : BaseHeaderFragment() {

    /**
     * Set only in onCreate from the arguments. Being lateinit, any read throws if onCreate found
     * no agreement.
     */
    private lateinit var mPaymentAgreement: PaymentAgreement

    private lateinit var mContentViewPager: ViewPager

    /**
     * Holds the status card and stays null until setupSubheader looks it up. The setup methods'
     * container parameters share this name, so they must reach it through
     * this@PaymentAgreementFragment.
     */
    private var container: FrameLayout? = null

    /**
     * Assigned at the end of setupSubheader and used by setupContent, which is why the subheader
     * has to be built first.
     */
    private lateinit var tabLayout: TabLayout

    /**
     * Builds one page for each fraction list from the same agreement. Both pages get the same
     * status, with _UNKNOWN when it is null; isPaid tells each page which list it shows.
     */
    override fun setupContent(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?) {
        mContentViewPager = inflater.inflate(R.layout.mva10_fragment_viewpager, container, true)
                .findViewById(R.id.mva10_fragment_viewPager)
        val adapter = PaymentPagesAdapter(
                fm = childFragmentManager,
                pages = listOf(
                        PaymentTab(
                                titleKey = "texts.mva10.billing.agreement.tab.due.title",
                                fragment = PaymentAgreementPageFragment.createFragment(
                                        fractions = mPaymentAgreement.dueFractions,
                                        agreementStatus = mPaymentAgreement.status ?: PaymentMessageType._UNKNOWN,
                                        isPaid = false
                                )
                        ),
                        PaymentTab(
                                titleKey = "texts.mva10.billing.agreement.tab.paid.title",
                                fragment = PaymentAgreementPageFragment.createFragment(
                                        fractions = mPaymentAgreement.paidFractions,
                                        agreementStatus = mPaymentAgreement.status ?: PaymentMessageType._UNKNOWN,
                                        isPaid = true
                                )
                        )
                )
        )

        mContentViewPager.adapter = adapter
        mContentViewPager.setCurrentItem(0, false)
        // With only two pages, a limit of 2 keeps both page fragments alive while the user
        // switches tabs.
        mContentViewPager.offscreenPageLimit = 2

        // set tabs on tabLayout
        tabLayout.setupWithViewPager(mContentViewPager)
        tabLayout.tabMode = TabLayout.MODE_FIXED
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL

        // The status is put into a string, so a null status is sent as the text "null".
        analyticsTracker.trackScreen(analyticsTracker.createScreenContextWithData(
                action = ScreenEvent.PAGE_VIEW_BILLING_PAYMENT_AGREEMENT,
                context = mapOf(TrackingKey.CONTEXT_PAYMENT_AGREEMENT_STATUS to "${mPaymentAgreement.status}")
        ), this)
    }

    override fun setupSubheader(inflater: LayoutInflater, container: ViewGroup) {
        // With attachToRoot true, inflate returns the container itself.
        val viewContainer = inflater.inflate(R.layout.mva10_billing_payment_agreement_header_with_content, container, true) as ViewGroup
        viewContainer.apply {
            findViewById<MCareTextView>(R.id.simple_header_title).setSanitizedText("texts.mva10.billing.agreement.title")

            this@PaymentAgreementFragment.container = findViewById(R.id.payment_agreement_status_container) //holder

            // Only past-due, broken and closed agreements get a status card. Each show method
            // replaces the holder's content, and then the holder is made visible. Any other
            // status, null included, hides the holder.
            when (mPaymentAgreement.status) {
                PaymentMessageType.PAYMENT_AGREEMENT_PASTDUE -> {
                    showPastDueAgreement(inflater)
                    this@PaymentAgreementFragment.container?.visibility = View.VISIBLE
                }
                PaymentMessageType.PAYMENT_AGREEMENT_BROKEN -> {
                    showBrokenAgreement(inflater)
                    this@PaymentAgreementFragment.container?.visibility = View.VISIBLE
                }
                PaymentMessageType.PAYMENT_AGREEMENT_CLOSED -> {
                    showClosedAgreement(inflater)
                    this@PaymentAgreementFragment.container?.visibility = View.VISIBLE
                }
                else -> this@PaymentAgreementFragment.container?.visibility = View.GONE
            }

            val summaryContainer = findViewById<View>(R.id.payment_agreement_summary)
            // Hiding the summary does not skip the lines below. With a null summary they still run
            // and fill in 0 amounts and null model texts.
            summaryContainer.visibility = if (mPaymentAgreement.summary == null) View.GONE else View.VISIBLE

            findViewById<MCareTextView>(R.id.payment_agreement_summary_due_value).text = StringUtils.formatAmount((mPaymentAgreement.summary?.dueValue
                    ?: 0L).toInt(), true)
            // paidPercentage is scaled by 100 and rounded, so 0.456 gives 45.6 and a progress of
            // 46. A null summary gives 0.
            findViewById<ProgressBar>(R.id.payment_agreement_summary_progressbar).progress = ((mPaymentAgreement.summary?.paidPercentage
                    ?: 0.0) * 100).roundToInt()
            findViewById<MCareTextView>(R.id.payment_agreement_summary_paid_label).setModelText(mPaymentAgreement.summary?.paidValue)
            findViewById<MCareTextView>(R.id.payment_agreement_summary_fractions).setModelText(mPaymentAgreement.summary?.fractionsInfo)
            findViewById<View>(R.id.payment_agreement_summary_separator).visibility = if (mPaymentAgreement.status == PaymentMessageType.PAYMENT_AGREEMENT_CLOSED) View.GONE else View.VISIBLE
            findViewById<MCareButton>(R.id.payment_agreement_summary_pay_total).apply {
                // For example, a past-due agreement with dueValue 1500 shows the button. A null or
                // zero due value, or a closed agreement, hides it and logs a debug line.
                if (mPaymentAgreement.status != PaymentMessageType.PAYMENT_AGREEMENT_CLOSED
                        && (mPaymentAgreement.summary?.dueValue ?: 0L).toInt() != 0) {
                    visibility = View.VISIBLE
                    setOnClickListener { onPayTotalClick(this@PaymentAgreementFragment, it) }
                } else {
                    AppLogger.logDebug(LogCategory.UI, "Will not show pay full value button")
                    visibility = View.GONE
                }
            }
            tabLayout = findViewById(R.id.payment_agreement_tablayout)
        }
    }

    /**
     * Builds the past-due card with a red gradient, a warning icon and a visible footer. This is
     * the only card that gets a click listener, which leads to onPastDueClick.
     */
    private fun showPastDueAgreement(inflater: LayoutInflater) {
        // Clears any earlier card so the holder never holds more than one.
        container?.removeAllViews()
        // The holder is the root and attachToRoot is true, so the returned view is the holder
        // itself and the lookups below search inside it.
        val agreementView = inflater.inflate(R.layout.mva10_billing_status_item_payment_agreement, container, true)
        val agreementContainer: ViewGroup = agreementView.findViewById(R.id.billing_status_item_agreement_container)
        agreementContainer.setBackgroundResource(R.drawable.bg_card_red_gradient)

        agreementView.findViewById<MCareTextView>(R.id.billing_status_item_agreement_title).apply {
            setSanitizedText("texts.mva10.billing.agreement.status.pastdue.title")
            setCompoundDrawables(ContextCompat.getDrawable(requireContext(), R.drawable.ic_warning_hi), null, null, null)
        }
        agreementView.findViewById<MCareTextView>(R.id.billing_status_item_agreement_description).apply {
            setSanitizedText("texts.mva10.billing.agreement.status.pastdue.description")
        }
        agreementView.findViewById<MCareTextView>(R.id.billing_status_item_agreement_footer).apply {
            visibility = View.VISIBLE
            setSanitizedText("texts.mva10.billing.agreement.status.pastdue.footer")
        }
        agreementView.setOnClickListener { onPastDueClick(this, it) }
    }

    /**
     * Builds the closed card with a plain colour background and a checkmark icon. The footer is
     * hidden and no click listener is set.
     */
    private fun showClosedAgreement(inflater: LayoutInflater) {
        container?.removeAllViews()
        val agreementView = inflater.inflate(R.layout.mva10_billing_status_item_payment_agreement, container, true)
        val agreementContainer: ViewGroup = agreementView.findViewById(R.id.billing_status_item_agreement_container)
        agreementContainer.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.PALETTE_Vodafone_Supporting_GreenFern))

        agreementView.findViewById<MCareTextView>(R.id.billing_status_item_agreement_title).apply {
            setSanitizedText("texts.mva10.billing.agreement.status.closed.title")
            setCompoundDrawables(ContextCompat.getDrawable(requireContext(), R.drawable.ic_checkmark_green_white_bg), null, null, null)
        }
        agreementView.findViewById<MCareTextView>(R.id.billing_status_item_agreement_description).apply {
            setSanitizedText("texts.mva10.billing.agreement.status.closed.description")
        }
        agreementView.findViewById<MCareTextView>(R.id.billing_status_item_agreement_footer).apply {
            visibility = View.GONE
        }
    }

    /**
     * Uses the same red background and warning icon as the past-due card, but hides the footer and
     * sets no click listener.
     */
    private fun showBrokenAgreement(inflater: LayoutInflater) {
        container?.removeAllViews()
        val agreementView = inflater.inflate(R.layout.mva10_billing_status_item_payment_agreement, container, true)
        val agreementContainer: ViewGroup = agreementView.findViewById(R.id.billing_status_item_agreement_container)
        agreementContainer.setBackgroundResource(R.drawable.bg_card_red_gradient)

        agreementView.findViewById<MCareTextView>(R.id.billing_status_item_agreement_title).apply {
            setSanitizedText("texts.mva10.billing.agreement.status.broken.title")
            setCompoundDrawables(ContextCompat.getDrawable(requireContext(), R.drawable.ic_warning_hi), null, null, null)
        }
        agreementView.findViewById<MCareTextView>(R.id.billing_status_item_agreement_description).apply {
            setSanitizedText("texts.mva10.billing.agreement.status.broken.description")
        }
        agreementView.findViewById<MCareTextView>(R.id.billing_status_item_agreement_footer).apply {
            visibility = View.GONE
        }
    }

    /**
     * These helpers take the fragment as a parameter. Being inside the class, they can read its
     * private mPaymentAgreement.
     */
    companion object {
        /**
         * Pays the summary's due total, or 0 when there is no summary. The amount is sent to
         * tracking as Long text but goes into the bundle converted to Int.
         */
        private fun onPayTotalClick(fragment: PaymentAgreementFragment, view: View) {
            val amount: Long = fragment.mPaymentAgreement.summary?.dueValue ?: 0L
            fragment.analyticsTracker.trackClick(fragment.analyticsTracker.createClickContextWithData(action = ScreenEvent.EVENT_CLICK_PAY_TOTAL_AT_PAYMENT_AGREEMENT, context = mapOf(TrackingKey.AMOUNT to "$amount", TrackingKey.CONTEXT_PAYMENT_AGREEMENT_STATUS to "${fragment.mPaymentAgreement.status}")), fragment)
            val bundleForPayments = Bundle().apply {
                putInt("PAYMENT_TYPE", PaymentType2.PAY.value)
                putInt("PAYMENT_AMOUNT", amount.toInt())
            }
            Link.fromLinkDescriptor(LinkDestination.PAYMENTS_HOME).navigateFragmentWithBundle(fragment, bundleForPayments)
        }

        /**
         * Follows the same steps as onPayTotalClick, but takes the amount from pastDueValue, with
         * 0 when it is null.
         */
        private fun onPastDueClick(fragment: PaymentAgreementFragment, view: View) {
            val amount: Long = fragment.mPaymentAgreement.pastDueValue ?: 0L
            fragment.analyticsTracker.trackClick(fragment.analyticsTracker.createClickContextWithData(action = ScreenEvent.EVENT_CLICK_PAY_PASTDUE_AT_PAYMENT_AGREEMENT, context = mapOf(TrackingKey.AMOUNT to "$amount", TrackingKey.CONTEXT_PAYMENT_AGREEMENT_STATUS to "${fragment.mPaymentAgreement.status}")), fragment)
            val bundleForPayments = Bundle().apply {
                putInt("PAYMENT_TYPE", PaymentType2.PAY.value)
                putInt("PAYMENT_AMOUNT", amount.toInt())
            }
            Link.fromLinkDescriptor(LinkDestination.PAYMENTS_HOME).navigateFragmentWithBundle(fragment, bundleForPayments)
        }
    }

    /**
     * Pairs a text key for a tab title with the fragment shown on that tab.
     */
    private class PaymentTab(val titleKey: String, val fragment: Fragment)

    /**
     * Serves a fixed list of page fragments that are created up front, not on demand.
     */
    private class PaymentPagesAdapter(fm: FragmentManager, private val pages: List<PaymentTab>) : PagerFragmentAdapter(fm) {
        override fun getCount(): Int {
            return pages.size
        }

        override fun getItem(position: Int): Fragment {
            return pages[position].fragment
        }

        override fun getItemPosition(fragment: Any): Int {
            // A listed fragment keeps its index, since the list never changes. For any other
            // object indexOf returns -1, which PagerAdapter reads as POSITION_UNCHANGED.
            return pages.map { it.fragment }.indexOf(fragment)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Resolves the text key through StringUtils.getText each time a title is asked for.
            return StringUtils.getText(pages[position].titleKey)
        }
    }

    override fun hasBackButton(): Boolean = true

    /**
     * Reads the agreement stored under "PAYMENT_AGREEMENT". When it is missing, this logs an error
     * and calls closeFragment, leaving mPaymentAgreement unset.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val agreement = arguments?.getParcelable<PaymentAgreement>("PAYMENT_AGREEMENT")
        if (agreement == null) {
            AppLogger.logError(LogCategory.UI, "Received no PaymentAgreement! Will close")
            closeFragment()
        } else {
            this.mPaymentAgreement = agreement
        }
    }
}
