/*
 * Launches the PORTABILITY_CODES React screen with one flag telling it whether the account is
 * postpaid. It ignores the incoming bundle, and the fragment entry point forwards to the activity
 * path.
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

class PortabilityCodesLinkAction : BaseLinkHandler() {

    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        // The flag is computed inside apply when the bundle is built, so it reflects the session
        // settings at launch time.
        ReactActivity.launchActivity(activity, ReactScreen.PORTABILITY_CODES, true, Bundle().apply {
            val myAccount = Session.getInstance().settings
            // isPostPaid is the negation of isPrepaid. When the session has no settings it
            // defaults to true.
            putBoolean("isPostPaid", myAccount?.let { !it.isPrepaid} ?: true)
        })
    }

    override fun performFragmentAction(link: Link, fragment: BaseFragment, bundle: Bundle?) {
        // The fragment must be attached to an ActivityBase, otherwise this throws.
        performActivityAction(link, fragment.activity!! as ActivityBase, null, bundle)
    }
}
