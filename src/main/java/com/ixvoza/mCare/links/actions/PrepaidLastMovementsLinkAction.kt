/*
 * Opens the PREPAID_LAST_MOVEMENTS React screen with an empty argument bundle. Fragment calls are
 * routed through the activity path using the host activity.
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

class PrepaidLastMovementsLinkAction : BaseLinkHandler() {

    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        // Neither the link nor the incoming bundle is read, so every link handled here opens the
        // same screen with no arguments.
        ReactActivity.launchActivity(activity, ReactScreen.PREPAID_LAST_MOVEMENTS, true, Bundle())
    }

    override fun performFragmentAction(link: Link, fragment: BaseFragment, bundle: Bundle?) {
        // The cast throws if the fragment is detached or its activity is not an ActivityBase.
        performActivityAction(link, (fragment.activity as ActivityBase?)!!, null, bundle)
    }
}
