/*
 * Builds the billing home screen inside the base menu fragment's content area from two parcelable
 * lists passed as fragment arguments: billing status items and latest movements. populateContent
 * inflates the layout, binds the views, and attaches two adapters whose click callbacks lead to
 * handleBillingStatus and openMovementDetails. It also shows or hides the e-bill card, the
 * movements section, the history card and the other-options text. When e-bill options are allowed
 * and bills arrive on paper, addEbillPopup puts a sticky bottom card into mStickyAreaContainer;
 * that card is hidden again on close, on activate, or on any touch or scroll of the parallax
 * scroll view. Every click handler sends an analytics event before navigating through Link.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.links.LinkType
import com.ixvoza.mCare.model.BillingMovement2
import com.ixvoza.mCare.model.BillingStatusItem
import com.ixvoza.mCare.model.types.BillDeliveryType
import com.ixvoza.mCare.model.types.BillDocumentType
import com.ixvoza.mCare.model.types.PaymentMessageType
import com.ixvoza.mCare.model.types.PaymentStatus
import com.ixvoza.mCare.model.types.PaymentType2
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.custom.BillingStatusAdapter
import com.ixvoza.mCare.ui.custom.MovementsAdapter
import com.ixvoza.mCare.utils.SpanBuilder
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger

class BillingHomeFragment : BaseMenuFragment() {

    /**
     * Every lateinit view below is assigned only in populateContent, so reading one before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var rootView: ViewGroup
    private lateinit var mStatusRV: RecyclerView
    private lateinit var mEbillCard: CardView
    private lateinit var mHistoryCard: CardView
    private lateinit var mMovementsTitle: MCareTextView
    private lateinit var mMovementsViewMore: MCareTextView
    private lateinit var mMovementsRV: RecyclerView
    private lateinit var mOtherOptionsTitle: MCareTextView
    private lateinit var mOtherOptionsDescription: MCareTextView

    /**
     * Stays null when the movements list is null or empty, because the adapter is only built in
     * the non-empty branch. The view-more click checks it before expanding.
     */
    private var movementsAdapter: MovementsAdapter? = null

    override fun hasBackButton(): Boolean = false
    override fun configureHeaderTitle(headerTitleView: MCareTextView) {
        headerTitleView.setSanitizedText("texts.mva10.billing.title")
    }

    /**
     * Adds nothing to the subheader container.
     */
    override fun populateSubheader(inflater: LayoutInflater, subheaderContainer: ViewGroup?) {
    }

    /**
     * Runs top to bottom in a fixed order. It binds the views, sets the layout managers and the
     * status adapter, and wires the card clicks. It then decides section visibility from the
     * arguments and the session, optionally adds the e-bill popup, and tracks the page view last.
     */
    override fun populateContent(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?) {

        val session = Session.getInstance()

        // With attachToRoot true, inflate returns the container itself, so rootView is the passed
        // container and the lookups below search all of it.
        rootView = inflater.inflate(R.layout.mva10_fragment_menu_bills_home, container, true) as ViewGroup
        mStatusRV = rootView.findViewById(R.id.fragment_bills_home_status_rv)
        mEbillCard = rootView.findViewById(R.id.fragment_bills_home_ebill_card)
        mHistoryCard = rootView.findViewById(R.id.fragment_bills_home_history_card)
        mMovementsTitle = rootView.findViewById(R.id.fragment_bills_home_movements_title)
        mMovementsViewMore = rootView.findViewById(R.id.fragment_bills_home_movements_view_more)
        mMovementsRV = rootView.findViewById(R.id.fragment_bills_home_movements_rv)
        mOtherOptionsTitle = rootView.findViewById(R.id.fragment_bills_home_other_options_title)
        mOtherOptionsDescription = rootView.findViewById(R.id.fragment_bills_home_other_options_description)

        // Each RecyclerView needs its own LayoutManager, because one instance cannot be attached
        // to two RecyclerViews at once.
        val statusLayoutManager = LinearLayoutManager(context)
        val movementsLayoutManager = LinearLayoutManager(context)

        mMovementsRV.layoutManager = movementsLayoutManager
        mStatusRV.layoutManager = statusLayoutManager

        // The view-more label is shown with an UnderlineSpan over its whole text.
        mMovementsViewMore.text = SpanBuilder()
                .append(StringUtils.getText("texts.mva10.billing.movements.viewmore"), UnderlineSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // This is null when there are no arguments or the key is absent, and that null is handed
        // to the adapter unchanged.
        val billingStatusList: ArrayList<BillingStatusItem>? =
                arguments?.getParcelableArrayList("ARG_BILLING_STATUS_ITEMS")

        val billingStatusAdapter = BillingStatusAdapter(billingStatusList, object : BillingStatusAdapter.ItemClickListener {
            override fun onItemClick(itemView: View, billingStatusItem: BillingStatusItem?) {
               // The item may be null, and handleBillingStatus then matches no status and only
               // logs.
               handleBillingStatus(billingStatusItem)
            }
        })

        mStatusRV.adapter = billingStatusAdapter

        // Opening the e-bill home is always preceded by a billing-format click event.
        mEbillCard.setOnClickListener {
            analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(ScreenEvent.EVENT_CLICK_BILLING_FORMAT_AT_BILLING_HOME), this)
            Link.fromLinkDescriptor(LinkDestination.EBILL_HOME).navigateFragment(this)
        }
        mHistoryCard.setOnClickListener {
            analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(ScreenEvent.EVENT_CLICK_POSTPAID_MOVEMENTS_HISTORY_AT_BILLING_HOME), this)
            Link.fromLinkDescriptor(LinkDestination.BILLING_HISTORY).navigateFragment(this)
        }

        val billingMovementsList: ArrayList<BillingMovement2>? =
                arguments?.getParcelableArrayList("ARG_BILLING_LATEST_MOVEMENTS")

        // This becomes true only when e-bill options are allowed. As a result, the other-options
        // title and description are visible exactly when the e-bill card is.
        var showOtherOptions = false
        if (session.canUseEBillOptions()) {
            mEbillCard.visibility = View.VISIBLE
            showOtherOptions = true
        } else {
            mEbillCard.visibility = View.GONE
        }

        // The history card is tied to the movements list, so with no movements both the section
        // and the history card are hidden, and the adapter is cleared.
        if (billingMovementsList == null || billingMovementsList.isEmpty()) {
            mMovementsViewMore.visibility = View.GONE
            mMovementsTitle.visibility = View.GONE
            mMovementsRV.visibility = View.GONE
            mMovementsRV.adapter = null
            mHistoryCard.visibility = View.GONE
        } else {
            mHistoryCard.visibility = View.VISIBLE
            mMovementsTitle.visibility = View.VISIBLE
            mMovementsRV.visibility = View.VISIBLE
            movementsAdapter = MovementsAdapter(billingMovementsList, object : MovementsAdapter.OnMovementClickListener {
                override fun onMovementClick(view: View, billingMovement: BillingMovement2) {
                    openMovementDetails(billingMovement)
                }
            })

            mMovementsRV.adapter = movementsAdapter

            // "View more" appears only when there are more movements than
            // MovementsAdapter.getMaxVisibleItems(). For example, with a limit of 3, a list of 4 shows
            // it and a list of 3 does not.
            if (billingMovementsList.size > MovementsAdapter.getMaxVisibleItems()) {
                mMovementsViewMore.visibility = View.VISIBLE
                // The listener tracks the click, expands the list and then hides itself, so the
                // expansion can be triggered only once per view.
                mMovementsViewMore.setOnClickListener {
                    if (movementsAdapter != null) {
                        analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(ScreenEvent.EVENT_CLICK_VIEW_MORE_MOVEMENTS_AT_BILLING_HOME), this)
                        movementsAdapter?.expand()
                        mMovementsViewMore.visibility = View.GONE
                    }
                }
            } else {
                mMovementsViewMore.visibility = View.GONE
            }
        }

        if (showOtherOptions) {
            mOtherOptionsTitle.visibility = View.VISIBLE
            mOtherOptionsDescription.visibility = View.VISIBLE
        } else {
            mOtherOptionsTitle.visibility = View.GONE
            mOtherOptionsDescription.visibility = View.GONE
        }

        // If billSettings is null, the comparison is false and no popup is added. The e-bill check
        // is repeated here even though it was already read above.
        if (session.canUseEBillOptions() && session.billSettings?.billType == BillDeliveryType.PAPER) {

            addEbillPopup(inflater)

            // Returning false leaves the touch unconsumed, so the scroll view still scrolls while
            // the first touch hides the sticky area.
            mParallaxBackgroundScrollView.setOnTouchListener { view, motionEvent ->
                mStickyAreaContainer.visibility = View.GONE
                return@setOnTouchListener false
            }
            // This also hides the sticky area when the scroll position changes without a touch
            // reaching the listener above.
            mParallaxBackgroundScrollView.setOnScrollChangeListener(
                    NestedScrollView.OnScrollChangeListener { view, i, i2, i3, i4 ->
                        mStickyAreaContainer.visibility = View.GONE
                    })
        }

        analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_BILLING_HOME), this)
    }

    /**
     * Inflates the activate-e-bill card into the sticky area, shapes it, and wires its close and
     * activate buttons. It records its own popup page view each time it is called.
     */
    private fun addEbillPopup(inflater: LayoutInflater) {
        // With attachToRoot true, root is mStickyAreaContainer, so the ids are looked up across
        // that whole container.
        val root = inflater.inflate(R.layout.mva10_dialog_bottom_activate_ebill, mStickyAreaContainer, true)
        val stickyCard = root.findViewById<View>(R.id.dialog_bottom_activate_ebill_sticky_card) as MaterialCardView
        val stickyClose = root.findViewById<View>(R.id.dialog_bottom_activate_ebill_sticky_close)
        val stickyBtn = root.findViewById<View>(R.id.dialog_bottom_activate_ebill_sticky_btn)

        // Only the top corners keep the card's radius and the bottom corners are square. For
        // example, a radius of 16f gives 16f at top-left and top-right and 0 at both bottom
        // corners.
        val shapeAppearance = ShapeAppearanceModel.builder()
                .setTopLeftCorner(CornerFamily.ROUNDED, stickyCard.radius)
                .setTopRightCorner(CornerFamily.ROUNDED, stickyCard.radius)
                .setBottomLeftCorner(CornerFamily.ROUNDED, 0f)
                .setBottomRightCorner(CornerFamily.ROUNDED, 0f)
                .build()

        stickyCard.shapeAppearanceModel = shapeAppearance

        stickyClose.setOnClickListener {
            mStickyAreaContainer.visibility = View.GONE
        }

        // The sticky area is hidden before the click is tracked and the invoice-update fragment is
        // shown.
        stickyBtn.setOnClickListener {
            mStickyAreaContainer.visibility = View.GONE
            analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(ScreenEvent.EVENT_CLICK_ACTIVATE_EBILL_AT_EBILL_POPUP_AT_BILLING_HOME))
            showFragment(BillingSettingsInvoiceUpdateFragment())
        }

        analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_EBILL_POPUP_AT_BILLING_HOME))
    }

    /**
     * Checks three groups of statuses in order and stops at the first that navigates. A
     * payment-type status navigates only when its value is above 0; otherwise no later group can
     * match, so it ends in the debug log. For example, PAYMENT_PASTDUE with value 120 opens
     * payments home with PAYMENT_AMOUNT 120, while PAYMENT with value 0 only logs. A null item has
     * a null status and also only logs.
     */
    private fun handleBillingStatus(billingStatusItem: BillingStatusItem?) {
        val status = billingStatusItem?.status
        val title = billingStatusItem?.title
        if (
                status == PaymentMessageType.PAYMENT_WARNING ||
                status == PaymentMessageType.PAYMENT_DETAILS ||
                status == PaymentMessageType.PAYMENT_PASTDUE ||
                status == PaymentMessageType.PAYMENT ||
                status == PaymentMessageType._UNKNOWN) {
            // A null value is treated as 0, so it never leads to the payment screen.
            val value = billingStatusItem?.value ?: 0
            if (billingStatusItem != null && value > 0) {
                analyticsTracker.trackClick(
                        analyticsTracker.createClickContextWithData(ScreenEvent.EVENT_CLICK_PAY_VALUE_AT_BILLING_HOME,
                                mapOf(
                                        TrackingKey.CONTEXT_TITLE to (title?.toString() ?: ""),
                                        TrackingKey.CONTEXT_TITLE_TEXTKEY to (title?.key ?: ""),
                                        TrackingKey.CONTEXT_IS_WARNING to (status == PaymentMessageType.PAYMENT_WARNING).toString())
                        ),
                        this
                )
                val bundle = Bundle().also {
                   it.putInt("PAYMENT_TYPE", PaymentType2.PAY.value)
                    // This line is reached only after value was read as non-null and above 0 just
                    // before.
                    it.putInt("PAYMENT_AMOUNT", billingStatusItem.value!!)
                }

                Link.fromLinkDescriptor(LinkDestination.PAYMENTS_HOME).navigateFragmentWithBundle(this, bundle)
                return
            }
        }

        if (
                status == PaymentMessageType.PAYMENT_AGREEMENT_CLOSED ||
                status == PaymentMessageType.PAYMENT_AGREEMENT_OPEN ||
                status == PaymentMessageType.PAYMENT_AGREEMENT_PASTDUE ||
                status == PaymentMessageType.PAYMENT_AGREEMENT_BROKEN
        ) {
            // Here status equals one of the four agreement constants, so status.toString() is
            // never the string "null".
            analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(ScreenEvent.EVENT_CLICK_PAYMENT_AGREEMENT_AT_BILLING_HOME,
                    mapOf(
                            TrackingKey.CONTEXT_TITLE to (title?.toString() ?: ""),
                            TrackingKey.CONTEXT_TITLE_TEXTKEY to (title?.key ?: ""),
                            TrackingKey.CONTEXT_PAYMENT_AGREEMENT_STATUS to status.toString())
            ), this)

            Link.fromLinkDescriptor(LinkDestination.BILL_PAYMENT_AGREEMENT).navigateFragment(this)
            return
        }

        if (
                status == PaymentMessageType.AUTOMATIC_PAYMENTS_INACTIVE ||
                status == PaymentMessageType.AUTOMATIC_PAYMENTS_ACTIVE_CREDIT_CARD ||
                status == PaymentMessageType.AUTOMATIC_PAYMENTS_ACTIVE_DIRECT_DEBIT
        ) {
            // The automatic-payment status is recorded as its own tracking key next to the title
            // and title key.
            analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(ScreenEvent.EVENT_CLICK_AUTOMATIC_PAYMENTS_AT_BILLING_HOME,
                    mapOf(
                            TrackingKey.CONTEXT_TITLE to (title?.toString() ?: ""),
                            TrackingKey.CONTEXT_TITLE_TEXTKEY to (title?.key ?: ""),
                            TrackingKey.CONTEXT_AUTOMATIC_PAYMENTS_STATUS to status.toString())
            ), this)

            //open Automatic Payments home
            Link.fromLinkDescriptor(LinkDestination.DIRECT_DEBIT_HOME).navigateFragment(this)
            return
        }

        // else
        AppLogger.logDebug(AppLogger.LogCategory.UI, "Can't launch action of billingStatusItem[$billingStatusItem]")
    }

    /**
     * Skips navigation for unknown types, external-entity payments, instalment payments and any
     * movement that is not billed; each of these only logs an error. Otherwise it tracks the click
     * with the type, and the status when known, then opens one of two detail links.
     */
    private fun openMovementDetails(billingMovement: BillingMovement2) {
        // OBS: for inconsistent data we won't navigate.

        if (BillDocumentType._UNKNOWN == billingMovement.type ||
                BillDocumentType.EXTERNALENTITIESPAYMENT == billingMovement.type ||
                BillDocumentType.PAYMENTBYINSTALMENTS == billingMovement.type ||
                !billingMovement.billed) {
            AppLogger.logError(AppLogger.LogCategory.MCARE, "Will not open movement details. Either inconsistent type or is not billed.")
            return
        }

        val trackingData = mutableMapOf<TrackingKey, String>()
        trackingData[TrackingKey.CONTEXT_BILLING_MOVEMENT_TYPE] = billingMovement.type.toString()
        // A null status is folded into _UNKNOWN, and the status key is added to the tracking data
        // only for a known status. For example, a null status sends just the movement type.
        val status = billingMovement.status ?: PaymentStatus._UNKNOWN
        if (status != PaymentStatus._UNKNOWN) {
            // This line is reached only when status was non-null, because a null status would have
            // become _UNKNOWN above.
            trackingData[TrackingKey.CONTEXT_BILLING_MOVEMENT_STATUS] = billingMovement.status!!.toString()
        }
        analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(ScreenEvent.EVENT_CLICK_BILLING_MOVEMENT_AT_BILLING_HOME, trackingData), this)


        // A BILL movement passes only its id to the bill-detail link, while every other type
        // passes the whole parcelable movement to the generic detail link.
        if (BillDocumentType.BILL == billingMovement.type) {
            val bundle = Bundle().also {
                it.putString("EXTRA_BILL_ID", billingMovement.id)
            }
            Link.fromLinkType(LinkType.BILL_LAST_MOVEMENTS_BILL_DETAIL).navigateFragmentWithBundle(this, bundle)
        } else {
            val bundle = Bundle().also {
                it.putParcelable("BILLING_MOVEMENT", billingMovement)
            }
            Link.fromLinkType(LinkType.BILL_LAST_MOVEMENTS_DETAIL).navigateFragmentWithBundle(this, bundle)
        }
    }
}
