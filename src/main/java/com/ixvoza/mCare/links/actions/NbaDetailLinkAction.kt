/*
 * Forwards a campaign detail link to the notifications-center detail handler, adding the campaign
 * product id and the parent screen it came from to the extras. The fragment path looks up the host
 * activity and passes no flipper.
 */
package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.links.BaseLinkHandler
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.model.types.AppScreen
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.base.ActivityBase

class NbaDetailLinkAction(private val nbaNbaAppContainer: AppScreen) : BaseLinkHandler() {

    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        val action: BaseLinkHandler = LinkDestination.NOTIFICATIONS_CENTER_DETAIL.action
        val extras = Bundle()
        extras.apply {
            if (bundle != null) {
                // Incoming extras are copied first, so the two keys written after them replace any
                // entries with the same name.
                putAll(bundle)
            }
            // The link's destination is used as the selected product id.
            putString("mva.intent.extra.nba.SELECTED_CAMPAIGN_PRODUCT_ID", link.destination)
            putString("mva.intent.extra.nba.PARENT_APP_CONTAINER_OPEN", nbaNbaAppContainer.toString())
        }

        action.performActivityAction(link, activity, flipper, extras)
    }

    override fun performFragmentAction(link: Link, fragment: BaseFragment, bundle: Bundle?) {
        // Requires the fragment to be attached to an ActivityBase, since the cast is unchecked.
        performActivityAction(link, fragment.activity as ActivityBase, null, bundle)
    }
}
