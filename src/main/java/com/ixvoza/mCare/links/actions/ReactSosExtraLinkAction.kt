/*
 * Opens the SOS extra React screen through ReactActivity.launchActivity, passing true and null as
 * the last two arguments. Fragment calls reuse this path with the fragment's host activity, which
 * must be an ActivityBase.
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

class ReactSosExtraLinkAction : BaseLinkHandler() {
    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        ReactActivity.launchActivity(activity, ReactScreen.SOS_EXTRA, true, null)
    }

    override fun performFragmentAction(link: Link, fragment: BaseFragment, bundle: Bundle?) {
        performActivityAction(link, fragment.activity as ActivityBase, null, bundle)
    }
}
