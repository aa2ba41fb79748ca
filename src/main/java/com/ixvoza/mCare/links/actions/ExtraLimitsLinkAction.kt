/*
 * Opens the React EXTRA_LIMITS screen with an empty bundle for either click source. The link and
 * extras are ignored.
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

class ExtraLimitsLinkAction : BaseLinkHandler() {
    override fun performActivityAction(link: Link, activity: ActivityBase, container: ViewFlipper?, extras: Bundle?) {
        ReactActivity.launchActivity(activity, ReactScreen.EXTRA_LIMITS, true, Bundle())
    }

    override fun performFragmentAction(link: Link, fragment: BaseFragment, extras: Bundle?) {
        // This throws a ClassCastException for a non-ActivityBase activity and a
        // NullPointerException when the fragment has no activity.
        performActivityAction(link, (fragment.activity as ActivityBase?)!!, null, extras)
    }


}
