/*
 * Shows the screen for a user whose portfolio is empty, inside the content area of
 * BaseMenuFragment. The info text opens a browser link. The signup button opens a React
 * add-services screen. When that screen returns RESULT_OK, the fragment submits a LoginCallable
 * that wraps a RetrieveMainUserDataRequest and shows a loading layer over this screen. Back and
 * close both start HomeActivity with a logout extra instead of popping the fragment. Each user
 * action is tracked before it does its work.
 */
package com.ixvoza.mCare.ui.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.model.requests.RetrieveMainUserDataRequest
import com.ixvoza.mCare.react.ReactScreen
import com.ixvoza.mCare.executors.TaskExecutor
import com.ixvoza.mCare.executors.TaskGroup
import com.ixvoza.mCare.callables.LoginCallable
import com.ixvoza.mCare.ui.BrowserActivity
import com.ixvoza.mCare.ui.HomeActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.UI

/**
 * Empty portfolio fragment.
 */
class EmptyPortfolioFragment : BaseMenuFragment() {

    /**
     * The back icon is shown, but its click goes to onBackIconClick, which sends the user home
     * with a logout request instead of going back.
     */
    override fun hasBackButton() = true

    /**
     * No close button is shown, yet onCloseRequested still routes home if it is called.
     */
    override fun shouldShowCloseButton() = false

    override fun populateSubheader(inflater: LayoutInflater, group: ViewGroup?) {
        //no subheader for this screen
    }

    override fun populateContent(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?) {
        // Because attachToRoot is true, the layout is added to container and the returned view is
        // container itself, so the lookups below search the container.
        val rootView = inflater.inflate(R.layout.mva10_fragment_portfolio_empty, container, true)

        //link to register for SignUp
        val signUpText = rootView.findViewById<MCareTextView>(R.id.empty_portfolio_info)
        // The session lookup gets both the key and the bundled string resource, and the result is
        // rendered as HTML.
        signUpText.setTextAsHtml(Session.getInstance().getStringOrResource("texts.mva10.emptyportfolio.register.info", R.string.texts_mva10_emptyportfolio_register_info))
        signUpText.setOnClickListener { view -> onEmptyPortfolioInfoClick(view) }

        //open react add services with retrieve
        val loggedOutRetrieve = rootView.findViewById<MCareButton>(R.id.empty_portfolio_signup)
        loggedOutRetrieve.setOnClickListener { view -> onEmptyPortfolioSignupClick(view) }

        // The page view is tracked each time the content is populated, with this fragment passed
        // as the trackable.
        analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_EMPTY_PORTFOLIO), this)
    }

    private fun onEmptyPortfolioInfoClick(view: View) {
        analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(ScreenEvent.CLICK_EVENT_EMPTY_PORTFOLIO_HOW_TO_JOIN))

        val arguments = Bundle()
        // The address goes into the bundle under BrowserActivity.urlKey, and the BROWSER link
        // navigates from this fragment with that bundle.
        arguments.putString(BrowserActivity.urlKey, "https://portal.example/infosignup")
        Link.fromLinkDescriptor(LinkDestination.BROWSER).navigateFragmentWithBundle(this, arguments)
    }

    private fun onEmptyPortfolioSignupClick(view: View) {
        AppLogger.logDebug(UI, "Portfolio item successfully added to empty portfolio, forcing retrieve")

        // The click is tracked first; if the activity is not an ActivityBase or has no request
        // adapter, the ?. calls skip opening the screen.
        analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(ScreenEvent.CLICK_EVENT_EMPTY_PORTFOLIO_ADD_SERVICES))

        (activity as? ActivityBase)?.externalRequestAdapter?.openReactScreen(ReactScreen.PORTFOLIO_ADD_ITEMS, Bundle(), true, context) { resultCode, intent ->
            onAddServicesResult(resultCode, intent)
        }
    }

    /**
     * Only RESULT_OK starts any work; any other code leaves the screen as it is, and the intent is
     * not read.
     */
    private fun onAddServicesResult(resultCode: Int, intent: Intent?) {
        //Add service return
        if (resultCode == Activity.RESULT_OK) {
            AppLogger.logDebug(UI, "Portfolio item successfully added to empty portfolio, forcing retrieve")
            val retrieveRequest = RetrieveMainUserDataRequest(this)
            val login = LoginCallable(this, retrieveRequest, true, true)
            // The retrieve runs inside the login task on the default executor, and the loading
            // layer is shown right after submitting, so it covers this screen while the task runs.
            TaskExecutor.getDefault().submitInGroup(login, TaskGroup.ACTIVITY_HOME_GROUP)
            //open loading layer fragment
            showFragment(LoadingLayerFragment(), R.anim.fade_and_zoom_in, R.anim.fade_out, true)
        }
    }

    override fun onBackIconClick() {
        // return to home, requesting a logout
        navigateToHome()
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses a HomeActivity already in the task and drops the activities
     * above it instead of stacking a new one; if the fragment is detached, activity is null and
     * nothing starts.
     */
    override fun navigateToHome() {
        activity?.apply {
            val intent = Intent(this, HomeActivity::class.java)
            intent.putExtra("logout", "logout")
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
        }

    }

    /**
     * A close request takes the same path as back, which means a logout request home.
     */
    fun onCloseRequested() {
        navigateToHome()
    }
}
