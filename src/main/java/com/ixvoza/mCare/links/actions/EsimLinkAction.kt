package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.links.BaseLinkHandler
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.react.ReactActivity
import com.ixvoza.mCare.react.ReactScreen
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.base.ActivityBase

class EsimLinkAction : BaseLinkHandler() {
    /**
     * Opens the eSIM React screen with a new empty Bundle. The link and extras are not passed on.
     */
    override fun performActivityAction(link: Link, activity: ActivityBase, container: ViewFlipper?, extras: Bundle?) {
        ReactActivity.launchActivity(activity, ReactScreen.ESIM, true, Bundle())
    }

    /**
     * Fragment clicks reuse the activity path with no container. The cast throws if the fragment
     * has no activity or it is not an ActivityBase.
     */
    override fun performFragmentAction(link: Link, fragment: BaseFragment, extras: Bundle?) {
        performActivityAction(link, fragment.activity as ActivityBase, null, extras)
    }


}
