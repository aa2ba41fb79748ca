/*
 * Launches the SUBSCRIPTIONS React screen from either an activity or a fragment, and passes no
 * link data along.
 */
package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.links.BaseLinkHandler
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.react.ReactActivity
import com.ixvoza.mCare.react.ReactScreen
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.base.ActivityBase

class SubscriptionsLinkAction : BaseLinkHandler() {

    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        // An empty bundle is always sent, so any bundle given to this action is ignored.
        ReactActivity.launchActivity(activity, ReactScreen.SUBSCRIPTIONS, true, Bundle())
    }

    override fun performFragmentAction(link: Link, fragment: BaseFragment, bundle: Bundle?) {
        // The fragment must be attached to an ActivityBase for this cast to succeed.
        performActivityAction(link, fragment.activity as ActivityBase, null, bundle)
    }
}
