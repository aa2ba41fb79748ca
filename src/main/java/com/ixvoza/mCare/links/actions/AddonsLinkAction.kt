/*
 * Opens the add-ons quick-action navigation. If the extras already hold a non-empty
 * "EXTRA_ADDONS_LIST", they are passed straight through. Otherwise a forced-refresh
 * CountersRequest is sent, and the result callback places the returned add-ons into the bundle
 * before opening the same navigation. The error path opens it with an empty bundle.
 */
package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.os.Parcelable
import android.widget.ViewFlipper
import com.ixvoza.mCare.R
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.requests.CountersRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.responses.BoltOnCounterResponse
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.delegate.ClickDelegate
import com.ixvoza.mCare.ui.helpers.NavQuickActionHelper

class AddonsLinkAction : FragmentOverlayLinkAction() {

    override fun performActivityAction(link: Link, activity: ActivityBase, container: ViewFlipper?, extras: Bundle?) {
        val addons = extras?.getParcelableArrayList<Parcelable>("EXTRA_ADDONS_LIST")
        // A null bundle and an empty list are treated alike here, and both fetch fresh counters.
        if (addons.isNullOrEmpty()) {
            // onPrimaryClick is called before the request and onSecondaryClick in each callback,
            // so a ClickDelegate gets both calls on either outcome.
            if (activity is ClickDelegate) {
                activity.onPrimaryClick()
            }
            // The block sets forceRefresh on the new request before it is submitted.
            requestTask(CountersRequest(this)) { setforceRefresh(true) }
                .setErrorListener(AddonsRefreshCallback(activity, this))
                .setResultListenerWithRetention(AddonsLoadCallback(activity, this, extras), true)
        } else {
            showAddonsNavigation(activity, extras)
        }
    }

    private fun showAddonsNavigation(activity: ActivityBase, extras: Bundle?) =
            NavQuickActionHelper.showNavQuickAction(
                    activity = activity,
                    titleKey = "texts.mva10.addons.bolton.title",
                    graphId = R.navigation.mva10_addons_bolton_nav_quick_action_graph,
                    args = extras
            )


    private class AddonsLoadCallback(
            private val activity: ActivityBase,
            private val link: AddonsLinkAction,
            private val extras: Bundle?
    ) : ServiceCallTask.ServiceCallListener<BoltOnCounterResponse> {
        override fun onServiceCallResult(task: ServiceCallTask<BoltOnCounterResponse>, result: BoltOnCounterResponse) {
            val response = result as BoltOnCounterResponse
            if (activity is ClickDelegate) {
                activity.onSecondaryClick()
            }
            // When the caller passed extras, the list is written into that same bundle. If the
            // response has no counter add-ons, the bundle is passed on without the key.
            val addons = extras ?: Bundle()
            val addonsList = response.getBoltOnCounter()?.getCounterAddons()
            if (addonsList != null) {
                addons.putParcelableArrayList("EXTRA_ADDONS_LIST", ArrayList(addonsList))
            }
            link.showAddonsNavigation(activity, addons)
        }
    }

    private class AddonsRefreshCallback(
            private val activity: ActivityBase,
            private val link: AddonsLinkAction
    ) : ServiceCallTask.ServiceCallListener<BoltOnCounterResponse> {
        override fun onServiceCallResult(task: ServiceCallTask<BoltOnCounterResponse>, result: BoltOnCounterResponse) {
            val response = result as BoltOnCounterResponse
            if (activity is ClickDelegate) {
                activity.onSecondaryClick()
            }
            // Bundle.EMPTY means the navigation starts with no arguments.
            link.showAddonsNavigation(activity, Bundle.EMPTY)
        }
    }
}
