package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.links.BaseLinkHandler
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.react.ReactActivity
import com.ixvoza.mCare.react.ReactScreen
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.base.MCareActivity

class SubscriptionsLinkAction : BaseLinkHandler() {

    override fun open(link: Link, activity: MCareActivity, flipper: ViewFlipper?, bundle: Bundle?) {
        // The incoming bundle is not forwarded, so the screen always starts with empty extras.
        ReactActivity.launchActivity(activity, ReactScreen.SUBSCRIPTIONS, true, Bundle())
    }

    override fun performFragmentAction(link: Link, fragment: BaseFragment, bundle: Bundle?) {
        // The fragment must be attached to an MCareActivity for this cast to succeed.
        open(link, fragment.activity as MCareActivity, null, bundle)
    }
}
