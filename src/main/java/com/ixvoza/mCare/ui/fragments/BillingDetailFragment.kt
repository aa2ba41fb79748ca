/*
 * Shows the detail screen for one billing movement passed in the fragment arguments. onCreate
 * reads the parcelable into billingMovement. populateSubheader then fills the header with its
 * title, date and amount, and populateContent fills the body. Both read the field, so they rely on
 * onCreate having set it. The body shows a payment card only for PAYMENT and REVERSAL movements
 * that have a payment method, plus one download button for each PDF link that is present. Each PDF
 * click and the page view are sent to analyticsTracker with the movement's value and type.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.model.BillingMovement2
import com.ixvoza.mCare.model.types.BillDocumentType
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.utils.PdfDownloadHelper
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger

class BillingDetailFragment: BaseMenuFragment() {

    /**
     * Set once in onCreate from the BILLING_MOVEMENT argument, then read by both populate methods
     * and by the click listeners, which capture it.
     */
    private lateinit var billingMovement: BillingMovement2
    private lateinit var contentRootView: ViewGroup
    override fun populateContent(inflater: LayoutInflater,
                                 container: ViewGroup,
                                 savedInstanceState: Bundle?) {

        // Inflates with attachToRoot true, so the layout is added to container and the returned
        // view is the container itself, cast to ViewGroup.
        contentRootView = inflater.inflate(R.layout.mva10_fragment_menu_billing_detail, container, true) as ViewGroup

        val billDetailCard = contentRootView.findViewById<CardView>(R.id.bill_detail_card)
        val billDetailPaymentMethodTitle = contentRootView.findViewById<MCareTextView>(R.id.bill_detail_payment_method_title)
        val billDetailPaymentMethod = contentRootView.findViewById<MCareTextView>(R.id.bill_detail_payment_method)

        val billDetailIbanTitle = contentRootView.findViewById<MCareTextView>(R.id.bill_detail_iban_title)
        val billDetailIban: MCareTextView = contentRootView.findViewById(R.id.bill_detail_iban)

        val billDetailBankTitle = contentRootView.findViewById<MCareTextView>(R.id.bill_detail_bank_title)
        val billDetailBank: MCareTextView = contentRootView.findViewById(R.id.bill_detail_bank)

        val billDetailFirstPageButton: MCareButton = contentRootView.findViewById(R.id.bill_detail_pdf_first_page_button)
        val billDetailDetailsPageButton: MCareButton = contentRootView.findViewById(R.id.bill_detail_pdf_details_page_button)

        // checks if the card should be shown
        when (billingMovement.type){
            // The payment method gates the whole card: if setModelText returns null or empty for
            // it, the card is hidden and iban and bank are never set. For example, a PAYMENT with
            // a method and a bank but no iban shows the card with only the method and bank rows.
            BillDocumentType.PAYMENT, BillDocumentType.REVERSAL -> {
                if(!billDetailPaymentMethod.setModelText(billingMovement.paymentMethod).isNullOrEmpty()){
                    billDetailCard.visibility = View.VISIBLE

                    billDetailPaymentMethodTitle.visibility = View.VISIBLE
                    billDetailPaymentMethod.visibility = View.VISIBLE

                    // Iban and bank are each optional inside a shown card, and each title is
                    // toggled together with its value so that no label appears without text.
                    if(!billDetailIban.setSanitizedText(billingMovement.iban).isNullOrEmpty()){
                        billDetailIbanTitle.visibility = View.VISIBLE
                        billDetailIban.visibility = View.VISIBLE
                    } else {
                        billDetailIbanTitle.visibility = View.GONE
                        billDetailIban.visibility = View.GONE
                    }

                    if(!billDetailBank.setSanitizedText(billingMovement.bank).isNullOrEmpty()){
                        billDetailBankTitle.visibility = View.VISIBLE
                        billDetailBank.visibility = View.VISIBLE
                    } else {
                        billDetailBankTitle.visibility = View.GONE
                        billDetailBank.visibility = View.GONE
                    }

                } else {
                    billDetailCard.visibility = View.GONE
                }
            }
            else -> {
                // Any other document type hides the card, whatever payment data it carries.
                billDetailCard.visibility = View.GONE
            }
        }

        // first bill page pdf
        val firstPagePDF = billingMovement.firstPagePDF
        // A null or empty link hides the button instead of wiring a download helper for it.
        if(!StringUtils.isNullOrEmpty(firstPagePDF)) {
            // The helper is built once per populate call and captured by the listener. The
            // activity is cast to a nullable ActivityBase before being handed to it.
            val downloadPdfUtils = PdfDownloadHelper(
                    activity as ActivityBase?,
                    billingMovement.id,
                    PdfDownloadHelper.BillPdfType.BILL_FIRST_PAGE,
                    firstPagePDF
            )
            billDetailFirstPageButton.setTag(R.id.tealium_screen_name, getScreenName())
            billDetailFirstPageButton.setTag(R.id.tealium_event_name, "pdf first page")
            // Tracks the click first, with amount and movement type, then passes the same view to
            // the helper's download listener.
            billDetailFirstPageButton.setOnClickListener(View.OnClickListener { view ->
                analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(ScreenEvent.EVENT_CLICK_PDF_FIRST_PAGE_AT_BILLING_MOVEMENT_DETAIL,
                        mapOf(TrackingKey.AMOUNT to billingMovement.value.toString(),
                        TrackingKey.CONTEXT_BILLING_MOVEMENT_TYPE to billingMovement.type.toString())), this)
                downloadPdfUtils.downloadClickListener.onClick(view)
            })
        } else {
            billDetailFirstPageButton.visibility = View.GONE
        }

        // details bill page pdf
        val detailsPagePDF = billingMovement.detailsPagePDF
        // Kept in a val because the page view event below also reports it as
        // CONTEXT_HAS_DETAILS_PDF.
        val hasDetailsPdf = !StringUtils.isNullOrEmpty(detailsPagePDF)
        if(hasDetailsPdf) {
            val downloadPdfUtils = PdfDownloadHelper(
                    activity as ActivityBase?,
                    billingMovement.id,
                    PdfDownloadHelper.BillPdfType.BILL_DETAILS,
                    detailsPagePDF
            )
            billDetailDetailsPageButton.setTag(R.id.tealium_screen_name, getScreenName())
            billDetailDetailsPageButton.setTag(R.id.tealium_event_name, "pdf detail")
            // Same order as the first page button: tracking first, then the download through the
            // BILL_DETAILS helper.
            billDetailDetailsPageButton.setOnClickListener(View.OnClickListener { view ->
                analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(ScreenEvent.EVENT_CLICK_PDF_DETAILS_AT_BILLING_MOVEMENT_DETAIL,
                        mapOf(TrackingKey.AMOUNT to billingMovement.value.toString(),
                        TrackingKey.CONTEXT_BILLING_MOVEMENT_TYPE to billingMovement.type.toString())), this)
                downloadPdfUtils.downloadClickListener.onClick(view)
            })
        } else {
            billDetailDetailsPageButton.visibility = View.GONE
        }

        // Sent on every populateContent call, after both buttons have been set up or hidden.
        analyticsTracker.trackScreen(analyticsTracker.createScreenContextWithData(ScreenEvent.PAGE_VIEW_BILLING_MOVEMENT_DETAIL,
                mapOf(TrackingKey.AMOUNT to billingMovement.value.toString(),
                TrackingKey.CONTEXT_HAS_DETAILS_PDF to hasDetailsPdf.toString(),
                TrackingKey.CONTEXT_BILLING_MOVEMENT_TYPE to billingMovement.type.toString())), this)
    }

    override fun populateSubheader(inflater: LayoutInflater, container: ViewGroup?) {
        // Attaches the header layout to container in the same way as the body.
        val headerRootView = inflater.inflate(R.layout.mva10_view_bill_detail_header, container, true) as ViewGroup

        val billDetailHeaderTitle = headerRootView.findViewById<MCareTextView>(R.id.bill_detail_header_title)
        val billDetailHeaderDate = headerRootView.findViewById<MCareTextView>(R.id.bill_detail_header_date)
        val billDetailHeaderValue = headerRootView.findViewById<MCareTextView>(R.id.bill_detail_header_value)

        billDetailHeaderTitle.setModelText(billingMovement.title)
        billDetailHeaderDate.setModelText(billingMovement.date)
        billDetailHeaderValue.setModelText(billingMovement.amount)
    }

    override fun hasBackButton(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key must match the one the caller used when filling the arguments bundle.
        val billMovement = arguments?.getParcelable<BillingMovement2>("BILLING_MOVEMENT")
        // With no movement, the fragment asks to close itself and returns early, leaving
        // billingMovement unset.
        if(billMovement == null){
            AppLogger.logError(AppLogger.LogCategory.UI, "Billing Detail received no billMovement! Will close")
            closeFragment()
            return
        }

        billingMovement = billMovement
    }
}
