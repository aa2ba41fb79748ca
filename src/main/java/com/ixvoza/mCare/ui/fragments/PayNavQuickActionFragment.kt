/*
 * Shows the payment amount and a horizontal list of payment methods, then starts the flow for the
 * chosen method when the user continues. The continue click tracks the choice and dispatches on
 * the method type to one of five flows: navigation to MB Way, an MB reference request, a card or
 * Google Pay payment through Adyen, or an MB phone eligibility check. Three fragment-scoped view
 * models report back through LiveData. Their loading streams show the loading state, and their
 * result streams call goBack and then navigate on, copying this fragment's arguments. Adyen
 * Drop-in is launched through a lazily created helper, and onActivityResult hands the activity
 * result back to that same helper, which runs the callback registered in startAdyenPayment.
 */
package com.ixvoza.mCare.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.adyen.checkout.dropin.DropIn
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.VisibilityEntry
import com.ixvoza.mCare.model.types.PaymentMethodType
import com.ixvoza.mCare.model.types.PaymentType
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.custom.PaymentMethodAdapter
import com.ixvoza.mCare.ui.custom.SpacingItemDecoration
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestAdapter
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestFragmentAdapter
import com.ixvoza.mCare.ui.models.AdyenPaymentViewModel
import com.ixvoza.mCare.ui.models.MbPhoneViewModel
import com.ixvoza.mCare.ui.models.ReferenceViewModel
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger

class PayNavQuickActionFragment : NavQuickActionFragment() {

    /**
     * Its adapter is always the PaymentMethodAdapter set in onCreateView, which
     * getSelectedPaymentMethod relies on when it casts.
     */
    private lateinit var mMethodsRV: RecyclerView
    /**
     * Shown when continue is pressed with no method selected, and hidden again once an item is
     * picked.
     */
    private lateinit var mMethodsErrorLabel: MCareTextView
    private lateinit var mbReferenceViewModel: ReferenceViewModel

    private lateinit var mbPhoneViewModel: MbPhoneViewModel

    /**
     * Read once in onCreateView from the "PAYMENT_AMOUNT" argument, with 0 when absent. It is
     * passed to every payment flow and every tracking map.
     */
    private var paymentAmount = 0

    private lateinit var adyenViewModel: AdyenPaymentViewModel

    /**
     * Lazy, so the adapter is built on first use and then reused: launching Drop-in and handling
     * its result go through the same instance.
     */
    private val helperLazy = lazy { ExternalActivityRequestFragmentAdapter(this) }

    /**
     * Besides returning the selection, this updates the validation label: it becomes visible for a
     * null selection and is hidden otherwise.
     */
    private fun getSelectedPaymentMethod(): VisibilityEntry? {
        val adapter = mMethodsRV.adapter as PaymentMethodAdapter
        val selectedPaymentMethod = adapter.getSelectedItem()
        mMethodsErrorLabel.visibility = if (selectedPaymentMethod == null) View.VISIBLE else View.GONE
        return selectedPaymentMethod
    }

    private fun navigateToMbWay() {
        // Copying every current argument forwards PAYMENT_AMOUNT and anything else the caller
        // supplied to the MB Way screen.
        navController.navigate(R.id.action_payLanding_to_payMBWay, Bundle().apply {
            arguments?.let { putAll(it) }
            putBoolean("nav_quick_action_back_enabled", true)
        })
    }

    private fun startCreditCardPayment() {
        // Only asks the view model. The actual Drop-in launch happens later, when its start
        // LiveData fires startAdyenPayment.
        adyenViewModel.startPaymentFlow(requireActivity(), paymentAmount)
    }

    private fun startGooglePayPayment() {
        adyenViewModel.startGooglePayFlow(requireActivity(), paymentAmount)
    }
    
    private fun startMbReferencePayment() {
        // The outcome arrives through referenceResult (success) or resultData (operation result),
        // both observed in onViewCreated.
        mbReferenceViewModel.requestReference(paymentAmount)
    }

    private fun startMbPhonePayment() {
        // Eligibility and failure details come back through the eligibility and details observers.
        mbPhoneViewModel.checkEligibility(paymentAmount)
    }

