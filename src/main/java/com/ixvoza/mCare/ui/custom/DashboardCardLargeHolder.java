/*
 * Builds the large dashboard card, a paged carousel of usage counters with dot tabs beneath it.
 * The header first shows the card config's title and icon. Once counters are bound, a page-change
 * listener replaces them with the selected counter's name and icon, records the name for
 * getCurrentTitle and reports the consumption warning through the inherited callback. A trailing
 * empty page, when the adapter shows one, cannot stay selected: selecting it notifies the click
 * listener and swipes back. The listener is invoked by hand for page 0 so the header shows the
 * first counter right after binding.
 */
package com.ixvoza.mCare.ui.custom;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.model.Card;
import com.ixvoza.mCare.model.DashboardItemConfigCounters;
import com.ixvoza.mCare.model.GenericText;
import com.ixvoza.mCare.model.MediaCacheEntry;
import com.ixvoza.mCare.model.responses.CountersResponse;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.helpers.ImageLoader;
import com.ixvoza.mCare.ui.models.DashboardViewModel;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import org.koin.java.KoinJavaComponent;

public class DashboardCardLargeHolder extends DashboardCardBuilder {
    /**
     * Last non-empty counter name shown in the header. Only the page listener writes it, so it
     * stays null until a page with a name is selected.
     */
    private String currentTitle;

    public DashboardCardLargeHolder() {
        AnalyticsTracker2 analytics = KoinJavaComponent.get(AnalyticsTracker2.class);
    }

    @Override
    View createLargeView(LayoutInflater inflater, ViewGroup container, final DashboardViewModel.DashboardItem item, final DashboardCardFragment.CardClickListener clickListener, final ImageLoader imageLoader) {
        // Both config and countersResponse are dereferenced without checks, so the item must carry
        // both.
        final Card config = item.config;
        CountersResponse counters = item.countersResponse;

        ViewGroup cardContent = (ViewGroup) inflater.inflate(R.layout.mva10_dashboard_card_large_content_paged, container, false);
        final MCareTextView titleTextView = (MCareTextView) cardContent.findViewById(R.id.dashboard_card_large_title);
        final ImageView titleImageView = (ImageView) cardContent.findViewById(R.id.dashboard_card_large_title_icon);
        TabLayout tabLayout = (TabLayout) cardContent.findViewById(R.id.dashboard_card_large_dots_tablayout);
        final ViewPager pager = (ViewPager) cardContent.findViewById(R.id.dashboard_card_large_pager);

        applyTextColor(titleTextView);

        //set icon
        if (!TextUtils.isEmpty(config.getIcon())) {
            imageLoader.load(config.getIcon()).intoWithCallback(titleImageView, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onResult(boolean success, MediaCacheEntry result) {
                    titleImageView.setVisibility(success ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            titleImageView.setVisibility(View.GONE);
        }

        //set title
        if (!TextUtils.isEmpty(config.getTitle())) {
            titleTextView.setText(StringUtils.sanitize(config.getTitle()));
        }
        else {
            titleTextView.setText("");
        }

        final DashboardCardCountersPagerAdapter adapter = new DashboardCardCountersPagerAdapter(container.getContext());
        final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Example: three counters plus the empty page give a count of 4. Selecting
                // position 3 notifies the click listener and animates back to position 2, which
                // fires this listener again for the real last counter.
                if (adapter.isShowEmpty() && position == adapter.getCount() - 1) {
                    if (null != clickListener) {
                        clickListener.onPageSelected();
                    }
                    pager.setCurrentItem(position - 1, true);
                    return;
                }

                final String counterIconUrl = adapter.getCounterIcon(position);
                if (!TextUtils.isEmpty(counterIconUrl)) {
                    imageLoader.load(counterIconUrl).intoWithCallback(titleImageView, new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onResult(boolean success, MediaCacheEntry result) {
                            titleImageView.setVisibility(success ? View.VISIBLE : View.GONE);
                        }
                    });
                } else {
                    titleImageView.setVisibility(View.GONE);
                }

                CharSequence counterName = adapter.getCounterName(position);
                if (!TextUtils.isEmpty(counterName) && null != titleTextView) {
                    titleTextView.setText(counterName);
                    currentTitle = counterName.toString();
                }

                // When the counter reports exceeded consumption on a counters config, the callback
                // receives the config's border color, or white when none is set, together with the
                // counter's top label. Otherwise it receives -1 and null.
                if (callback != null) {
                    Boolean hasExceeded = adapter.getConsumptionWarning(position);
                    if (hasExceeded != null && hasExceeded && config instanceof DashboardItemConfigCounters) {
                        GenericText counterTopLabel = adapter.getCounterTopLabel(position);

                        String borderColor = ((DashboardItemConfigCounters) config).getBorderColor();
                        if (!TextUtils.isEmpty(borderColor)) {
                            callback.onAction(Color.parseColor(borderColor), counterTopLabel, -1);
                        } else {
                            callback.onAction(Color.WHITE, counterTopLabel, -1);
                        }
                    } else {
                        callback.onAction(-1, null, -1);
                    }
                }
            }
        };

        pager.setAdapter(adapter);

        // Clear onpageChangeListeners before adding another new one
        pager.clearOnPageChangeListeners();

        tabLayout.setupWithViewPager(pager);

        pager.addOnPageChangeListener(pageListener);
        adapter.setCardAndListener(config, clickListener);
        adapter.setCounters(counters.getCounters(), counters.hasMoreCountersToShow());

        // Dots appear only when there are at least two counters to page between.
        if (counters.getCounters().size() > 1) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        try {
            //Ensure 1st card is set
            if (counters.getCounters().size() > 0) {
                // Called directly because setCurrentItem on the page already shown does not fire
                // onPageSelected, so the header would otherwise keep the config title and icon.
                pageListener.onPageSelected(0);
                pager.setCurrentItem(0, false);
            }
        } catch (Exception e) {
            //Don't make a big fuss about it
            AppLogger.logDebugWithThrowable(AppLogger.LogCategory.UI, "Not serious exception occurred when resetting pager", e);
        }

        return cardContent;
    }

    /**
     * Returns an empty string instead of null until the listener has set a title.
     */
    public String getCurrentTitle() {
        if (currentTitle == null)
            return "";
        return currentTitle;
    }
}
