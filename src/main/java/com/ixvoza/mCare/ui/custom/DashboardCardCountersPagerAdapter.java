/*
 * Pages a dashboard card's usage counters in a ViewPager, one page per counter plus an optional
 * trailing empty page. setCounters copies the list, appends a null placeholder when an empty page
 * is wanted and calls notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, the
 * pager then rebuilds every page. instantiateItem chooses among three layouts: the empty page at
 * the last position, a locked page for a counter with lock info, or a general page with the value,
 * a progress bar, info labels and an optional button. General pages read colours from the card, so
 * setCardAndListener has to run before they are built.
 */
package com.ixvoza.mCare.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.model.Card;
import com.ixvoza.mCare.model.GenericText;
import com.ixvoza.mCare.model.UsageCounter3;
import com.ixvoza.mCare.model.types.ServiceFeatureType;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.utils.SpanBuilder;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class DashboardCardCountersPagerAdapter extends PagerAdapter {

    /**
     * Size ratios against the base text size: the counter value is drawn 2.625 times and the unit
     * 1.74 times, while the consumption description stays at normal size.
     */
    private static final float COUNTER_VALUE_FONT_RATIO = 2.625f;
    private static final float COUNTER_UNIT_FONT_RATIO = 1.740f;

    protected Context context;
    protected boolean showEmpty;
    /**
     * May end with a null entry that stands for the empty page when showEmpty is set.
     */
    protected List<UsageCounter3> counters;
    protected DashboardCardFragment.CardClickListener clickListener;
    protected Card card;

    DashboardCardCountersPagerAdapter(Context context) {
        this.context = context;
        // Until setCounters runs the adapter has no pages and no empty page.
        showEmpty = false;
        counters = new ArrayList<>();
    }

    /**
     * Returns the warning flag of the counter at position, or null when the counter list itself is
     * null.
     */
    public Boolean getConsumptionWarning(int position) {
        if (counters != null && position <= counters.size()) {
            return counters.get(position).getCounterConsumptionWarning();
        } else {
          return null;
        }
    }

    public CharSequence getCounterName(int position) {
        if (counters != null && position <= counters.size()) {
            return counters.get(position).getCounterName().toStringHTML();
        } else {
            return null;
        }
    }

    public String getCounterIcon(int position) {
        if (counters != null && position <= counters.size()) {
            return counters.get(position).getCounterIcon();
        } else {
            return null;
        }
    }

    public GenericText getCounterTopLabel(int position) {
        if (counters != null && position <= counters.size()) {
            return counters.get(position).getCounterTopLabelText();
        } else {
            return null;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Each page object is the view itself, so removing that view from the container removes
        // the page.
        container.removeView((View) object);
    }

    public boolean isShowEmpty() {
        return showEmpty;
    }

    public void setCardAndListener(Card card, DashboardCardFragment.CardClickListener clickListener) {
        this.card = card;
        this.clickListener = clickListener;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Copies into a fresh list, so later changes to the caller's list do not alter the pages; a
     * null list gives no counters.
     */
    public void setCounters(List<UsageCounter3> counters, boolean showEmpty) {
        this.counters = new ArrayList<>();
        if (counters != null) {
            this.counters.addAll(counters);
        }

        this.showEmpty = showEmpty;
        if (showEmpty) {
            // The null entry is counted by getCount, e.g. two counters with showEmpty give three
            // pages and position 2 becomes the empty page.
            this.counters.add(null);
        }

        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return counters.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager discard and recreate every page on notifyDataSetChanged
        // instead of reusing old views.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity comparison works because instantiateItem returns the very view it adds to the
        // container.
        return view == o;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        UsageCounter3 counter = counters.get(position);

        //last card represents "Empty card"
        if (showEmpty && position == counters.size() - 1) {
            View emptyPage = inflater.inflate(R.layout.mva10_dashboard_card_large_pageritem_empty, container, false);
            container.addView(emptyPage);
            return emptyPage;
        } else if (counter != null && counter.getCounterLockInfo() != null) {
            ViewGroup lockedCard = (ViewGroup) inflater.inflate(R.layout.mva10_dashboard_card_large_pageritem_locked, container, false);

            MCareTextView descriptionView = lockedCard.findViewById(R.id.dashboard_card_large_pageritem_locked_description);
            String textKey = "texts.mva10.dashboard.counter.locked.extralimits";
            // Only NET_NEUTRALITY gets its own text; every other lock type uses the extra-limits
            // text.
            if (ServiceFeatureType.NET_NEUTRALITY.equals(counter.getCounterLockInfo().getLockType())) {
                textKey = "texts.mva10.dashboard.counter.locked.netneutrality";
            }
            // If setSanitizedText yields empty text for the key, the view is cleared explicitly.
            if (TextUtils.isEmpty(descriptionView.setSanitizedText(textKey))) {
                descriptionView.setText("");
            }

            lockedCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception from the tracking call is caught and logged as a warning, so a
                    // tap on a locked page cannot crash the pager.
                    try {
                        AppLogger.logDebug(AppLogger.LogCategory.UI, "Gonna execute lock clickAction");
                        if (clickListener != null) {
                            clickListener.trackLockClick(v, counter.getCounterLockInfo());
                        }
                    } catch (Exception e) {
                        AppLogger.logWarningWithThrowable(AppLogger.LogCategory.UI, "Error deeplink try.", e);
                    }
                }
            });

            container.addView(lockedCard);
            return lockedCard;

        } else {
            ViewGroup cardPage = (ViewGroup) inflater.inflate(R.layout.mva10_dashboard_card_large_pageritem_general, container, false);

            TextView mainValue = cardPage.findViewById(R.id.dashboard_card_large_page_main_value);
            ProgressBar progressBar = cardPage.findViewById(R.id.dashboard_card_large_page_progressbar);
            LinearLayout labelsContainer = cardPage.findViewById(R.id.dashboard_card_large_page_extra_labels_container);
            TextView extraActionDescription = cardPage.findViewById(R.id.dashboard_card_large_page_extra_action_descriptor);
            MCareButton extraActionButton = cardPage.findViewById(R.id.dashboard_card_large_page_extra_action_button);

            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // the font colour must be a valid colour string.
            if (!TextUtils.isEmpty(card.getFontColor())) {
                mainValue.setTextColor(Color.parseColor(card.getFontColor()));
                extraActionDescription.setTextColor(Color.parseColor(card.getFontColor()));
            }

            if (counter != null) {
                // Value, unit and description are joined with spaces and sized separately, e.g.
                // "3", "GB" and "left" give "3 GB left" with the number largest and the unit next.
                Spanned value = counter.getCounterCurrentValue().toStringHTML();
                Spanned unit = counter.getCounterCurrentUnit().toStringHTML();
                Spanned description = counter.getCounterConsumptionText().toStringHTML();
                SpanBuilder spanBuilder = new SpanBuilder();
                spanBuilder.append(value, new RelativeSizeSpan(COUNTER_VALUE_FONT_RATIO), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        .append(" " + unit, new RelativeSizeSpan(COUNTER_UNIT_FONT_RATIO), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        .append(" " + description);
                mainValue.setText(spanBuilder);

                //Update the progressbar progress Color and fill it according consumed value
                LayerDrawable layerList = (LayerDrawable) progressBar.getProgressDrawable().mutate();
                Drawable progressDrawable = layerList.findDrawableByLayerId(android.R.id.progress);

                String progressBarColor = null;
                if (!TextUtils.isEmpty(card.getProgressBarColor())) {
                    progressBarColor = card.getProgressBarColor();
                }
                // The progress layer is tinted only when it exists and the card has a colour;
                // otherwise the drawable keeps its default colour.
                if (progressDrawable != null && progressBarColor != null) {
                    progressDrawable.mutate().setColorFilter(Color.parseColor(progressBarColor), PorterDuff.Mode.SRC_IN);
                }
                //Redraw the layerlist
                layerList.setDrawableByLayerId(android.R.id.progress, progressDrawable);
                progressBar.setProgressDrawable(layerList);
                // The consumption percentage is treated as a fraction: it is multiplied by 100 and
                // rounded, e.g. 0.456 becomes 46.
                progressBar.setProgress((int) Math.round((counter.getCounterConsumptionPercentage() * 100.0)));

                // Labels are cleared and then added one per non-null info text, each tinted with
                // the card font colour when one is set.
                labelsContainer.removeAllViews();
                for (GenericText text : counter.getCounterInfoTexts()) {
                    if (text == null) continue;

                    TextView label = (MCareTextView) inflater.inflate(R.layout.mva10_view_dashboard_card_large_page_extra_label_item, labelsContainer, false);
                    label.setText(text.toStringHTML());
                    if (!TextUtils.isEmpty(card.getFontColor())) {
                        label.setTextColor(Color.parseColor(card.getFontColor()));
                    }
                    labelsContainer.addView(label);
                }

                // The button is made visible only when it has a label and a non-empty action;
                // otherwise it keeps its visibility from the layout.
                if (counter.getCounterBottomButton() != null &&
                        counter.getCounterBottomButton().getLabel() != null &&
                        !TextUtils.isEmpty(counter.getCounterBottomButton().getAction())) {
                    extraActionButton.setVisibility(View.VISIBLE);
                    extraActionButton.setHtmlText(counter.getCounterBottomButton().getLabel());
                    extraActionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickListener != null) {
                                // The deeplink action is read from the counter at click time and
                                // passed to the card listener.
                                clickListener.openDeeplink(v, counter.getCounterBottomButton().getAction());
                            }
                        }
                    });

                }
            }

            // The extra action caption is always hidden on counter pages.
            extraActionDescription.setVisibility(View.GONE);

            if (clickListener != null) {
                // The whole page forwards taps to the card listener, which is itself a
                // View.OnClickListener.
                cardPage.setOnClickListener(clickListener);
            }

            // The page must be added to the container before it is returned, since the pager only
            // shows views that instantiateItem attached.
            container.addView(cardPage);
            return cardPage;
        }
    }

}
