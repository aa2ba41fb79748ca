/*
 * Opens the onboarding React screen through HomeActivity's external request adapter, passing
 * whether the user is logged in and whether they count as a consumer. When the screen returns, the
 * action dispatches "DONE" to the application, but only for an OK result while the home state
 * machine is in state 5. From any activity other than HomeActivity the action does nothing.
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
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.BaseFragment

class OnboardingLinkAction : BaseLinkHandler() {

    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        // The React screen receives a fresh bundle, so the incoming bundle is ignored.
        val params = Bundle()
        Session.getInstance().apply {
            params.putBoolean("userIsRegistered", isLoggedIn)
            // With no user permissions the user is treated as a consumer.
            params.putBoolean("isConsumer", userPermissions?.isConsumer ?: true)
        }

        (activity as? HomeActivity)?.externalRequestAdapter?.openReactScreen(ReactScreen.ONBOARDING, params, true, activity) { resultCode, data ->
            onOnboardingResult(activity, resultCode, data)
        }
    }

    override fun performFragmentAction(link: Link, fragment: BaseFragment, bundle: Bundle?) {
        // The fragment must be attached to an ActivityBase, otherwise this cast throws.
        performActivityAction(link, fragment.activity as ActivityBase, null, bundle)
    }

    private fun onOnboardingResult(activity: ActivityBase, resultCode: Int, data: Intent?) {
        //only homeactivity is allowed to start onboarding
        val stateMachine = (activity as? HomeActivity)?.stateMachine

        // All three checks must pass. For example, a RESULT_CANCELED result, or an OK result in
        // any state other than 5, dispatches nothing.
        if (activity is HomeActivity && stateMachine?.currentState == 5 && resultCode == Activity.RESULT_OK) {
            MCareApplication.instance.dispatchStateEvent("DONE")
        }
    }
}
