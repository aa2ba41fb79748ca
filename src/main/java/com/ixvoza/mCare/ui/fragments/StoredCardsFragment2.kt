/*
 * Builds the stored-cards screen: a header title, a tab strip in the subheader and a ViewPager
 * holding an automatic top-up page and a one-click cards page. tabLayout is assigned in
 * setupSubheader and used in setupContent, so the subheader has to be set up first. An optional
 * int argument picks the tab shown at start.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixvoza.mCare.R
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.base.PagerFragmentAdapter
import com.ixvoza.mCare.utils.StringUtils

class StoredCardsFragment2 : BaseHeaderFragment() {

    companion object {
        /**
         * Argument key whose int value is the index of the initial tab: 0 for automatic top-up, 1
         * for one-click cards.
         */
        const val AUTOMATIC_TOPUP_CARDS_TAB = "AUTOMATIC_TOPUP_CARDS_TAB"
    }

    private class StoredCardsPagerAdapter(
        fm: FragmentManager,
        private val pages: List<TabItem>
    ) : PagerFragmentAdapter(fm) {

        override fun getItem(i: Int): Fragment {
            return pages[i].fragment
        }

        override fun getCount(): Int {
            return pages.size
        }

        /**
         * Returns the fragment's index in the page list, or -1 if it is not one of these pages.
         */
        override fun getItemPosition(obj: Any): Int {
            return pages.map { it.fragment }.indexOf(obj)
        }

        override fun getPageTitle(i: Int): CharSequence {
            // Tab titles are text keys resolved through StringUtils at display time.
            return StringUtils.getText(pages[i].tabTitleKey)
        }
    }

    private class TabItem(val tabTitleKey: String, val fragment: Fragment)

    private lateinit var contentViewPager: ViewPager
    private lateinit var tabLayout: TabLayout

    override fun setHeaderTitle(headerTitleView: MCareTextView) {
        headerTitleView.setSanitizedText("texts.mva10.storedcards.title")
    }

    override fun setupSubheader(inflater: LayoutInflater, group: ViewGroup) {
        val headerRoot = inflater.inflate(R.layout.stored_cards_subheader, group, true) as ViewGroup
        tabLayout = headerRoot.findViewById(R.id.stored_cards_tablayout)
    }

    override fun setupContent(inflater: LayoutInflater, container: ViewGroup, bundle: Bundle?) {
        val contentRoot =
            inflater.inflate(R.layout.mva10_fragment_viewpager, container, true)
        contentViewPager = contentRoot.findViewById(R.id.mva10_fragment_viewPager)
        // A missing key or missing arguments both give 0, the automatic top-up tab.
        val requestedPage = arguments?.getInt(AUTOMATIC_TOPUP_CARDS_TAB) ?: 0
        val pages = arrayListOf(
            TabItem(
                "texts.mva10.storedcards.automatic.tab.title",
                AutomaticTopUpFragment()
            ),
            TabItem(
                "texts.mva10.storedcards.oneclick.tab.title",
                StoredCardsFragment()
            )
        )
        contentViewPager.adapter = StoredCardsPagerAdapter(
            childFragmentManager,
            pages
        )
        // Jumps without animation. Calling setupWithViewPager afterwards lets the tab strip pick
        // up the already selected page.
        contentViewPager.setCurrentItem(requestedPage, false)
        // With two pages, this keeps both fragments alive instead of recreating them on each
        // switch.
        contentViewPager.offscreenPageLimit = 2
        // Tabs are created from the adapter's page titles, so their order follows the pages list.
        tabLayout.setupWithViewPager(contentViewPager)
        tabLayout.tabMode = TabLayout.MODE_FIXED
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
    }

    override fun hasBackButton(): Boolean {
        return false
    }
}
