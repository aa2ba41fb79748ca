/*
 * Opens the HELLO React screen through the home activity's external request adapter and reports
 * the screen's result back to the app state machine. It passes whether the user is a consumer and
 * ignores the incoming bundle.
 */
package com.ixvoza.mCare.links.actions

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.MCareApplication
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.links.BaseLinkHandler
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.react.ReactScreen
import com.ixvoza.mCare.ui.HomeActivity
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.base.ActivityBase

class HelloLinkAction : BaseLinkHandler() {

    /**
     * Dispatches "DONE" only when all three hold: the activity is a HomeActivity, its state
     * machine is in state 6, and the result is RESULT_OK. Any other result is dropped.
     */
    private fun onHelloResult(activity: ActivityBase, resultCode: Int, data: Intent?) {
        // A null state machine yields a null state, which is not 6, so the check is false.
        val isFromHelloMenu = activity is HomeActivity && activity.stateMachine?.currentState == 6
        if (isFromHelloMenu && resultCode == Activity.RESULT_OK) {
            MCareApplication.instance.dispatchStateEvent("DONE")
        }
    }

    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        val extras = Bundle().apply {
            // Missing user permissions default isConsumer to true.
            putBoolean("isConsumer", Session.getInstance().userPermissions?.isConsumer ?: true)
        }

        (activity as? HomeActivity)?.externalRequestAdapter
            ?.openReactScreen(
                ReactScreen.HELLO,
                extras,
                true,
                activity,
                { resultCode, data -> onHelloResult(activity, resultCode, data) }
            )
    }

    override fun performFragmentAction(link: Link, fragment: BaseFragment, bundle: Bundle?) {
        performActivityAction(link, fragment.activity as ActivityBase, null, bundle)
    }
}