    private val helper: ExternalActivityRequestAdapter
        get() = helperLazy.value

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets the helper route the result to the callback given to startAdyenDropInFragment.
        helper.handleActivityResult(requestCode, resultCode, data, requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.mva10_nav_quick_action_pay_fragment, container, false)
        // Both paths yield 0 when there are no arguments or no such key, because getInt returns 0
        // for a missing key.
        paymentAmount = if (arguments != null) arguments?.getInt("PAYMENT_AMOUNT") ?: 0 else 0

        view.findViewById<MCareTextView>(R.id.pay_amount).text = StringUtils.formatAmount(paymentAmount, true)

        mMethodsErrorLabel = view.findViewById(R.id.pay_methods_validation_label)
        mMethodsRV = view.findViewById(R.id.pay_methods_rv)
        val layoutManager = LinearLayoutManager(inflater.context, LinearLayoutManager.HORIZONTAL, false)
        mMethodsRV.layoutManager = layoutManager

        val outerSpacing = inflater.context.resources.getDimensionPixelSize(R.dimen.payment_methods_recycler_view_outer_item_margin)
        val innerSpacing = inflater.context.resources.getDimensionPixelSize(R.dimen.payment_methods_recycler_view_inner_item_margin)
        val itemDecoration = SpacingItemDecoration(outerSpacing, innerSpacing)
        mMethodsRV.addItemDecoration(itemDecoration)
        // The list comes from the session's payment methods. Picking an item clears the validation
        // message at once, without waiting for the next continue press.
        mMethodsRV.adapter = PaymentMethodAdapter(inflater.context, Session.getInstance().paymentMethods.payments, object : PaymentMethodAdapter.OnPaymentMethodClickListener {
            override fun onItemSelected(item: VisibilityEntry) {
                mMethodsErrorLabel.visibility = View.GONE
            }
        })

        // With no selection, the only effect is the visible validation label; nothing is tracked
        // or started.
        view.findViewById<MCareButton>(R.id.pay_continue_btn).setOnClickListener {
            val selectedPaymentMethod = getSelectedPaymentMethod()
            if (selectedPaymentMethod != null) {

                // The click is tracked before dispatch, with the amount and the method type as
                // strings.
                val udlTrackingData = getUdlService().createClickContextWithData(ScreenEvent.EVENT_CLICK_CONTINUE_AT_PAY_START, mapOf(TrackingKey.AMOUNT to paymentAmount.toString(), TrackingKey.METHOD to selectedPaymentMethod.type.toString()))
                getUdlService().trackClickOnly(udlTrackingData)

                // Any type outside these five is tracked but then does nothing.
                when (selectedPaymentMethod.type) {
                    PaymentMethodType.MB_WAY -> navigateToMbWay()
                    PaymentMethodType.MB_REF -> startMbReferencePayment()
                    PaymentMethodType.CREDIT_CARD -> startCreditCardPayment()
                    PaymentMethodType.MB_PHONE -> startMbPhonePayment()
                    PaymentMethodType.GOOGLE_PAY_FIX -> startGooglePayPayment()
                    else -> {}
                }
            }
        }

