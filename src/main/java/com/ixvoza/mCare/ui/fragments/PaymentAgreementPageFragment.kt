/*
 * Shows one tab page of a payment agreement: either the list of fractions passed in the arguments,
 * or an empty-state label. createFragment fills the arguments with the fractions, the agreement
 * status as a string and a paid flag. The paid flag picks the empty-state text and also turns off
 * paying. On the due tab only the first row reacts to taps: it sends a click event with the amount
 * and status, then opens payments home with a pay type and amount.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.model.PaymentAgreementFraction
import com.ixvoza.mCare.model.types.PaymentMessageType
import com.ixvoza.mCare.model.types.PaymentType2
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.custom.PaymentAgreementFractionAdapter
import com.ixvoza.mCare.ui.custom.PaymentAgreementFractionAdapter.OnFractionClickListener
import com.ixvoza.mCare.utils.debug.AppLogger

class PaymentAgreementPageFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root: View = inflater.inflate(R.layout.mva10_billing_payment_agreement_page, container, false)
        val rv: RecyclerView = root.findViewById(R.id.payment_agreement_page_rv)
        val emptyLabel: MCareTextView = root.findViewById(R.id.payment_agreement_page_empty)
        val emptyCont: NestedScrollView = root.findViewById(R.id.payment_agreement_page_empty_container)

        rv.layoutManager = LinearLayoutManager(requireContext())

        // Null when the arguments or the key are missing. Both null and an empty list lead to the
        // empty state.
        val fractions = arguments?.getParcelableArrayList<PaymentAgreementFraction>(ARG_FRACTIONS)
        if (fractions.isNullOrEmpty()) {
            rv.visibility = View.GONE
            emptyCont.visibility = View.VISIBLE
            // getBoolean returns false for a missing flag, so a page without it is treated as the
            // due tab.
            emptyLabel.setSanitizedText(if (arguments?.getBoolean(ARG_PAID) == true)
                "texts.mva10.billing.agreement.tab.paid.empty"
            else
                "texts.mva10.billing.agreement.tab.due.empty"
            )
        } else {
            emptyCont.visibility = View.GONE
            rv.visibility = View.VISIBLE
            rv.adapter =
                PaymentAgreementFractionAdapter(fractions, object : OnFractionClickListener {
                    override fun onFractionClick(
                        v: View,
                        data: PaymentAgreementFraction,
                        position: Int
                    ) {
                        // Only the first fraction of the due tab can be paid
                        if (position != 0 || arguments?.getBoolean(ARG_PAID) == true) {
                            AppLogger.logDebug(
                                AppLogger.LogCategory.UI,
                                "Only the first item of the DUE tab page is clickable to PAY!"
                            )
                            return
                        }
                        // The amount falls back to 0 and the status to an empty string when
                        // missing. The parent fragment is used as the tracking context when it is
                        // a BaseFragment, otherwise this page.
                        analyticsTracker.trackClick(
                            analyticsTracker.createClickContextWithData(
                                AnalyticsTracker2.ScreenEvent.EVENT_CLICK_PAY_FRACTION_AT_PAYMENT_AGREEMENT,
                                mapOf(AnalyticsTracker2.TrackingKey.AMOUNT to "${data.value ?: 0L}",
                                    AnalyticsTracker2.TrackingKey.CONTEXT_PAYMENT_AGREEMENT_STATUS to (arguments?.getString(ARG_AGREEMENT_STATUS) ?: "")
                                )
                            ), parentFragment as? BaseFragment ?: this@PaymentAgreementPageFragment
                        )
                        // Navigation also goes through the parent BaseFragment when there is one,
                        // so the payments screen opens from the hosting screen rather than from
                        // this tab page.
                        Link.fromLinkDescriptor(LinkDestination.PAYMENTS_HOME).navigateFragmentWithBundle(
                            parentFragment as? BaseFragment ?: this@PaymentAgreementPageFragment,
                            Bundle().also {
                                it.putInt("PAYMENT_TYPE", PaymentType2.PAY.value)
                                // The Long amount is narrowed with toInt, which keeps only the low
                                // 32 bits. For example, 2147483648 becomes -2147483648.
                                it.putInt("PAYMENT_AMOUNT", (data.value ?: 0L).toInt())
                            }
                        )
                    }
                })
        }

        return root
    }

    companion object {
        private const val ARG_FRACTIONS = "ARG_FRACTIONS"
        private const val ARG_PAID = "ARG_PAID"
        private const val ARG_AGREEMENT_STATUS = "ARG_AGREEMENT_STATUS"

        fun createFragment(
            fractions: ArrayList<PaymentAgreementFraction>?,
            agreementStatus: PaymentMessageType,
            isPaid: Boolean
        ): PaymentAgreementPageFragment {
            return PaymentAgreementPageFragment().apply {
                arguments = Bundle().also {
                    it.putParcelableArrayList(ARG_FRACTIONS, fractions)
                    // Stored as the enum's string form. It is read back only as a tracking value
                    // and never turned back into the enum.
                    it.putString(ARG_AGREEMENT_STATUS, agreementStatus.toString())
                    it.putBoolean(ARG_PAID, isPaid)
                }
            }
        }
    }
}
