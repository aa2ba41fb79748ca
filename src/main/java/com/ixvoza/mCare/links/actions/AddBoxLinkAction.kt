/*
 * Opens the React ADD_BOX screen for either click source. The link and extras are ignored, and
 * null is passed as the screen's arguments.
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

class AddBoxLinkAction : BaseLinkHandler() {
    override fun performActivityAction(link: Link, activity: ActivityBase, container: ViewFlipper?, extras: Bundle?) {
        ReactActivity.launchActivity(activity, ReactScreen.ADD_BOX, true, null)
    }

    /**
     * This cast throws if the fragment has no activity or its activity is not an ActivityBase.
     */
    override fun performFragmentAction(link: Link, fragment: BaseFragment, extras: Bundle?) {
        performActivityAction(link, fragment.activity as ActivityBase, null, extras)
    }


}
