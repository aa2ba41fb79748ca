/*
 * Hosts a usage tab view from the netperform library inside the scroll container of a header
 * fragment that has a back button. setupContent inflates the layout into the parent and keeps its
 * NestedScrollView. onViewCreated then builds the UsageTabView, stores it and adds its view to
 * that scroll view. The stored view is shared with the lifecycle overrides, which pass host events
 * to it, and with the scroll listener.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import com.lorrania.netperform.usage.UsageCategories
import com.lorrania.netperform.usage.UsageTabView
import com.ixvoza.mCare.R
import com.ixvoza.mCare.storage.AppPreferences
import com.ixvoza.mCare.ui.base.MCareTextView

class NetperformUsageFragment : BaseHeaderFragment() {
    /**
     * Stays null until onViewCreated builds it. The lifecycle forwards below then do nothing.
     */
    private var usageView: UsageTabView? = null
    private var scrollView: NestedScrollView? = null

    /**
     * Left empty, so no subheader is added above the content.
     */
    override fun setupSubheader(inflater: LayoutInflater, root: ViewGroup) {
    }

    override fun setupContent(inflater: LayoutInflater, parent: ViewGroup, savedInstanceState: Bundle?) {
        // With attachToRoot true, inflate returns parent itself, so the lookup below searches the
        // whole parent for the scroll view.
        val content = inflater.inflate(R.layout.fragment_menu_netperform_data_usage, parent, true)
        scrollView = content.findViewById(R.id.scrolling_view)
    }

    override fun onDestroy() {
        super.onDestroy()
        val usageTabView = usageView
        val act = activity

        if (act != null && usageTabView != null) {
            usageTabView.onHostResume(act)
        }
    }

    override fun onPause() {
        super.onPause()
        val usageTabView = usageView
        val act = activity

        if (act != null && usageTabView != null) {
            usageTabView.onHostPause(act)
        }
    }

    override fun onResume() {
        super.onResume()
        val usageTabView = usageView
        val act = activity

        if (act != null && usageTabView != null) {
            usageTabView.onHostShown(act)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val act = activity

        if (act != null) {
            // The categories are built from an empty list.
            val theme = UsageCategories(emptyList())
            val usageBuilder = UsageTabView.Builder(act)
                .setCategories(theme)
                .setWithTray(true)
                .setShowTopApps(false)
                .setWithUsagePermission(true)
                .setShowTypesToggle(false)

            // The language passed to the builder is the toString form of the stored locale, in
            // whatever format that type gives.
            val countryCode = AppPreferences.getLocale().run {
                this.toString()
            }
            val usageView = usageBuilder.setAppLanguage(countryCode).build()
            // If build returns null, the field stays null, so the lifecycle forwards and the
            // scroll listener do nothing.
            if (usageView != null) {
                this.usageView = usageView

                // The lambda parameter shadows the local and holds the Android view. It is
                // attached only if setupContent has already set scrollView; otherwise the usage
                // view is built but never shown.
                usageView.view?.let { usageView ->
                    scrollView?.addView(usageView)
                }
            }
        }
        scrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
            // Forward every scroll to the usage view, passing its current height
            usageView?.let { it.emitUsageScroll(it.view.height.toFloat()) }
        })
    }

    override fun setHeaderTitle(headerTitleTextView: MCareTextView) {
        // Passes the key constant, not display text.
        headerTitleTextView.setSanitizedText(TITLE_KEY)
    }

    override fun hasBackButton(): Boolean = true

    companion object {
        private const val TITLE_KEY = "texts.mva10.netperform.usage.title"
    }
}
