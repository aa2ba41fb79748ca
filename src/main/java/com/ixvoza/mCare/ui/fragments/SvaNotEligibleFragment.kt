/*
 * Shows a fixed not-eligible page for value-added services. It sets the header title and inflates
 * the blocked-account layout into the container, then records a single page-view event. It reads
 * no arguments and wires no buttons.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.utils.debug.AppLogger

class SvaNotEligibleFragment : BaseMenuFragment() {

    private lateinit var rootView: ViewGroup

    override fun hasBackButton(): Boolean {
        return true
    }

    override fun configureHeaderTitle(headerTitleView: MCareTextView) {
        headerTitleView.setSanitizedText("texts.mva10.sva.noteligble.title")
    }

    override fun populateSubheader(inflater: LayoutInflater, group: ViewGroup?) {
        // No subheader content to be added
    }

    override fun populateContent(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?) {
        rootView = inflater.inflate(R.layout.mva10_fragment_menu_sva_resume_blocked_account, container, true) as ViewGroup

        AppLogger.logDebug(AppLogger.LogCategory.UI, "SVA Resume - Blocked Account Page")
        // Runs on each populateContent call, so rebuilding the content records another page view.
        analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_SVAS_NOT_ELIGIBLE_ERROR))
    }

}
