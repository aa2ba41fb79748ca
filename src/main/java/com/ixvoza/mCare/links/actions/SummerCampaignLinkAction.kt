/*
 * Launches the SUMMER_CAMPAIGN React screen. The only value it forwards is the campaign id from
 * the incoming bundle, renamed to the key the screen reads. The fragment entry point delegates to
 * the activity path.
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

class SummerCampaignLinkAction : BaseLinkHandler() {

    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        // A new bundle is built here rather than forwarding the incoming one, so every other
        // incoming key is dropped.
        ReactActivity.launchActivity(activity, ReactScreen.SUMMER_CAMPAIGN, true, Bundle().apply {
            // "CAMPAIGN_ID" is copied as "campaignId" only when the bundle exists and holds a
            // non-null value. Otherwise the screen gets an empty bundle.
            bundle?.let {param ->
                param.getString("CAMPAIGN_ID")?.let { campaignId ->
                    putString("campaignId", campaignId)
                }
            }
        })
    }

    override fun performFragmentAction(link: Link, fragment: BaseFragment, bundle: Bundle?) {
        // The fragment must be attached to an ActivityBase for this cast to succeed.
        performActivityAction(link, fragment.activity as ActivityBase, null, bundle)
    }
}
