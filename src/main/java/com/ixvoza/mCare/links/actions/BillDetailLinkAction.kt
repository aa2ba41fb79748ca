/*
 * Handles a bill-detail link by opening the React bill-detail screen in a new ReactActivity. Both
 * entry points end in performActivityAction, and the fragment path looks up the host activity
 * first.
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

class BillDetailLinkAction : BaseLinkHandler() {
    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        val launchScreen = ReactScreen.BILL_DETAIL_GRAPH
        val launchBundle = Bundle();
        // Only billId and customerType are passed on, and any other extras are dropped. A missing
        // key or a null bundle stores null under that name.
        launchBundle.putString("billId", bundle?.getString("billId"))
        launchBundle.putString("customerType", bundle?.getString("customerType"))
        ReactActivity.launchActivity(activity, launchScreen,true, launchBundle)
    }

    override fun performFragmentAction(link: Link, fragment: BaseFragment, bundle: Bundle?) {
        // Requires the fragment to be attached to an ActivityBase, since the cast is unchecked.
        performActivityAction(link, fragment.activity as ActivityBase, null, bundle)
    }
}
