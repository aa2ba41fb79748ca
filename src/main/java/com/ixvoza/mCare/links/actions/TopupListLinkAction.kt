/*
 * Loads the automatic top-ups through a service call and opens them in a MenuActivity that hosts
 * AutomaticTopupListFragment. performActivityAction starts the progress and sends the request. The
 * result callback and the error callback each end that progress themselves, then either navigate
 * with the list or show an operation-result overlay. Unlike the history action, the bundle that
 * came with the link is carried through to the opened screen.
 */
package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.extensions.showOperationResultOverlay
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.MenuEntry
import com.ixvoza.mCare.model.requests.AutomaticTopupRequest
import com.ixvoza.mCare.model.responses.AutomaticTopupsResponse
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.ui.MenuActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.delegate.ClickDelegate
import com.ixvoza.mCare.ui.fragments.AutomaticTopupListFragment
import com.ixvoza.mCare.utils.debug.AppLogger
import org.koin.java.KoinJavaComponent.get

class TopupListLinkAction : OffersLinkAction<AutomaticTopupListFragment>(AutomaticTopupListFragment::class.java) {

    /**
     * Taken from Koin for each instance; TopupListErrorCallback reads it through its action
     * reference.
     */
    private val analytics4: AnalyticsTracker2 = get(AnalyticsTracker2::class.java)

    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        // Logged under the LINKS category when the action starts.
        AppLogger.logDebug(AppLogger.LogCategory.LINKS, "Opening MenuFragmentLinkAction action...")
        (activity as? ClickDelegate)?.onPrimaryClick()

        // Only the result listener is set with retention; the error listener uses the plain
        // setter.
        requestTask(AutomaticTopupRequest(this), TopupListRequestInitializer)
                .setResultListenerWithRetention(TopupListResultCallback(
                        activity,
                        link,
                        bundle), true)
                .setErrorListener(TopupListErrorCallback(
                        activity,
                        this))

    }

    /**
     * Leaves the request as it was built.
     */
    object TopupListRequestInitializer : Function1<AutomaticTopupRequest, Unit> {
        override fun invoke(requestTask: AutomaticTopupRequest) {
        }
    }

    class TopupListResultCallback(
            private val activity: ActivityBase,
            private val link: Link,
            private val bundle: Bundle?) : ServiceCallTask.ServiceCallListener<AutomaticTopupsResponse> {

        override fun onServiceCallResult(task: ServiceCallTask<AutomaticTopupsResponse>, result: AutomaticTopupsResponse) {
            val response = result as AutomaticTopupsResponse
            (activity as? ClickDelegate)?.onSecondaryClick()
            val destination: MenuEntry = link.action
            // A bundle that was passed in is reused and written into, so the caller's bundle gains
            // the list; when it is null, a fresh bundle is used.
            val data = bundle ?: Bundle()
            data.putParcelableArrayList(
                    "ARG_AUTOMATIC_TOPUP_LIST", response.automaticTopups)

            MenuActivity.start(activity, destination, AutomaticTopupListFragment::class.java, data)
        }

    }

    class TopupListErrorCallback(
            private val activity: ActivityBase,
            private val action: TopupListLinkAction) : ServiceCallTask.ServiceCallListener<AutomaticTopupsResponse> {

        override fun onServiceCallResult(task: ServiceCallTask<AutomaticTopupsResponse>, result: AutomaticTopupsResponse) {
            val response = result as AutomaticTopupsResponse
            (activity as? ClickDelegate)?.onSecondaryClick()
            // Shows an overlay with the response's operationResult and a screen context built from
            // the top-up list error page-view event.
            showOperationResultOverlay(activity, null, response.operationResult, action.analytics4.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_AUTOMATIC_TOPUP_LIST_OPERATIONRESULT_ERROR))
        }
    }
}
