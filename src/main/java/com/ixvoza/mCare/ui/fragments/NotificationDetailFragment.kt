/*
 * Shows notification products as swipeable pages with tabs and rebuilds the pages whenever the
 * view model's visible notifications change. onViewCreated first sets the view model's app
 * container and then observes visibleNotifications, and each emission goes to updatePages.
 * updatePages compares product ids, rebuilds the adapter's pages and keeps the same product
 * selected by id. Selecting a page records tracking and marks its product as read. updatePages
 * reads the lateinit views and adapter, so populateContent must set them before the first emission
 * arrives.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixvoza.mCare.MCareApplication
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.OmnitureReplacer
import com.ixvoza.mCare.analytics.OmnitureTrackState
import com.ixvoza.mCare.analytics.TrackingPairList
import com.ixvoza.mCare.model.NbaNotification
import com.ixvoza.mCare.model.NbaNotification2
import com.ixvoza.mCare.model.NotificationProduct
import com.ixvoza.mCare.model.types.AppScreen
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.ui.models.NotificationsViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class NotificationDetailFragment : BaseMenuFragment() {

    override fun configureHeaderTitle(headerTitleView: MCareTextView) {
        headerTitleView.setSanitizedText("texts.notifications.slider.title")
    }

    override fun hasBackButton(): Boolean {
        return true
    }

    override fun shouldShowCloseButton(): Boolean = false

    override fun populateSubheader(inflater: LayoutInflater, container: ViewGroup?) {

    }

    private lateinit var pagerAdapter: NotificationPagerAdapter

    private lateinit var viewPager: ViewPager

    private lateinit var tabLayout: TabLayout

    private val mainViewModel: NotificationsViewModel by viewModel()

    override fun populateContent(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?) {
        val holder = inflater.inflate(R.layout.fragment_menu_notificationscenter_detail, container)
        viewPager = holder.findViewById(R.id.fragment_menu_notificationscenter_viewpager)
        tabLayout = holder.findViewById(R.id.fragment_menu_notificationscenter_tablayout)

        // The listener is attached before the adapter exists, but it only reads pagerAdapter when
        // a page is selected.
        viewPager.addOnPageChangeListener(viewPagerListener)

        pagerAdapter = NotificationPagerAdapter(childFragmentManager)
        viewPager.adapter = pagerAdapter
        tabLayout.setupWithViewPager(viewPager)
    }

    /**
     * Looks the product up with getOrNull, so a position with no page sends no tracking and marks
     * nothing as read.
     */
    private val viewPagerListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            pagerAdapter.pages.getOrNull(position)?.product?.let { product ->
                val omnitureValues = TrackingPairList()
                omnitureValues.add(OmnitureTrackState("voice of vodafone - view notification"))
                omnitureValues.add(OmnitureReplacer("<notification title>", product.name))
                omnitureTracker.trackByList(activity, Session.getInstance(), omnitureValues)
                analyticsTracker.trackScreen(analyticsTracker.createScreenContext(omnitureTracker.getPageName(omnitureValues), null))

                // The parent container is consumed only once, on the first page shown
                val screen = arguments?.getString("mva.intent.extra.nba.PARENT_APP_CONTAINER_OPEN")?.let {
                    // valueOf throws IllegalArgumentException if the extra does not match an
                    // AppScreen constant name.
                    AppScreen.valueOf(it)
                }
                if (screen != null) {
                    arguments?.remove("mva.intent.extra.nba.PARENT_APP_CONTAINER_OPEN")
                    mainViewModel.markAsReadFor(product, screen)
                } else {
                    // Every later page selection ends here, because the container extra has been
                    // removed.
                    mainViewModel.markAsRead(product)
                }
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    }

    private fun updatePages(products: List<NotificationProduct>) {

        // An empty list always counts as a change, so the pager is emptied and the screen is
        // closed below.
        val productsChanged = if (products.isEmpty()) {
            true
        } else if (pagerAdapter.count != products.size) {
            true
        } else {
            val pageProducts = pagerAdapter.pages.map { it.product }

            // When the sizes match, ids are compared pairwise in order. For example, pages [a, b]
            // and products [a, c] count as changed, but [a, b] and [a, b] do not, and the existing
            // pages are kept.
            pageProducts.zip(products).any { it.first.id != it.second.id }
        }
        if (productsChanged) {
            var position = viewPager.currentItem
            // Remembers the id of the page on screen. On the first load there are no pages, so the
            // id comes from the selected campaign product argument.
            val selectedId = if (pagerAdapter.count > 0) {
                pagerAdapter.pages.getOrNull(position)?.product?.id
            } else {
                arguments?.getString("mva.intent.extra.nba.SELECTED_CAMPAIGN_PRODUCT_ID")
            }

            // Products that are neither notification type are dropped, so the page count can be
            // lower than products.size.
            pagerAdapter.setPages(products.mapNotNull { product ->
                when (product) {
                    is NbaNotification -> {
                        val fragment =  NbaDetailFragment.newInstance(product, mainViewModel.getNbaAppContainer2()!!)
                        PagerPage(product, fragment)
                    }
                    is NbaNotification2 -> {
                        val fragment = NotificationsCenterNbaLegacyCampaignProductDetailFragment.newInstance(product)
                        PagerPage(product, fragment)
                    }
                    else -> null
                }
            })

            if (pagerAdapter.count != 0) {
                // If the remembered id is gone, position stays at the old index. For example, if
                // page 3 of 4 is removed, index 3 is requested, and ViewPager clamps it to the
                // last of the 3 pages.
                pagerAdapter.pages.indexOfFirst { it.product.id == selectedId }.let {
                    if (it != -1) {
                        position = it
                    }
                }

                viewPager.setCurrentItem(position, false)
                // setCurrentItem does not notify the listener when the page stays at 0
                if (position == 0) {
                    viewPagerListener.onPageSelected(0)
                }
            } else {
                // When no pages remain, the fragment leaves the screen instead of showing an empty
                // pager.
                requireActivity().onBackPressed()
            }
        }

        // Tabs are shown only when there is more than one page to switch between.
        if (pagerAdapter.count > 1) {
            tabLayout.visibility = View.VISIBLE
        } else {
            tabLayout.visibility = View.GONE
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must run before the observer below is registered, because building NbaNotification
        // pages reads getNbaAppContainer2() with !!.
        mainViewModel.setNbaAppContainer(AppScreen.CAMPAIGN_PAGE)

        mainViewModel.visibleNotifications.observe(viewLifecycleOwner) { products ->
            updatePages(products)
        }
    }

    /**
     * Pairs a product with the fragment built for it, so the adapter can return it and page
     * lookups can read the product.
     */
    private class PagerPage(val product: NotificationProduct, val fragment: Fragment)

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed
     * state.
     */
    private class NotificationPagerAdapter(fragmentManager: FragmentManager) :
        FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        private var _pages: List<PagerPage> = emptyList()
        val pages get() = _pages

        fun setPages(pages: List<PagerPage>) {
            this._pages = pages
            // Without this call, ViewPager would not see the new page list.
            notifyDataSetChanged()
        }

        override fun getCount(): Int = _pages.size

        /**
         * Returns the fragment built in updatePages rather than creating a new one.
         */
        override fun getItem(position: Int): Fragment = _pages[position].fragment

        // Forces all pages to be recreated whenever the data set changes
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }
    }

}
