/*
 * Runs the campaigns link. It signals a primary click to a ClickDelegate host, starts the campaign
 * requests through NotificationRepository and watches the all-finished signal. When that signal
 * yields a value, it signals a secondary click, reads the notifications and either opens the
 * promotion home link or selects the first notification. Fragment calls reuse the activity path.
 */
package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import androidx.lifecycle.Observer
import com.ixvoza.mCare.extensions.observeOnce
import com.ixvoza.mCare.links.BaseLinkHandler
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.model.NotificationProduct
import com.ixvoza.mCare.model.NotificationRepository
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.delegate.ClickDelegate
import com.ixvoza.mCare.ui.models.DashboardNotificationsViewModel
import com.ixvoza.mCare.utils.arch.ConsumableValue
import org.koin.android.compat.ViewModelCompat
import org.koin.java.KoinJavaComponent

class CampaignsLinkAction : BaseLinkHandler() {
    private val campaigns: NotificationRepository = KoinJavaComponent.get(NotificationRepository::class.java)

    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        if (activity is ClickDelegate) activity.onPrimaryClick()
        campaigns.startAndTrackCampaignsRequests(this)
        // The observer is tied to the activity's lifecycle and stays registered, so
        // onAllRequestsFinished acts on an emission only when consume() yields a value.
        campaigns.getIsAllRequestsFinished.observe(activity, Observer { onAllRequestsFinished(activity, it) })
    }

    override fun performFragmentAction(link: Link, fragment: BaseFragment, bundle: Bundle?) {
        // The fragment must be attached to an ActivityBase host, because the cast is unchecked; no
        // flipper is passed on.
        performActivityAction(link, fragment.activity as ActivityBase, null, bundle)
    }


    private fun onAllRequestsFinished(activity: ActivityBase, consumableValue: ConsumableValue<Boolean>) {
        // Any consumed value, true or false, ends the wait
        if (consumableValue.consume() != null) {
            if (activity is ClickDelegate) activity.onSecondaryClick()
            observeNotifications(activity)
        }
    }

    private fun observeNotifications(activity: ActivityBase) {
        campaigns.getNotifications().observeOnce(activity, Observer { notificationProductList ->
            navigateFromNotifications(activity, notificationProductList)
        })
    }

    /**
     * A null or empty list falls back to PROMOTION_HOME. Otherwise only element 0 is selected on
     * the activity-scoped view model: a list of three notifications selects the first and ignores
     * the other two.
     */
    private fun navigateFromNotifications(activity: ActivityBase, notificationProductList: List<NotificationProduct>?) {
        if (notificationProductList.isNullOrEmpty()) {
            Link.fromLinkDescriptor(LinkDestination.PROMOTION_HOME).navigate(activity)
        } else {
            ViewModelCompat.getViewModel(
                activity,
                DashboardNotificationsViewModel::class.java
            ).selectNotification(notificationProductList[0])
        }
    }
}
