/*
 * Routes a payments link to one of several navigation quick actions, depending on the payment
 * type. performActivityAction builds an argument bundle, lets query parameters override the amount
 * and payment type, then picks a navigation graph by matching PaymentType2 values. Recurring
 * top-ups first run RecurringTopupValidateRequest, and its result or error decides which graph
 * opens. The same bundle object flows through every step, so every key written earlier reaches
 * whichever quick action is shown.
 */
package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.requests.RecurringTopupValidateRequest
import com.ixvoza.mCare.model.responses.AccountDateResponse
import com.ixvoza.mCare.model.types.PaymentType2
import com.ixvoza.mCare.model.types.RecurringTopupOperationType
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.delegate.ClickDelegate
import com.ixvoza.mCare.ui.fragments.OperationResultNavQuickActionFragment
import com.ixvoza.mCare.ui.helpers.NavQuickActionHelper
import com.ixvoza.mCare.utils.ParamUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import java.util.HashMap

class PaymentsLinkAction : FragmentOverlayLinkAction() {

    override fun performActivityAction(link: Link,
                                       activity: ActivityBase,
                                       flipper: ViewFlipper?,
                                       argsBundle: Bundle?) {
        var bundle = argsBundle

        if (bundle == null) {
            bundle = Bundle()
        }

        // Top-up is the default only when the caller supplied no payment type, and a query
        // parameter can still override it below.
        if (!bundle.containsKey("PAYMENT_TYPE"))
            bundle.putInt("PAYMENT_TYPE", PaymentType2.TOPUP.value)

        // Query parameters are read from the original argsBundle, with an empty map when none are
        // present.
        val query_params = ParamUtils.getHashMapExtra(argsBundle, "ARG_QUERY_PARAMETERS", HashMap<String, String>())
        // The amount is parsed as a decimal and truncated to an Int, so "15.75" stores 15 under
        // PAYMENT_AMOUNT. A non-numeric value such as "abc" parses to null and leaves the key
        // untouched.
        val amount = query_params.get("amount")?.toDoubleOrNull()
        amount?.let { bundle.putInt("PAYMENT_AMOUNT", it.toInt()) }
        // A PAYMENT_TYPE query value wins over the bundle's. It is also parsed as a decimal, so
        // "2" and "2.0" both become 2.
        val paymentTypeFromQuery = query_params.get("PAYMENT_TYPE")?.toDoubleOrNull()
        paymentTypeFromQuery?.let { bundle.putInt("PAYMENT_TYPE", it.toInt()) }
        val paymentType = bundle.getInt("PAYMENT_TYPE")

        // Any type other than the four handled here is only logged, and nothing opens.
        when (paymentType) {
            PaymentType2.TOPUP.value ->
                NavQuickActionHelper.showNavQuickAction(
                    activity,
                    "texts.mva10.payments.topup.title",
                    R.navigation.mva10_topup_nav_quick_action_graph,
                    bundle)

            PaymentType2.PAY.value ->
                NavQuickActionHelper.showNavQuickAction(
                    activity,
                    "texts.mva10.payments.paybill.title",
                    R.navigation.mva10_pay_nav_quick_action_graph,
                    bundle)

            PaymentType2.AUTOMATIC_TOPUP.value ->
                NavQuickActionHelper.showNavQuickAction(
                    activity,
                    "texts.mva10.payments.automatic.topup.create.title",
                    R.navigation.mva10_create_automatic_topup_nav_quick_action_graph,
                    bundle)

            PaymentType2.RECURRING_TOPUP.value -> {
                // Only CREATE and UPDATE go on to validation. DELETE and any other string,
                // including a missing one, are just logged.
                val recurringTopupOperation = bundle.getString("RECURRING_TOPUP_OPERATION")
                when (recurringTopupOperation) {
                    RecurringTopupOperationType.CREATE.toString(),
                    RecurringTopupOperationType.UPDATE.toString() -> {
                        requestRecurringTopup(recurringTopupOperation, activity, bundle)
                    }
                    RecurringTopupOperationType.DELETE.toString() -> {
                        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "DELETE RecurringTopupOperationType should not be present in PaymentsLinkAction. Doing nothing.")
                    }
                    else -> {
                        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Invalid RecurringTopupOperationType string [$recurringTopupOperation]. Doing nothing.")
                    }
                }
            }

            else ->
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Invalid PaymentType value [$paymentType]. Doing nothing.")
        }
    }

    /**
     * Validates the recurring top-up with the backend before showing any screen. A ClickDelegate
     * activity gets onPrimaryClick before the request and onSecondaryClick in whichever listener
     * fires.
     */
    private fun requestRecurringTopup(recurringTopupOperation: String?, activity: ActivityBase, bundle: Bundle) {
        if (activity is ClickDelegate) (activity as ClickDelegate).onPrimaryClick()

        RecurringTopupValidateRequest(this).requestTask { }
            .setErrorListener { _, result ->
                if (activity is ClickDelegate) (activity as ClickDelegate).onSecondaryClick()

                // On error the operation result is shown in its own quick action
                bundle.apply {
                    // Stores both the raw operation result and an analytics context for the
                    // ineligible-user page view, tagged with the operation name, for the result
                    // screen.
                    putParcelable("OPERATION_RESULT", (result as AccountDateResponse).operationResult)
                    putParcelable(
                        "ARG_UDL_OPERATION_RESULT",
                        OperationResultNavQuickActionFragment.UdlContextFactory.buildContext(
                            AnalyticsTracker2.ScreenEvent.PAGE_VIEW_INELIGIBLE_USER_FOR_RECURRING_TOPUPS,
                            (result as AccountDateResponse).operationResult,
                            mapOf(AnalyticsTracker2.TrackingKey.CONTEXT_OPERATION to recurringTopupOperation)
                        )
                    )
                }
                NavQuickActionHelper.showNavQuickAction(
                    activity,
                    "texts.mva10.payments.recurring.topup.title",
                    R.navigation.mva10_operation_result_nav_quick_action_graph,
                    bundle)
            }
            .setResultListener { _, result ->
                if (activity is ClickDelegate) (activity as ClickDelegate).onSecondaryClick()

                bundle.apply {
                    // On success, the response's date and account texts are added, so the
                    // recurring top-up graph receives them along with the earlier payment keys.
                    putParcelable("RECURRING_TOPUP_DATE_TEXT", (result as AccountDateResponse).dateText)
                    putParcelable("RECURRING_TOPUP_ACCOUNT_TEXT", result.accountText)
                }
                NavQuickActionHelper.showNavQuickAction(
                    activity,
                    "texts.mva10.payments.recurring.topup.title",
                    R.navigation.mva10_recurring_topup_nav_quick_action_graph,
                    bundle)
            }
    }
}
