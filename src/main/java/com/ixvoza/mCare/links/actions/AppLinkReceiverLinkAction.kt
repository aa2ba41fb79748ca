/*
 * Handles a link by starting AppLinkReceiverActivity with the link's destination parsed as the
 * intent's data URI. Fragment calls are sent on to the activity path using the fragment's host
 * activity and no flipper.
 */
package com.ixvoza.mCare.links.actions

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.links.BaseLinkHandler
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.ui.AppLinkReceiverActivity
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.base.ActivityBase

class AppLinkReceiverLinkAction : BaseLinkHandler() {

    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        val intent = Intent(activity, AppLinkReceiverActivity::class.java).apply {
            data = Uri.parse(link.destination)
        }
        activity.startActivity(intent)
    }

    override fun performFragmentAction(link: Link, fragment: BaseFragment, bundle: Bundle?) {
        // The !! throws if the fragment is detached, and the cast throws if its host is not an
        // ActivityBase.
        performActivityAction(link, (fragment.activity as ActivityBase?)!!, null, bundle)
    }
}
