package com.ixvoza.mCare.ui.fragments.myplan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ViewFlipper
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.OmnitureReplacer
import com.ixvoza.mCare.analytics.OmnitureTrackState
import com.ixvoza.mCare.analytics.TrackingPairList
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.base.MCareTextView

/**
 * Base for My Plan pages. The flipper holds three states by index: 0 loading, 1 content, 2 error.
 * Subclass content goes into contentFrameLayout through inflateContent.
 */
abstract class MyPlanBaseFragment : BaseFragment() {

    protected lateinit var contentViewFlipper: ViewFlipper
    protected lateinit var contentFrameLayout: FrameLayout
    protected lateinit var loadingErrorMessage: MCareTextView

    override fun showLoading() {
        prepareLoading()
        // Measuring all children, including hidden ones, keeps the flipper the same size when it
        // switches between loading, content and error.
        contentViewFlipper.setMeasureAllChildren(true)
        contentViewFlipper.setDisplayedChild(0)
    }

    /**
     * Used to propagate showing the content to the parent fragment
     * @param propagateToParent If true show content in parent
     */
    protected fun showContentInParent(propagateToParent: Boolean) {
        // This fragment's own content is always shown. The parent is also switched only when asked
        // and when it is a BaseFragment.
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
        // Navigation runs from the parent. Without a BaseFragment parent, the link is silently
        // ignored.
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
        // Index 1 is the content child. It must match the order of children in the layout.
        contentViewFlipper.setDisplayedChild(1)
    }

    /**
     * Show error message from specific response
     *
     * @param response The generic response
     */
    fun showResponseError(response: BaseResponse) {
        showErrorMessage(response.getUiStatusMessage(Session.getInstance()))
    }

    /**
     * Show error message
     *
     * @param errorMessage The message
     */
    fun showErrorMessage(errorMessage: String?) {
        // A null message leaves the error text empty, but the error state is still shown.
        loadingErrorMessage.text = errorMessage
        contentViewFlipper.setMeasureAllChildren(true)
        contentViewFlipper.setDisplayedChild(2)
    }

    /**
     * Used to propagate the loading to parent fragment
     * @param propagateToParent If true show loading in parent
     */
    protected fun showLoadingInParent(propagateToParent: Boolean) {
        // Exactly one fragment shows loading. This differs from showContentInParent, which always
        // updates itself.
        val parent = parentFragment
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
        val map = TrackingPairList()
        // The state goes in first, then the replacers in argument order. The tracking data must be
        // set before trackPageState and trackPageView read it.
        map.add(state)
        for (rep in params) {
            map.add(rep)
        }
        setTrackingData(map)
        trackPageState()
        trackPageView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val result = inflater.inflate(R.layout.fragment_my_plan_mva_base_page, container, false) as ViewGroup
        contentViewFlipper = result.findViewById(R.id.contentFlipperView)
        contentFrameLayout = result.findViewById(R.id.contentFrameLayout)
        loadingErrorMessage = result.findViewById(R.id.loadingErrorMessage)
        contentFrameLayout.isFocusable = false
        contentFrameLayout.visibility = View.VISIBLE
        // All view fields are assigned before this call, so subclasses can use them while
        // inflating.
        inflateContent(inflater, contentFrameLayout, savedInstanceState)
        return result
    }

    abstract fun inflateContent(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?)

    /**
     * Child events are forwarded upward and dropped when there is no BaseFragment parent.
     */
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
        // Without a BaseFragment parent, navigation is always refused.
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
