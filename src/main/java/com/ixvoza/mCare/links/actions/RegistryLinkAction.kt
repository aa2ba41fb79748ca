/*
 * Opens the React registry screen in ReactActivity, passing only an isAuthenticated flag as props.
 * The flag is taken from the incoming bundle when it has that key and defaults to true otherwise.
 * Fragment links reuse the activity path through the fragment's host activity.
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

class RegistryLinkAction : BaseLinkHandler() {
    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        // A new Bundle is built so that no other keys from the incoming bundle reach the React
        // screen.
        val props = Bundle()
        // For example, a bundle holding isAuthenticated=false gives false, while a null bundle or
        // one without the key gives true.
        props.putBoolean("isAuthenticated",
                if (bundle != null && bundle.containsKey("isAuthenticated")) bundle.getBoolean("isAuthenticated") else true)
        ReactActivity.launchActivity(activity, ReactScreen.REGISTRY, true, props)
    }

    override fun performFragmentAction(link: Link, fragment: BaseFragment, bundle: Bundle?) {
        // A null activity passes the nullable cast and then throws at the !!, while a host that is
        // not an ActivityBase fails the cast itself.
        val activity = fragment.activity as ActivityBase?
        this.performActivityAction(link, activity!!, null, bundle)
    }
}