        val udlTrackingData = getUdlService().createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_PAY_START)
        // Sent on every view creation, so a recreated view logs another page view.
        getUdlService().trackScreen(udlTrackingData, this)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Alias for the fragment, used inside the observer lambdas below.
        val that = this

        // The view models are scoped to the fragment and survive view recreation. Observers are
        // bound to viewLifecycleOwner, so they detach with each view and are added again here.
        adyenViewModel = ViewModelProviders.of(this)[AdyenPaymentViewModel::class.java].also {
            it.events.observe(viewLifecycleOwner, Observer { onAdyenUpdate() })
            it.result.observe(viewLifecycleOwner, Observer { result ->
                that.navigateToAdyenResult(result)
            })
            it.start.observe(viewLifecycleOwner, Observer { payload ->
                that.startAdyenPayment(payload)
            })
        }

        mbReferenceViewModel = ViewModelProviders.of(this).get(ReferenceViewModel::class.java).also {
            it.refreshTriggerData.observe(viewLifecycleOwner, Observer { onMbReferenceUpdate() })
            it.resultData.observe(viewLifecycleOwner, Observer { result -> that.navigateToMbReferenceResult(result) })
            it.referenceResult.observe(viewLifecycleOwner, Observer { result ->
                that.navigateToMbReference(result)
            })
        }

        mbPhoneViewModel = ViewModelProviders.of(this).get(MbPhoneViewModel::class.java).also {
            it.loading.observe(viewLifecycleOwner, Observer { onMbPhoneUpdate() })
            it.details.observe(viewLifecycleOwner, Observer { screenContent -> that.navigateToMbPhoneResult(screenContent) })
            it.eligibility.observe(viewLifecycleOwner, Observer { next -> that.navigateToMbPhoneNext(next) })
        }
    }

    /**
     * Every loading signal from the Adyen view model only hides the keyboard and shows the loading
     * state.
     */
    private fun onAdyenUpdate() {
        hideKeyboardAndShowLoading()
    }

    private fun navigateToAdyenResult(result: AdyenPaymentViewModel.DropInResultPayload?) {
        // goBack runs before the null checks, so it happens even when no result is delivered.
        // Navigation needs both the payload and its operationResult to be non-null.
        goBack()
        result?.let { payload ->
            payload.operationResult?.let { resultScreenContent ->
                val tracking = if (payload.adyenPayload.paymentType == PaymentType.GOOGLE_PAY) {
                    // Google Pay payments get Google Pay tracking events; every other Adyen
                    // payment type gets the credit card events.
                    OperationResultNavQuickActionFragment.UdlContextFactory.createContext(
                        ScreenEvent.PAGE_VIEW_PAY_GOOGLEPAY_OPERATIONRESULT_SUCCESS,
                        ScreenEvent.PAGE_VIEW_PAY_GOOGLEPAY_OPERATIONRESULT_ERROR,
                        resultScreenContent, mapOf(TrackingKey.AMOUNT to paymentAmount.toString()))
                } else {
                    OperationResultNavQuickActionFragment.UdlContextFactory.createContext(
                        ScreenEvent.PAGE_VIEW_PAY_CREDIT_CARD_OPERATIONRESULT_SUCCESS,
                        ScreenEvent.PAGE_VIEW_PAY_CREDIT_CARD_OPERATIONRESULT_ERROR,
                        resultScreenContent, mapOf(TrackingKey.AMOUNT to paymentAmount.toString()))
                }

                navController.navigate(R.id.action_to_OperationResultNavQuickActionFragment, Bundle().apply {
                    arguments?.let { putAll(it) }

                    putParcelable("OPERATION_RESULT", resultScreenContent)
                    // The result screen receives the tracking context so it can report a success
                    // or error page view for this payment type.
                    putParcelable("ARG_UDL_OPERATION_RESULT", tracking)

                    putBoolean("nav_quick_action_back_enabled", true)
                })
            }
        }
    }

    private fun startAdyenPayment(adyenCheckoutPayload: AdyenPaymentViewModel.StartDropInPayload?) {
        // As in the other observers, goBack runs first, and a null payload stops the work there.
        goBack()
        adyenCheckoutPayload?.let {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Will call startPayment at Adyen Drop-in")
            // The Adyen payload is stored as session UI state while Drop-in is open, and the
            // result callback clears it back to null.
            Session.getInstance().setUiState(adyenCheckoutPayload.adyenPayload)
            helper.startAdyenDropInFragment(
                    this, adyenCheckoutPayload.paymentMethodsResponse,
                    adyenCheckoutPayload.configuration,
                    { requestCode, resultCode, data ->
                        Session.getInstance().setUiState(null)
                        // A null result from Drop-in is logged nowhere and forwarded nowhere, so
                        // the view model is not told.
                        val paymentResult = DropIn.handleActivityResult(requestCode, resultCode, data)
                        paymentResult?.let {
                            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "onAdyenPaymentResult $resultCode $data $it")
                            // The original adyenPayload goes with the result so the view model can
                            // link it to the payment that was started.
                            adyenViewModel.handleDropInResult(it, adyenCheckoutPayload.adyenPayload)
                        }
                    })
        }
    }

    private fun onMbReferenceUpdate() {
        hideKeyboardAndShowLoading()
    }

    private fun navigateToMbReference(result: ReferenceViewModel.MBReferencePayload?) {
        // goBack runs once unconditionally and once more when a payload is present.
        goBack()
        result?.let { result ->
            goBack()
            navController.navigate(R.id.action_payLanding_to_payMBReference, Bundle().apply {
                arguments?.let { putAll(it) }

                // Written after putAll, so the amount from the reference result replaces the
                // copied PAYMENT_AMOUNT argument.
                putInt("PAYMENT_AMOUNT", result.amount)

                putBoolean("nav_quick_action_back_enabled", true)
                // The entity and reference are what the MB reference screen receives to show to
                // the user.
                putString("ARG_ENTITY", result.entity)
                putString("ARG_REFERENCE", result.reference)
            })
        }
    }

    /**
     * This path only reports an error tracking event, so the result screen is opened here for
     * failures of the reference request.
     */
    private fun navigateToMbReferenceResult(result: ScreenContent?) {
        goBack()
        result?.let {
            navController.navigate(R.id.action_to_OperationResultNavQuickActionFragment, Bundle().apply {
                arguments?.let { putAll(it) }

                putParcelable("OPERATION_RESULT", result)
                // buildContext takes a single event, unlike createContext in the Adyen path, which
                // takes a success and an error event.
                putParcelable("ARG_UDL_OPERATION_RESULT", OperationResultNavQuickActionFragment.UdlContextFactory.buildContext(ScreenEvent.PAGE_VIEW_PAY_MBREFERENCE_OPERATIONRESULT_ERROR, result, mapOf(TrackingKey.AMOUNT to paymentAmount.toString())))

                putBoolean("nav_quick_action_back_enabled", true)
            })
        }
    }


    /**
     * Every loading signal from the MB phone view model only hides the keyboard and shows the
     * loading state.
     */
    private fun onMbPhoneUpdate() {
        hideKeyboardAndShowLoading()
    }

    private fun navigateToMbPhoneNext(eligibilityPayload: MbPhoneViewModel.EligibilityPayload?) {
        // goBack runs before the null check. A null eligibility payload leaves the user on this
        // screen after goBack.
        goBack()
        eligibilityPayload?.let {
            val destination: Int

            // Eligibility decides the next step: the PIN screen when the number is eligible,
            // otherwise the sponsor number screen.
            destination = if (it.eligible) {
                R.id.action_payLanding_to_payMBPhonePIN
            } else {
                R.id.action_payLanding_to_payMBPhoneSponsorNumber
            }

            navController.navigate(destination, Bundle().apply {
                // Arguments are forwarded unchanged, so PAYMENT_AMOUNT reaches whichever MB phone
                // screen is chosen.
                arguments?.let { putAll(it) }
                putBoolean("nav_quick_action_back_enabled", true)
            })
        }
    }

    /**
     * Receives the details stream from the MB phone view model and shows it on the operation
     * result screen.
     */
    private fun navigateToMbPhoneResult(result: ScreenContent?) {
        goBack()
        result?.let {
            navController.navigate(R.id.action_to_OperationResultNavQuickActionFragment, Bundle().apply {
                arguments?.let { putAll(it) }

                putParcelable("OPERATION_RESULT", result)
                // Tagged with the MB phone eligibility error event and the amount, for the result
                // screen's tracking.
                putParcelable("ARG_UDL_OPERATION_RESULT", OperationResultNavQuickActionFragment.UdlContextFactory.buildContext(ScreenEvent.PAGE_VIEW_PAY_MBPHONE_ELIGIBILITY_OPERATIONRESULT_ERROR, result, mapOf(TrackingKey.AMOUNT to paymentAmount.toString())))

                putBoolean("nav_quick_action_back_enabled", true)
            })
        }
    }
}
