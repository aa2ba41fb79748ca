/*
 * Opens the React message center screen for a link, from either an activity or a fragment; the
 * fragment path hands off to the activity path.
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

class MessageCenterLinkAction: BaseLinkHandler() {

    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        // The link and the bundle are not used, so the screen receives no arguments.
        ReactActivity.launchActivity(activity, ReactScreen.MESSAGE_CENTER,true, null)
    }

    override fun performFragmentAction(link: Link, fragment: BaseFragment, bundle: Bundle?) {
        performActivityAction(link, fragment.activity as ActivityBase, null, bundle)
    }
}
