/*
 * Shows one bill's details, taken as a parcelable BillDetailPayload from the fragment arguments.
 * onCreate stores it in mBillDetail, and populateContent and populateSubheader both read it, so
 * they rely on onCreate having stored it first. populateContent fills two lists, one payment card
 * picked by payment method, an optional format-update card, PDF download buttons and, for
 * non-prepaid users, links to a bill graphic. Each user action and the page view is sent to
 * analyticsTracker with the bill value and the BILL document type.
 */
package com.ixvoza.mCare.ui.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.LinkType
import com.ixvoza.mCare.model.BillDetailPayload
import com.ixvoza.mCare.model.BillFormatUpdate
import com.ixvoza.mCare.model.types.BillDocumentType
import com.ixvoza.mCare.model.types.PaymentModeType
import com.ixvoza.mCare.ui.HomeActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareImageView
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.custom.GroupedInfoAdapter
import com.ixvoza.mCare.ui.custom.TotalsAdapter
import com.ixvoza.mCare.utils.DeepLinkManager
import com.ixvoza.mCare.utils.PdfDownloadHelper
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger

/**
 * Fragment shows bill detail information
 */
class BillDetailFragment : BaseMenuFragment() {

    /**
     * Holds what inflate returns with attachToRoot true, which is the container passed to
     * populateContent rather than the layout's own root; every later lookup searches inside it.
     */
    private lateinit var contentRootView: ViewGroup

    /**
     * Nullable because it comes from findViewById; the card helpers use ?. on it and still inflate
     * their card if it is null.
     */
    private var paymentCardContainer: FrameLayout? = null

    private var formatUpdateCardContainer: FrameLayout? = null

    //----------------------------------- NOT LAZY PROPERTIES -----------------------------------

    private lateinit var mBillDetail: BillDetailPayload

    //----------------------------------- LIFECYCLE METHODS -----------------------------------


    override fun onCreate(savedInstanceState: Bundle?) {
        // super runs first so the base fragment is set up before the arguments are read.
        super.onCreate(savedInstanceState)

        // The payload must be stored under the "BILL_DETAIL" key; if it is absent, mBillDetail
        // stays unset and the fragment asks to close.
        arguments?.getParcelable<BillDetailPayload>("BILL_DETAIL")?.let {
            mBillDetail = it
        } ?: run {
            AppLogger.logError(
                AppLogger.LogCategory.UI,
                "Billing Detail received! Will close"
            )
            // The return leaves onCreate at once, so nothing after it runs without a payload.
            closeFragment()
            return
        }
    }

