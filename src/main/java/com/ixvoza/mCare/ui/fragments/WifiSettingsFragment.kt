/*
 * Shows WiFi settings as tabs inside the menu's row list. The header shows the installation
 * address of the selected service. Below it, a ViewPager holds one WifiSettingsFragment2 tab for
 * non-guest networks and one for guest networks, each added only if the session has such networks.
 * The TabLayout is bound to that pager. Selecting a page, and the first page at setup, sends a
 * click event for its tab type. Loading is shown over contentFrame rather than the row list.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.model.ServiceDetails
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.base.MCareViewPager
import com.ixvoza.mCare.ui.base.PagerFragmentAdapter
import com.ixvoza.mCare.ui.rows.RecyclerScrollView
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger

class WifiSettingsFragment : AbstractMenuFragment() {

    private lateinit var viewPager: MCareViewPager
    private lateinit var tabLayout: TabLayout
    private lateinit var rootView: RecyclerScrollView

    enum class WifiTabOption {
        WIFI, GUEST
    }

    /**
     * Ties a tab's type to its title text key and the fragment shown in it; the type is what
     * logTabAnalytics reads back by position.
     */
    private class WifiTab(val option: WifiTabOption, val tabTitleKey: String, val fragment: Fragment)

    private class WifiPagerAdapter(fm: FragmentManager, val pages: List<WifiTab>) : PagerFragmentAdapter(fm) {
        override fun getCount(): Int {
            return pages.size
        }

        override fun getItem(position: Int): Fragment {
            return pages[position].fragment
        }

        override fun getItemPosition(`object`: Any): Int {
            val pages = pages.map { it.fragment }
            // Reports the index of the given fragment in the page list; a fragment not in the list
            // gives -1.
            return pages.indexOf(`object`)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return StringUtils.getText(pages[position].tabTitleKey)
        }
    }

    override fun applyWallpaper() {
        recyclerView.setBackgroundResource(R.color.white)
    }

    /**
     * The loading view goes over the content frame: rootView is the row list, which takes no
     * other child.
     */
    override fun showLoading() {
        prepareLoading()
        showLoadingOn(contentFrame)
    }

    override fun inflateTopNavigation(inflater: LayoutInflater, container: RecyclerScrollView, savedInstanceState: Bundle?) {
        // Inflates into recyclerView rather than the container parameter, so the header becomes a
        // row of the list.
        inflater.inflate(R.layout.mva10_fragment_menu_top_navigation, recyclerView, true)

        backIcon = recyclerView.findViewByRowViewId(R.id.fragment_menu_back_icon)
        val navigationTitle = recyclerView.findViewByRowViewId(R.id.fragment_menu_top_title) as MCareTextView
        val closeButton: View? = recyclerView.findViewByRowViewId(R.id.fragment_menu_close_button)

        // INVISIBLE keeps the back icon's space in the layout while hiding it and removing its
        // click handling.
        backIcon.visibility = View.INVISIBLE
        backIcon.setOnClickListener(null)
        // The close button may be absent from the layout, so it is only wired when found.
        closeButton?.setOnClickListener { onCloseClick(it) }

        navigationTitle.setSanitizedText("texts.mva10.wifisettings.screen.title")
    }

    override fun inflateFooter(inflater: LayoutInflater, container: RecyclerScrollView, savedInstanceState: Bundle?) {
        rootView = inflater.inflate(R.layout.mva10_fragment_menu_wifi_settings, container, true) as RecyclerScrollView

        val address = rootView.findViewByRowViewId(R.id.wifi_settings_address) as MCareTextView
        val selectedService = Session.getInstance()?.selectedService
        // Requires the selected service to be a ServiceDetails; a null or other type makes this
        // cast throw.
        address.text = (selectedService as ServiceDetails).installationAddress

        val networks = Session.getInstance().wifiNetworks

        val tabs = mutableListOf<WifiTab>()

        // Tab order follows these checks: the WiFi tab comes first when present. If there are no
        // non-guest networks, the guest tab is position 0, and with no networks at all the pager
        // has no pages.
        if (networks?.filter { it.guest == false }?.isNotEmpty() == true) {
            val fragment = WifiSettingsFragment2.create(WifiTabOption.WIFI)
            tabs.add(WifiTab(WifiTabOption.WIFI, "texts.mva10.wifisettings.tab.wifi.title", fragment))
        }

        if (networks?.filter { it.guest == true }?.isNotEmpty() == true) {
            val fragment = WifiSettingsFragment2.create(WifiTabOption.GUEST)
            tabs.add(WifiTab(WifiTabOption.GUEST, "texts.mva10.wifisettings.tab.guest.title", fragment))
        }

        viewPager = rootView.findViewByRowViewId(R.id.wifi_settings_viewPager) as MCareViewPager
        viewPager.setAdapter(WifiPagerAdapter(childFragmentManager, tabs))
        // Jumps to the first page without animation.
        viewPager.setCurrentItem(0,false)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Scrolls the outer list back to the top whenever the user switches tabs.
                rootView.scrollToPosition(0)
                logTabAnalytics(position)
            }
        })
        // onPageSelected does not fire for the initial page, so the first tab is tracked here by
        // hand. With no tabs, position 0 falls into the untracked branch.
        logTabAnalytics(viewPager.currentItem)
        // Sets the offscreen limit to the number of tab types, at most two pages, so the other
        // tab's fragment stays alive while switching.
        viewPager.offscreenPageLimit = WifiTabOption.values().size

        tabLayout = rootView.findViewByRowViewId(R.id.wifi_settings_tabLayout) as TabLayout
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.tabMode = TabLayout.MODE_FIXED
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
    }

    override fun hideLoading() {
        hideLoadingOn(contentFrame)
    }


    override fun onBackPressed(): Boolean {
        return false
    }

    private fun logTabAnalytics(position: Int) {
        val adapter = viewPager.adapter as? WifiPagerAdapter
        // getOrNull gives null for a position outside the page list, which leads to the
        // logging-only branch below.
        val option = adapter?.run { pages.getOrNull(position)?.option }

        when (option) {
            WifiTabOption.WIFI -> {
                analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_WIFI_NETWORK_SETTINGS_TYPE_WIFI)?.let { context ->
                    analyticsTracker.trackClick(context, this)
                }
            }
            WifiTabOption.GUEST -> {
                analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_WIFI_NETWORK_SETTINGS_TYPE_GUEST)?.let { context ->
                    analyticsTracker.trackClick(context, this)
                }
            }
            else -> {
                AppLogger.logVerbose(AppLogger.LogCategory.ANALYTCS, "No Dynamic UDL view defined for Tab option")
            }
        }
    }

    private fun onCloseClick(view: View) {
        // The close event carries the screen's analytics action, or an empty string when analytics
        // or its action is null.
        analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(
                AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CLOSE,
                mapOf(AnalyticsTracker2.TrackingKey.SCREEN_ACTION to (analytics?.action?: ""))
        ),this)
        navigateToHome()
    }
}
