/*
 * Shows a static terms page, loaded from the app's bundled HTML assets into a web view under a
 * toolbar, and keeps a loading indicator up until the page reports it has finished loading.
 * onCreateView builds the whole screen: it stores the inflated root in rootView, which showLoading
 * and hideLoading both draw on, so neither may run before it. It then fills the header, starts the
 * page load and logs a page-view screen event. The close button and the back press both leave
 * through closeFragment.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.base.MCareImageView
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.base.MCareWebView
import com.ixvoza.mCare.utils.FileUtils
import com.ixvoza.mCare.utils.StringUtils

class HappyTermsFragment : BaseFragment() {

    /**
     * Assigned only in onCreateView; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rootView: ViewGroup

    override fun showLoading() {
        showLoadingOn(rootView)
    }

    override fun hideLoading() {
        hideLoadingOn(rootView)
    }

    /**
     * Every back press closes this screen and returns true.
     */
    override fun onBackPressed(): Boolean {
        closeFragment()
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_happy_terms_and_conditions, container, false) as ViewGroup
        // The loader goes up before the web view starts loading, and the page-finished listener
        // below takes it down.
        showLoading()
        val mcareHeader = rootView.findViewById<FrameLayout>(R.id.happy_program_terms_and_conditions_header)
        // With attachToRoot true, inflate returns the header frame rather than the toolbar layout,
        // so the lookups below search the whole header.
        val topToolbarView = inflater.inflate(R.layout.mva10_fragment_menu_top_navigation, mcareHeader, true)
        topToolbarView.findViewById<MCareImageView>(R.id.fragment_menu_close_button)
            .setOnClickListener {
                closeFragment()
            }
        // INVISIBLE keeps the icon's space in the toolbar, and clearing its listener leaves the
        // close button and back press as the only ways out.
        val backView = topToolbarView.findViewById<MCareImageView>(R.id.fragment_menu_back_icon)
            .apply {
                visibility = View.INVISIBLE
                setOnClickListener(null)
            }
        topToolbarView.findViewById<MCareTextView>(R.id.fragment_menu_top_title)
            .text = StringUtils.getText("texts.mva10.happy.termsandconditions.title")

        val webView = rootView.findViewById<MCareWebView>(R.id.happy_program_terms_and_conditions_header_content)
            .apply {
                // loadUrl only accepts URIs
                loadUrl(FileUtils.toAssetUri("html/happy_terms.html"))
                setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.PALETTE_Vodafone_Neutral_F4))
                // Both callback arguments are ignored, and any finished page load hides the
                // loader.
                setOnPageLoadingFinishedListener { _, _ ->
                    this@HappyTermsFragment.hideLoading()
                }
            }

        analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_VODAFONE_HAPPY_TERMS))
        return rootView
    }
}
