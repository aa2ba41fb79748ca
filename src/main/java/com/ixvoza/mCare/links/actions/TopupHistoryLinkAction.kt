/*
 * Loads the automatic top-up history through a service call and, on success, opens it in a
 * MenuActivity that hosts AutomaticTopupHistoryFragment. performActivityAction starts the
 * progress, sends the request and attaches three callbacks. The result callback navigates, the
 * error callback shows an operation-result overlay with analytics context, and the completion
 * callback ends the progress. The error callback reaches back into this action for its analytics
 * tracker.
 */
package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.executors.TaskFuture
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.extensions.showOperationResultOverlay
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.MenuEntry
import com.ixvoza.mCare.model.requests.AutomaticTopupHistoryRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.responses.ItemListResponse
import com.ixvoza.mCare.ui.MenuActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.delegate.ClickDelegate
import com.ixvoza.mCare.ui.fragments.AutomaticTopupHistoryFragment
import org.koin.java.KoinJavaComponent.get

class TopupHistoryLinkAction : OffersLinkAction<AutomaticTopupHistoryFragment>(AutomaticTopupHistoryFragment::class.java) {

    /**
     * Taken from Koin when the action is created; the error callback reads it through its action
     * reference.
     */
    private val analytics3: AnalyticsTracker2 = get(AnalyticsTracker2::class.java)

    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        (activity as? ClickDelegate)?.onPrimaryClick()

        // Neither the result nor the error callback hides the progress started by onPrimaryClick;
        // only the completion listener does that here. Nothing else holds the callbacks, so they are
        // held strongly: a weak hold lets a garbage collection before the answer drop them.
        requestTask(AutomaticTopupHistoryRequest(this), TopupHistoryRequestInitializer)
                .setResultListenerWithRetention(TopupHistoryResultCallback(
                        activity,
                        link), true)
                .setErrorListenerWithRetention(TopupHistoryErrorCallback(
                        activity,
                        this), true)
                .addOnCompletedListenerWithRef(LoadingHideCallback(
                        activity), true)
    }

    /**
     * Leaves the request as it was built; no fields are set on it.
     */
    object TopupHistoryRequestInitializer : Function1<AutomaticTopupHistoryRequest, Unit> {
        override fun invoke(requestTask: AutomaticTopupHistoryRequest) {
        }
    }

    /**
     * Runs when the task completes and ends the progress started in performActivityAction, if the
     * activity is a ClickDelegate.
     */
    class LoadingHideCallback(private val activity: ActivityBase) : TaskFuture.OnCompletedListener<ItemListResponse> {
        override fun onTaskCompleted(task: TaskFuture<ItemListResponse>, result: ItemListResponse) {
            result as ItemListResponse
            (activity as? ClickDelegate)?.onSecondaryClick()
        }
    }

    class TopupHistoryResultCallback(
            private val activity: ActivityBase,
            private val link: Link) : ServiceCallTask.ServiceCallListener<ItemListResponse> {

        override fun onServiceCallResult(task: ServiceCallTask<ItemListResponse>, result: ItemListResponse) {
            val response = result as ItemListResponse
            // The link's action entry becomes the menu destination.
            val destination: MenuEntry = link.action
            val bundle = Bundle()
            // The list is stored under this exact key string, spaces included.
            bundle.putParcelableArrayList(
                    "Automatic Topup History List", response.items)

            // Opens a new menu screen that hosts the history fragment with the list bundle; the
            // bundle that came with the link is not passed on.
            MenuActivity.start(activity, destination, AutomaticTopupHistoryFragment::class.java, bundle)
        }
    }

    class TopupHistoryErrorCallback(
            private val activity: ActivityBase,
            private val action: TopupHistoryLinkAction) : ServiceCallTask.ServiceCallListener<ItemListResponse> {

        override fun onServiceCallResult(task: ServiceCallTask<ItemListResponse>, result: ItemListResponse) {
            val response = result as ItemListResponse
            // The overlay takes the response's operationResult and a screen context built from the
            // top-up history error page-view event.
            showOperationResultOverlay(activity, null, response.operationResult, action.analytics3.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_AUTOMATIC_TOPUP_HISTORY_OPERATIONRESULT_ERROR))
        }
    }
}