    /**
     * Order matters: the card containers are looked up before the payment and format cards are
     * shown, because the helpers inflate into those fields.
     */
    override fun populateContent(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?) {

        // Inflate the fragment's layout
        contentRootView = inflater.inflate(
            R.layout.mva10_fragment_menu_billing_bill_detail, container, true
        ) as ViewGroup

        // Gather card containers and PDF views
        paymentCardContainer = contentRootView.findViewById(R.id.bill_detail_payment_card_container)
        formatUpdateCardContainer = contentRootView.findViewById(R.id.bill_detail_format_update_card_container)
        val firstPageBtn = contentRootView.findViewById<MCareButton>(R.id.bill_detail_pdf_first_page_button)
        val detailsPageBtn = contentRootView.findViewById<MCareButton>(R.id.bill_detail_pdf_details_page_button)

        // Get recycler views
        val partialsRV = contentRootView.findViewById<RecyclerView>(R.id.bill_detail_partials_rv)
        val totalsRV = contentRootView.findViewById<RecyclerView>(R.id.bill_detail_totals_rv)
        val accountAccessDisclaimer = contentRootView.findViewById<MCareTextView>(
            R.id.bill_detail_account_access_disclaimer
        )

        //  Create layout managers
        val partialsLM = LinearLayoutManager(context)
        val totalsLM = LinearLayoutManager(context)

        // Assign the layout managers
        partialsRV.layoutManager = partialsLM
        totalsRV.layoutManager = totalsLM

        // Set the partialsAdapter and totalsAdapter to their respective RecyclerViews
        partialsRV.adapter = GroupedInfoAdapter(mBillDetail.groupedInfo)
        // Both adapters get their lists straight from the payload; this fragment does not filter
        // or sort them.
        totalsRV.adapter = TotalsAdapter(mBillDetail.totalsInfo)

        // Show payment info card
        mBillDetail.paymentInfo?.method?.run {
            // Only ATM_REFERENCE and DIRECT_DEBIT get a card. For example, any other method, or a
            // null paymentInfo or method, leaves the payment container empty.
            when (this) {
                PaymentModeType.ATM_REFERENCE -> {
                    showMbReferenceCard(inflater)
                }
                PaymentModeType.DIRECT_DEBIT -> {
                    showDirectDebitCard(inflater)
                }
                else -> {}
            }
        }

        // Show account access disclaimer info
        mBillDetail.accountAccessDisclaimer?.also {
            // The disclaimer shows only when the payload has one; a null disclaimer hides the view
            // with GONE so it takes no space.
            accountAccessDisclaimer.visibility = View.VISIBLE
            accountAccessDisclaimer.setModelText(mBillDetail.accountAccessDisclaimer)
        } ?: run { accountAccessDisclaimer.visibility = View.GONE }

        // Show format update info card
        mBillDetail.billFormatUpdateInfo?.let {
            // The format-update card is built only when billFormatUpdateInfo is non-null;
            // otherwise its container keeps whatever the layout puts in it.
            showFormatUpdateCard(inflater, it)
        }

        // Setup the first page PDF file
        mBillDetail.firstPagePDF.takeIf { !StringUtils.isEmpty(it) }?.let { filePath ->
            val pdfHelper = PdfDownloadHelper(
                activity as ActivityBase?,
                mBillDetail.billId,
                PdfDownloadHelper.BillPdfType.BILL_FIRST_PAGE,
                filePath
            )

            // Reached only for a non-empty firstPagePDF. An empty path makes takeIf return null,
            // so the ?: branch hides the button. These tags hold the screen and event name for
            // analytics.
            firstPageBtn.setTag(R.id.tealium_screen_name, screenId)
            firstPageBtn.setTag(R.id.tealium_event_name, "pdf first page")
            firstPageBtn.setOnClickListener {
                analyticsTracker.trackClick(
                    analyticsTracker.createClickContextWithData(
                        AnalyticsTracker2.ScreenEvent.EVENT_CLICK_PDF_FIRST_PAGE_AT_BILLING_MOVEMENT_DETAIL,
                        mapOf(
                            TrackingKey.AMOUNT to mBillDetail.value.toString(),
                            TrackingKey.CONTEXT_BILLING_MOVEMENT_TYPE to BillDocumentType.BILL.toString()
                        )
                    ),
                    this
                )
                // The click is tracked before the PdfDownloadHelper's own listener starts the
                // download of the first page.
                pdfHelper.downloadClickListener.onClick(it)
            }
        } ?: run { firstPageBtn.visibility = View.GONE }

        // Unlike the first-page block, this uses let without ?. so the block always runs and
        // returns a Boolean. For example, an empty detailsPagePDF gives null, hides the button and
        // sets hasDetailsPDF to false, which the page-view event then reports as "false".
        val hasDetailsPDF = mBillDetail.detailsPagePDF.takeIf {
            !StringUtils.isEmpty(it)
        }.let { filePath ->
            if (filePath != null) {
                val pdfHelper = PdfDownloadHelper(
                    activity as ActivityBase?,
                    mBillDetail.billId,
                    PdfDownloadHelper.BillPdfType.BILL_DETAILS,
                    filePath
                )

                detailsPageBtn.setTag(R.id.tealium_screen_name, screenId)
                detailsPageBtn.setTag(R.id.tealium_event_name, "pdf detail")
                detailsPageBtn.setOnClickListener {
                    analyticsTracker.trackClick(
                        analyticsTracker.createClickContextWithData(
                            AnalyticsTracker2.ScreenEvent.EVENT_CLICK_PDF_DETAILS_AT_BILLING_MOVEMENT_DETAIL,
                            mapOf(
                                TrackingKey.AMOUNT to mBillDetail.value.toString(),
                                TrackingKey.CONTEXT_BILLING_MOVEMENT_TYPE to BillDocumentType.BILL.toString()
                            )
                        ),
                        this
                    )
                    pdfHelper.downloadClickListener.onClick(it)
                }
                true
            } else {
                detailsPageBtn.visibility = View.GONE
                false
            }
        }

        // Only display bill analytics info if user is not prepaid
        if (!Session.getInstance().isPrepaid()) {

            // These views are only made visible and clickable for non-prepaid sessions; for
            // prepaid users they keep their layout defaults.
            val infographicBtn = contentRootView.findViewById<MCareTextView>(R.id.infographic_text)
            val infographicBtnImg = contentRootView.findViewById<MCareImageView>(R.id.infographic_image)

            infographicBtn.apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    openBillGraphic()
                }
            }

