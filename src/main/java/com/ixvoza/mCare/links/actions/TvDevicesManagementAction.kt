/*
 * Opens the TV devices management React screen for a link. The fragment entry point forwards to
 * the activity one using its host activity.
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

/**
 * Action for the management of Tv devices.
 */
class TvDevicesManagementAction : BaseLinkHandler() {

    override fun performActivityAction(link: Link, activity: ActivityBase, viewFlipper: ViewFlipper?, payload: Bundle?) {
        // The React screen always starts with a new empty Bundle, whatever payload arrives.
        ReactActivity.launchActivity(activity, ReactScreen.TV_DEVICES_MANAGEMENT, true, Bundle())
    }

    override fun performFragmentAction(link: Link, fragment: BaseFragment, payload: android.os.Bundle?) {
        performActivityAction(link, fragment.activity as ActivityBase, null, payload)
    }

}
