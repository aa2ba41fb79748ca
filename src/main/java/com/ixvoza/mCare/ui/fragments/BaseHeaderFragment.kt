/*
 * Builds a fixed screen skeleton for menu fragments: a root frame that holds notification views, a
 * sticky area, an overlay flipper, a header, a subheader and a content frame. onCreateView
 * inflates that skeleton and stores its views in fields shared with the parent fragment. It then
 * calls the header setup and after that the subclass hooks for subheader and content, so those
 * hooks can already use stickyAreaContainer and mContent. Loading overlays are shown and hidden on
 * the same root frame. The parent's top navigation and footer hooks are switched off for good.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ViewFlipper
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.custom.ExpandableNotificationView
import com.ixvoza.mCare.ui.custom.InternalNotificationView
import com.ixvoza.mCare.ui.rows.RecyclerScrollView

/**
 * Subclasses supply only the subheader, the content and whether a back button appears; the layout
 * itself cannot be replaced because onCreateView is final.
 */
abstract class BaseHeaderFragment : AbstractMenuFragment() {

    /**
     * Assigned in onCreateView before any subclass hook runs; reading it earlier throws because it
     * is lateinit.
     */
    protected lateinit var stickyAreaContainer: FrameLayout
    protected lateinit var mContent: FrameLayout

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Inflated without attaching, because the fragment manager adds the returned rootFrame to
        // the container itself.
        inflater.inflate(R.layout.mva10_fragment_base, container, false).apply {
            rootFrame = this as FrameLayout
            qualtricsNotificationView = rootFrame.findViewById<ExpandableNotificationView>(R.id.mva10_fragment_base_qualtrics_notification)
            internalNotificationView = rootFrame.findViewById<InternalNotificationView>(R.id.mva10_fragment_base_internal_notification)
            stickyAreaContainer = rootFrame.findViewById(R.id.mva10_fragment_base_sticky_area_container)
            overlayFlipper = rootFrame.findViewById<ViewFlipper>(R.id.fragment_menu_overlay)
            val headerContainer = rootFrame.findViewById<ViewGroup>(R.id.mva10_fragment_base_header_container)
            val subHeaderContainer = rootFrame.findViewById<ViewGroup>(R.id.mva10_fragment_base_subheader_container)
            mContent = rootFrame.findViewById(R.id.mva10_fragment_base_content)

            // The screen name is stored as a tag on the notification view, so it can be read from
            // the view alone without a reference to this fragment.
            qualtricsNotificationView.setTag(R.id.tealium_screen_name, analyticsPageName)

            // Header first, then subheader, then content; only the content hook gets
            // savedInstanceState, so it is the one that can restore state.
            inflateHeader(inflater, headerContainer)
            setupSubheader(inflater, subHeaderContainer)
            setupContent(inflater, mContent, savedInstanceState)

            applyWallpaper()
        }

        return rootFrame
    }

    private fun inflateHeader(inflater: LayoutInflater, container: ViewGroup) {
        inflater.inflate(R.layout.mva10_fragment_menu_top_navigation, container, true).let {
            backIcon = it.findViewById<View>(R.id.fragment_menu_back_icon)
            val headerTitle = it.findViewById<MCareTextView>(R.id.fragment_menu_top_title)
            val closeButton = it.findViewById<View>(R.id.fragment_menu_close_button)

            if (hasBackButton() ) {
                backIcon.visibility = View.VISIBLE
                backIcon.setOnClickListener(backClickListener)
            } else {
                // INVISIBLE keeps the icon's space in the bar so the title does not shift, and
                // clearing the listener stops taps on the hidden icon.
                backIcon.visibility = View.INVISIBLE
                backIcon.setOnClickListener(null)
            }

            closeButton.setOnClickListener {
                // Falls back to an empty action when analytics or its action is null, so the close
                // click is still tracked before going home.
                val action : String = analytics?.action ?: ""
                val screenContext = analyticsTracker.createClickContextWithData(
                    AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CLOSE, mapOf(
                        AnalyticsTracker2.TrackingKey.SCREEN_ACTION to action))
                analyticsTracker.trackClick(screenContext, this)
                navigateToHome()
            }

            setHeaderTitle(headerTitle)
        }
    }

    /**
     * The default leaves the title blank; subclasses override it to set their own text.
     */
    open fun setHeaderTitle(headerTitleView: MCareTextView) {
        headerTitleView.text = ""
    }

    abstract fun setupSubheader(inflater: LayoutInflater, container: ViewGroup)
    abstract fun setupContent(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?)
    abstract fun hasBackButton(): Boolean

    override fun applyWallpaper() { /* disabled for base */ }

    override fun hideLoading() {
        hideLoadingOn(rootFrame)
    }

    /**
     * Prepares the loading view, then shows it over the root view until hideLoading takes it off.
     */
    override fun showLoading() {
        prepareLoading()
        showLoadingOn(rootFrame)
    }

    /**
     * Final no-ops, so subclasses cannot add the parent's top navigation or footer; the header and
     * subheader containers take their place.
     */
    final override fun inflateTopNavigation(inflater: LayoutInflater, container: RecyclerScrollView, savedInstanceState: Bundle?) { /* disabled */ }
    final override fun inflateFooter(inflater: LayoutInflater, container: RecyclerScrollView, savedInstanceState: Bundle?) { /* disabled */ }

}
