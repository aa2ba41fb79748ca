/*
 * Opens the React APP_SETTINGS screen with a fresh bundle that carries only
 * "canChangeUserPermissions", read from the session's user permissions at click time. Incoming
 * extras are not forwarded. Fragment clicks cast the fragment's activity to ActivityBase, which
 * throws if it is missing or of another type.
 */
package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.links.BaseLinkHandler
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.react.ReactActivity
import com.ixvoza.mCare.react.ReactScreen
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.base.ActivityBase

class AppSettingsLinkAction : BaseLinkHandler() {
    override fun performActivityAction(link: Link, activity: ActivityBase, container: ViewFlipper?, extras: Bundle?) {
        val bundle = Bundle()
        bundle.putBoolean("canChangeUserPermissions", Session.getInstance().getUserPermissions().isCanChangeUserPermissions)
        ReactActivity.launchActivity(activity, ReactScreen.APP_SETTINGS, true, bundle)
    }

    override fun performFragmentAction(link: Link, fragment: BaseFragment, extras: Bundle?) {
        performActivityAction(link, fragment.activity as ActivityBase, null, extras)
    }


}
