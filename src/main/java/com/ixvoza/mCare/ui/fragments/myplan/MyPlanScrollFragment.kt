/*
 * Base for scrolling My Plan pages. onCreateView inflates a shared page whose ViewFlipper holds
 * the loading, content and error children at indexes 0, 1 and 2, then has the subclass inflate its
 * rows into a RecyclerScrollView. The show methods switch between those children. Navigation,
 * refresh and child-fragment callbacks are forwarded to the parent fragment when it is a
 * BaseFragment. The lateinit views are set only in onCreateView, so the show methods must not run
 * before it.
 */
package com.ixvoza.mCare.ui.fragments.myplan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.core.widget.NestedScrollView
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.OmnitureReplacer
import com.ixvoza.mCare.analytics.OmnitureTrackState
import com.ixvoza.mCare.analytics.TrackingPairList
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ServiceStatus
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.rows.RecyclerScrollView

abstract class MyPlanScrollFragment : BaseFragment() {

    protected lateinit var contentViewFlipper: ViewFlipper
    protected lateinit var contentRootView: RecyclerScrollView
    /**
     * Nullable, so the scroll reset in setUserVisibleHint is skipped when the lookup found no view
     * or before onCreateView has run.
     */
    private var nestedScrollView: NestedScrollView? = null
    private lateinit var loadingErrorDescription: TextView
    private lateinit var loadingErrorRetryButton: Button

    override fun showLoading() {
        prepareLoading()
        // Measuring all children sizes the flipper to its largest child, so switching between
        // loading, content and error keeps its size.
        contentViewFlipper.setMeasureAllChildren(true)
        contentViewFlipper.setDisplayedChild(0)
    }

    /**
     * Used to propagate showing the content to the parent fragment
     * @param propagateToParent If true show content in parent
     */
    protected fun showContentInParent(propagateToParent: Boolean) {
        // Content is switched locally first; the parent also switches only when asked and when it
        // is a BaseFragment.
        showContent()
        val parent = parentFragment
        if (propagateToParent && parent is BaseFragment) {
            parent.showContent()
        }
    }

    /**
     * Propagates the event of opening a link to the parent fragment
     * @param link Link to open
     * @param extras Extra parameters to apply to the link
     */
    protected fun openLink(link: Link, extras: Bundle? = null) {
        val parent = parentFragment
        if (parent is BaseFragment) {
            link.navigateFragmentWithBundle(parent, extras)
        }
    }

    /**
     * Display the content of the fragment
     */
    override fun showContent() {
        contentViewFlipper.setMeasureAllChildren(true)
        contentViewFlipper.setDisplayedChild(1)
    }

    /**
     * Posting delays requestLayout on the content root until the view runs its queued work, so
     * rows inflated during onCreateView are measured again; subclasses may override this to change
     * the timing.
     */
    open fun requestLayoutWhenReady(view: View) {
        view.post { contentRootView.requestLayout() }
    }

    /**
     * Runs when the retry button is tapped; it is empty here, so each subclass decides what a
     * retry does.
     */
    protected open fun onRetry() {

    }

    /**
     * Read once in onCreateView, so overriding it sets the retry button's visibility only when the
     * view is created.
     */
    protected open fun isRetryVisible() = false

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Stops any fling and returns to the top whenever visibility changes in either direction,
        // so the page reappears scrolled to its start.
        nestedScrollView?.fling(0)
        nestedScrollView?.scrollTo(0, 0)
        super.setUserVisibleHint(isVisibleToUser)
    }

    fun showGenericError() {
        // Uses the generic service error status with no description.
        showError(ServiceStatus.SRV_GENERIC_ERROR)
    }

    /**
     * Show error for a specific status code
     */
    fun showError(statusCode: ServiceStatus, description: String? = null) {
        // The text comes from the shared status-to-message mapping for the status and its optional
        // description; index 2 of the flipper is the error child.
        val errorMessage = BaseResponse.getUiStatusMessage(Session.getInstance(), statusCode, description);
        loadingErrorDescription.text = errorMessage
        contentViewFlipper.setMeasureAllChildren(true)
        contentViewFlipper.setDisplayedChild(2)
    }

    /**
     * Used to propagate the loading to parent fragment
     * @param propagateToParent If true show loading in parent
     */
    protected fun showLoadingInParent(propagateToParent: Boolean) {
        val parent = parentFragment
        // Unlike showContentInParent, loading is shown in only one place: in the parent when asked
        // and when it is a BaseFragment, otherwise here.
        if (propagateToParent && parent is BaseFragment) {
            parent.showLoading()
        } else {
            showLoading()
        }
    }

    /**
     * Track analytics for a specific state
     * @param state The page to track
     * @param params Values to add to the tracked state
     */
    fun trackAnalytics(state: OmnitureTrackState, vararg params: OmnitureReplacer) {
        // The state goes first and each replacer follows in argument order; the tracking data is
        // set before the page state and view are tracked.
        val map = TrackingPairList()
        map.add(state)
        for (rep in params) {
            map.add(rep)
        }
        setTrackingData(map)
        trackPageState()
        trackPageView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val result = inflater.inflate(R.layout.fragment_my_plan_page, container, false) as ViewGroup
        contentViewFlipper = result.findViewById(R.id.contentFlipperView)
        contentRootView = result.findViewById(R.id.contentRootView)
        nestedScrollView = result.findViewById(R.id.nestedScrollView)
        contentRootView.isFocusable = false
        loadingErrorDescription = result.findViewById(R.id.loadingErrorDescriptionBottom)
        loadingErrorRetryButton = result.findViewById(R.id.loadingErrorRetryButton)
        loadingErrorRetryButton.visibility = if (isRetryVisible()) View.VISIBLE else View.GONE
        loadingErrorRetryButton.setOnClickListener { onRetry() }
        // The subclass gets the content root as its container, while this method returns the whole
        // page with the flipper.
        inflateContent(inflater, contentRootView, savedInstanceState)
        return result
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Schedules the deferred relayout once the whole page view exists.
        requestLayoutWhenReady(view)
    }

    protected abstract fun inflateContent(inflater: LayoutInflater, container: RecyclerScrollView, savedInstanceState: Bundle?)

    override fun onChildFragmentEvent(fragment: BaseFragment?, event: Int, subEvent: Int, isForward: Boolean) {
        val parent = parentFragment
        if (parent is BaseFragment) {
            parent.onChildFragmentEvent(fragment, event, subEvent, isForward)
        }
    }

    override fun propagateRefresh() {
        val parent = parentFragment
        if (parent is BaseFragment) {
            parent.propagateRefresh()
        }
    }

    override fun canNavigateTo(`class`: java.lang.Class<*>?, clearStack: Boolean, isForward: Boolean, deeplink: Boolean): Boolean {
        val parent = parentFragment
        if (parent is BaseFragment) {
            return parent.canNavigateTo(`class`, clearStack, isForward, deeplink)
        }
        // Without a BaseFragment parent, navigation is refused.
        return false
    }

    override fun onChildFragmentAdded(fragment: BaseFragment?) {
        val parent = parentFragment
        if (parent is BaseFragment) {
            parent.onChildFragmentAdded(fragment)
        }
    }

    override fun isNavigationEnabled(): Boolean {
        return false
    }
}
