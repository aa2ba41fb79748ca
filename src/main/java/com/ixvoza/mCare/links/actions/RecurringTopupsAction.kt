/*
 * Handles the recurring top-ups link as a quick-action overlay. It calls onPrimaryClick on a
 * ClickDelegate activity, sends a RecurringTopupGetRequest, and then opens one of two navigation
 * graphs, both titled with the same text key. The error callback fills the bundle with the
 * response's operation result and an analytics context for the ineligible-user page view, then
 * opens the operation result graph. The result callback puts the returned top-ups list in the
 * bundle and opens the list graph. Both callbacks call onSecondaryClick first, to match the
 * primary call made before the request.
 */
package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.executors.bindings.ServiceCallTask.ServiceCallListener
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.requests.RecurringTopupGetRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.responses.TopupsResponse
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.delegate.ClickDelegate
import com.ixvoza.mCare.ui.fragments.OperationResultNavQuickActionFragment
import com.ixvoza.mCare.ui.helpers.NavQuickActionHelper

class RecurringTopupsAction : FragmentOverlayLinkAction() {
    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        if (activity is ClickDelegate) {
            activity.onPrimaryClick()
        }
        // Errors show the operation result screen, successes show the list of recurring top-ups
        val serviceCall = RecurringTopupGetRequest(this).requestTask { }.setErrorListener(OperationResultCallback<TopupsResponse?>(activity, bundle))
        // Unlike the error listener, the result listener is registered through the retention
        // variant, with true passed.
        serviceCall.setResultListenerWithRetention(RecurringTopupsListCallback<TopupsResponse?>(activity, bundle), true)
    }

    /**
     * Used as the error listener, so it reads operationResult from the error response and stores
     * it under two keys.
     */
    private class OperationResultCallback<R : BaseResponse?>(private val activity: ActivityBase, private val bundle: Bundle?) : ServiceCallListener<TopupsResponse> {
        override fun onServiceCallResult(task: ServiceCallTask<TopupsResponse>, result: TopupsResponse) {
            val response = result as TopupsResponse
            if (activity is ClickDelegate) {
                activity.onSecondaryClick()
            }
            // Reuses the passed bundle in place, or starts a new one when none was given.
            val bundle = bundle ?: Bundle()
            bundle.putParcelable("OPERATION_RESULT", response.operationResult)
            // The UDL context pairs the ineligible-user page-view event with the same operation
            // result and is stored separately under ARG_UDL_OPERATION_RESULT.
            val udl = OperationResultNavQuickActionFragment.UdlContextFactory.buildContext(
                    AnalyticsTracker2.ScreenEvent.PAGE_VIEW_INELIGIBLE_USER_FOR_LISTING_RECURRING_TOPUPS,
                    response.operationResult)
            bundle.putParcelable("ARG_UDL_OPERATION_RESULT", udl)
            NavQuickActionHelper.showNavQuickAction(activity, "texts.mva10.payments.recurring.topup.list.title",
                    com.ixvoza.mCare.R.navigation.mva10_operation_result_nav_quick_action_graph, bundle)
        }

    }

    /**
     * Used as the success listener; it hands the returned top-ups to the list graph.
     */
    private class RecurringTopupsListCallback<R : BaseResponse?>(private val activity: ActivityBase, private val bundle: Bundle?) : ServiceCallListener<TopupsResponse> {
        override fun onServiceCallResult(task: ServiceCallTask<TopupsResponse>, result: TopupsResponse) {
            val response = result as TopupsResponse
            if (activity is ClickDelegate) {
                activity.onSecondaryClick()
            }
            val bundle = bundle ?: Bundle()
            // response.topups goes under RECURRING_TOPUPS_LIST as a parcelable array list for the
            // list graph to read.
            bundle.putParcelableArrayList("RECURRING_TOPUPS_LIST", response.topups)
            NavQuickActionHelper.showNavQuickAction(activity, "texts.mva10.payments.recurring.topup.list.title",
                    com.ixvoza.mCare.R.navigation.mva10_recurring_topups_list_nav_quick_action_graph, bundle)
        }

    }
}
