/*
 * Opens the React spending limits screen in ReactActivity with targetMsisdn as its only prop,
 * copied from the incoming bundle. A null bundle or a missing key puts a null string under
 * targetMsisdn. Fragment links go through the activity path, using the fragment's host activity.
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

class SpendingLimitsLinkAction : BaseLinkHandler() {
    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        // New props, so no other keys from the incoming bundle reach the React screen.
        val props = Bundle()
        props.putString("targetMsisdn", bundle?.getString("targetMsisdn"))
        ReactActivity.launchActivity(activity, ReactScreen.SPENDING_LIMITS, true, props)
    }

    override fun performFragmentAction(link: Link, fragment: BaseFragment, bundle: Bundle?) {
        // The cast throws if the fragment has no activity or it is not an ActivityBase.
        val activity = fragment.activity as ActivityBase
        // No flipper is passed, and performActivityAction here never reads it.
        this.performActivityAction(link, activity, null, bundle)
    }
}
