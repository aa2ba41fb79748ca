/*
 * Launches the SOS_ASK_BALANCE React screen with no extras. The link and the incoming bundle are
 * unused, and links that start in a fragment go through the activity path.
 */
package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.links.BaseLinkHandler
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.react.ReactActivity
import com.ixvoza.mCare.react.ReactScreen
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.BaseFragment

class SosAskBalanceLinkAction : BaseLinkHandler() {

    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        // The extras argument is null, so nothing from the link or the bundle reaches the screen.
        ReactActivity.launchActivity(activity, ReactScreen.SOS_ASK_BALANCE, true, null)
    }

    override fun performFragmentAction(link: Link, fragment: BaseFragment, bundle: Bundle?) {
        // The fragment must be attached to an ActivityBase, otherwise this cast throws.
        performActivityAction(link, fragment.activity as ActivityBase, null, bundle)
    }

}
