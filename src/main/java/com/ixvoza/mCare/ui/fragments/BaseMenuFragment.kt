/*
 * Base class for menu-style screens that builds a fixed frame and lets subclasses fill only parts
 * of it. onCreateView inflates the frame and stores its shared views: scroll view, sticky area and
 * notification views. It then builds the header itself and calls populateSubheader and
 * populateContent, in that order, and finally the onLoaderReset hook. The header's back and close
 * buttons follow hasBackButton and shouldShowCloseButton, and configureHeaderTitle fills the
 * title. Loading is shown and hidden on the root frame. The top navigation, footer and
 * onCreateView overrides are final, so subclasses customise only through these hooks.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.custom.ParallaxBackgroundScrollView
import com.ixvoza.mCare.ui.rows.RecyclerScrollView

abstract class BaseMenuFragment : AbstractMenuFragment() {
    /**
     * Assigned in onCreateView before populateSubheader and populateContent run, so subclasses may
     * use both fields from those hooks onward.
     */
    protected lateinit var mParallaxBackgroundScrollView: ParallaxBackgroundScrollView
    protected lateinit var mStickyAreaContainer: FrameLayout

    /**
     * Final and empty: screens built on this base have no top navigation or footer from the parent
     * class.
     */
    final override fun inflateTopNavigation(
        inflater: LayoutInflater,
        container: RecyclerScrollView,
        savedInstanceState: Bundle?
    ) {
    }

    final override fun inflateFooter(
        inflater: LayoutInflater?,
        container: RecyclerScrollView?,
        savedInstanceState: Bundle?
    ) {
    }

    private fun inflateHeader(inflater: LayoutInflater, headContainer: ViewGroup) {
        val headerMenuView = inflater.inflate(
            R.layout.mva10_fragment_menu_top_navigation,
            headContainer,
            true
        )

        // Stores the back icon in the inherited backIcon field so code outside this method can
        // reach it.
        backIcon = headerMenuView.findViewById(R.id.fragment_menu_back_icon)
        val headerTitle = headerMenuView.findViewById<MCareTextView>(R.id.fragment_menu_top_title)
        val closeButton = headerMenuView.findViewById<View>(R.id.fragment_menu_close_button)

        if (shouldShowCloseButton()) {
            closeButton.visibility = View.VISIBLE
            closeButton.setOnClickListener { onCloseClick(it) }
        } else {
            // INVISIBLE still takes layout space, so hiding the button does not shift the rest of
            // the header.
            closeButton.visibility = View.INVISIBLE
            closeButton.setOnClickListener(null)
        }

        if (hasBackButton()) {
            backIcon.visibility = View.VISIBLE
            // The back icon uses the inherited backClickListener, while the close button has its
            // own handler.
            backIcon.setOnClickListener(backClickListener)
        } else {
            backIcon.visibility = View.INVISIBLE
            backIcon.setOnClickListener(null)
        }

        configureHeaderTitle(headerTitle)
    }

    private fun onCloseClick(view: View) {
        // A null analytics object or action becomes an empty string, so a close click is tracked
        // in every case before navigating home.
        analytics?.action.orEmpty()
            .let { action: String ->
                val context = analyticsTracker.createClickContextWithData(
                    ScreenEvent.EVENT_CLICK_CLOSE,
                    mapOf(TrackingKey.SCREEN_ACTION to action)
                )
                analyticsTracker.trackClick(context, this)
            }
        navigateToHome()
    }

    /**
     * Subclasses override this to hide the close button; it is shown by default.
     */
    open fun shouldShowCloseButton(): Boolean {
        return true
    }

    /**
     * Acts as the "loading" state: the loading view runs on the root view until hideLoading (or
     * hideLoader) shows the content again.
     */
    override fun showLoading() {
        // prepareLoading runs before the loading view is attached to rootFrame.
        prepareLoading()
        showLoadingOn(rootFrame)
    }

    override fun hideLoading() {
        hideLoadingOn(rootFrame)
    }

    open fun configureHeaderTitle(headerTitleView: MCareTextView) {
        // Default clears the title; subclasses override it to set their own text.
        headerTitleView.text = ""
    }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootFrame =
            inflater.inflate(R.layout.mva10_fragment_menu, container, false) as FrameLayout
        qualtricsNotificationView =
            rootFrame.findViewById(R.id.mva10_fragment_menu_qualtrics_notification)
        internalNotificationView =
            rootFrame.findViewById(R.id.mva10_fragment_menu_internal_notification)
        mStickyAreaContainer = rootFrame.findViewById(R.id.mva10_fragment_menu_sticky_area_container)
        mParallaxBackgroundScrollView =
            rootFrame.findViewById(R.id.mva10_fragment_menu_scrollview)

        val headerContainer =
            rootFrame.findViewById<ViewGroup>(R.id.mva10_fragment_menu_header_container)
        val subheaderContainer =
            rootFrame.findViewById<ViewGroup>(R.id.mva10_fragment_menu_subheader_container)
        val contentContainer =
            rootFrame.findViewById<ViewGroup>(R.id.mva10_fragment_menu_content_container)

        // Tags the notification view with this screen's name before any content is built.
        qualtricsNotificationView.setTag(R.id.tealium_screen_name, screenName)

        // The header is built before the subclass hooks. rootFrame and the shared views are
        // already assigned at this point.
        inflateHeader(inflater, headerContainer)
        populateSubheader(inflater, subheaderContainer)
        populateContent(inflater, contentContainer, savedInstanceState)

        // Called after all content exists; the default does nothing.
        onLoaderReset()

        return rootFrame
    }

    open fun onLoaderReset() {
    }

    abstract fun hasBackButton(): Boolean
    /**
     * contentContainer may be null here, unlike the container passed to populateContent.
     */
    abstract fun populateSubheader(inflater: LayoutInflater, contentContainer: ViewGroup?)
    abstract fun populateContent(
        inflater: LayoutInflater,
        contentContainer: ViewGroup,
        savedInstanceState: Bundle?
    )
}