            infographicBtnImg.apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    openBillGraphic()
                }
            }
        }

        // Sent last so hasDetailsPDF is already known when the page view is tracked.
        analyticsTracker.trackScreen(
            analyticsTracker.createScreenContextWithData(
                AnalyticsTracker2.ScreenEvent.PAGE_VIEW_BILLING_MOVEMENT_DETAIL,
                mapOf(
                    TrackingKey.AMOUNT to mBillDetail.value.toString(),
                    TrackingKey.CONTEXT_HAS_DETAILS_PDF to hasDetailsPDF.toString(),
                    TrackingKey.CONTEXT_BILLING_MOVEMENT_TYPE to BillDocumentType.BILL.toString()
                )
            ),
            this
        )
    }

    /**
     * Shows the bank, IBAN and date of a direct debit payment.
     */
    private fun showDirectDebitCard(inflater: LayoutInflater) {

        // Clears the container first so a repeat call replaces the card instead of stacking a
        // second one.
        paymentCardContainer?.removeAllViews()

        // With attachToRoot true and a non-null container, inflate returns the container, so the
        // findViewById calls below search inside it.
        val card = inflater.inflate(
            R.layout.mva10_bill_detail_payment_card_directdebit,
            paymentCardContainer, true
        )

        card.findViewById<MCareTextView>(R.id.bill_detail_payment_card_directdebit_bank).setText(
            mBillDetail.paymentInfo?.bank
        )
        card.findViewById<MCareTextView>(R.id.bill_detail_payment_card_directdebit_iban).setText(
            mBillDetail.paymentInfo?.iban
        )
        card.findViewById<MCareTextView>(R.id.bill_detail_payment_card_directdebit_date).setModelText(
            mBillDetail.paymentInfo?.date
        )
    }

    /**
     * Fills the format-update card with its title and description; its button is wired only when
     * info.button is present.
     */
    private fun showFormatUpdateCard(inflater: LayoutInflater, info: BillFormatUpdate) {

        formatUpdateCardContainer?.removeAllViews()

        val card = inflater.inflate(
            R.layout.mva10_bill_detail_format_update_card,
            formatUpdateCardContainer, true
        )

        card.findViewById<MCareTextView>(R.id.bill_detail_format_update_card_title).setModelText(
            info.title
        )
        card.findViewById<MCareTextView>(R.id.bill_detail_format_update_card_bank).setModelText(
            info.description
        )

        // Inside run, this is the button model, so label and action below are its fields.
        info.button?.run {

            val btn = card.findViewById<MCareButton>(R.id.bill_detail_format_update_card_btn)
            btn.setHtmlText(label)

            btn.setOnClickListener {
                // this@BillDetailFragment is needed because a bare this would be the button model
                // from run.
                analyticsTracker.trackClick(
                    analyticsTracker.createClickContextFromAction(
                        AnalyticsTracker2.ScreenEvent.EVENT_CLICK_FORMAT_UPDATE_AT_BILLING_MOVEMENT_DETAIL
                    ),
                    this@BillDetailFragment
                )
                AppLogger.logDebug(AppLogger.LogCategory.UI, "Gonna execute deeplink button action [$action]")
                // The link is both stored as pending in DeepLinkManager and passed as the
                // "deeplink" extra on the intent below.
                DeepLinkManager.setPendingLink(Uri.parse(action))

                // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity and removes the
                // activities above it, rather than stacking a new instance.
                val intent = Intent(requireActivity(), HomeActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    putExtra("deeplink", action)
                }
                requireActivity().startActivity(intent)
            }
        }
    }

    /**
     * Same pattern as the direct debit card, but it shows the payment entity, reference and date.
     */
    private fun showMbReferenceCard(inflater: LayoutInflater) {
        paymentCardContainer?.removeAllViews()

        val card = inflater.inflate(
            R.layout.mva10_bill_detail_payment_card_mbreference,
            paymentCardContainer, true
        )

        card.findViewById<MCareTextView>(R.id.bill_detail_payment_card_mbreference_entity).setText(
            mBillDetail.paymentInfo?.entity
        )
        card.findViewById<MCareTextView>(R.id.bill_detail_payment_card_mbreference_reference).setText(
            mBillDetail.paymentInfo?.reference
        )
        card.findViewById<MCareTextView>(R.id.bill_detail_payment_card_mbreference_date).setModelText(
            mBillDetail.paymentInfo?.date
        )
    }

    /**
     * Tracks the click, then opens the bill graphic screen through the BILL_DETAIL_GRAPHIC link,
     * passing the bill id and the session's customer type.
     */
    private fun openBillGraphic() {
        analyticsTracker.trackClick(
            analyticsTracker.createClickContextWithData(
                AnalyticsTracker2.ScreenEvent.EVENT_CLICK_BILL_DETAIL_GRAPHIC_BUTTON_AT_BILLING_MOVEMENT_DETAIL,
                mapOf(
                    TrackingKey.AMOUNT to mBillDetail.value.toString(),
                    TrackingKey.CONTEXT_BILLING_MOVEMENT_TYPE to BillDocumentType.BILL.toString()
                )
            ),
            this
        )
        val graphicLink = Link.fromLinkType(LinkType.BILL_DETAIL_GRAPHIC)

        val bundle = Bundle().apply {
            putString("billId", mBillDetail.billId)
            putString("customerType", Session.getInstance().customerType)
        }
        // The bundle keys "billId" and "customerType" must match what the target fragment reads.
        graphicLink.navigateFragmentWithBundle(this@BillDetailFragment, bundle)
    }

    /**
     * Always shows a back button on this screen.
     */
    override fun hasBackButton(): Boolean {
        return true
    }

    /**
     * Inflates the bill header into the given group and fills it from mBillDetail, which onCreate
     * must already have set.
     */
    override fun populateSubheader(inflater: LayoutInflater, group: ViewGroup?) {
        val subheader = inflater.inflate(
            R.layout.mva10_view_bill_detail_header, group, true
        ) as ViewGroup

        // Gather bill data views
        val dateView = subheader.findViewById<MCareTextView>(R.id.bill_detail_header_date)
        val titleView = subheader.findViewById<MCareTextView>(R.id.bill_detail_header_title)
        val valueView = subheader.findViewById<MCareTextView>(R.id.bill_detail_header_value)

        // Fill views with bill data
        titleView.setModelText(mBillDetail.title)
        dateView.setModelText(mBillDetail.interval)
        // The header shows the amount field, while the analytics events send value.toString().
        valueView.setModelText(mBillDetail.amount)
    }
}
