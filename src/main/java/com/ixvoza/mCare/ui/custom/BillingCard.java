/*
 * Builds the large and medium dashboard views for a billing card, filling them from the card
 * config and the item's billing response. Each view method inflates a shared layout, tints its
 * text, switches to the warning icon when the response flags a warning, loads that icon
 * asynchronously and sets the texts. A missing response leaves the billing fields blank.
 * applyStyle calls the parent first and then, for an item with a warning, overwrites the inherited
 * background and text colours with the warning ones.
 */
package com.ixvoza.mCare.ui.custom;

import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.model.Card;
import com.ixvoza.mCare.model.GenericText;
import com.ixvoza.mCare.model.MediaCacheEntry;
import com.ixvoza.mCare.model.responses.BillingResponse;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.helpers.ImageLoader;
import com.ixvoza.mCare.ui.models.DashboardViewModel;
import com.ixvoza.mCare.utils.SpanBuilder;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

public class BillingCard extends DashboardCardBuilder {

    @Override
    View createLargeView(LayoutInflater inflater,
                         ViewGroup container,
                         DashboardViewModel.DashboardItem item,
                         DashboardCardFragment.CardClickListener clickListener,
                         ImageLoader imageLoader) {

        final Card card = item.config;
        BillingResponse billingResponse = item.billResponse;
        // Returned unattached (attachToRoot false); the caller adds it to the container.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.mva10_dashboard_card_large_content_general, container, false);
        TextView title = root.findViewById(R.id.dashboard_card_large_title);
        final ImageView titleIcon = root.findViewById(R.id.dashboard_card_large_title_icon);
        TextView mainValue = root.findViewById(R.id.dashboard_card_large_main_value);
        ProgressBar progress = root.findViewById(R.id.dashboard_card_large_progressbar);
        LinearLayout extraLabelsContainer = root.findViewById(R.id.dashboard_card_large_extra_labels_container);
        TextView extraActionDescription = root.findViewById(R.id.dashboard_card_large_extra_action_descriptor);

        // Applies the inherited text colour before content is set; the last-billing label made
        // later gets its own applyTextColor call.
        applyTextColor(mainValue, title, extraActionDescription);
        // The progress bar is hidden with INVISIBLE, so its space in the shared layout is kept.
        progress.setVisibility(View.INVISIBLE);

        String iconUrl = card.getIcon();
        // The warning icon replaces the normal one only for a non-null response whose warning flag
        // is set.
        if (billingResponse != null && billingResponse.isApplyWarning()) {
            iconUrl = card.getWarnIcon();
        }

        // With no icon URL nothing is loaded and the icon view is removed from layout.
        if (!TextUtils.isEmpty(iconUrl)) {
            imageLoader.load(iconUrl).intoWithCallback(titleIcon, new ImageLoader.ImageLoadCallback(){
                @Override
                public void onResult(boolean result, MediaCacheEntry entry) {
                    // Visibility follows the load result, so a failed load does not leave a blank
                    // slot.
                    titleIcon.setVisibility(result ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            titleIcon.setVisibility(View.GONE);
        }

        // An empty or null title clears the view instead of being looked up through
        // StringUtils.getText.
        if (!TextUtils.isEmpty(card.getTitle())) {
            title.setText(StringUtils.getText(card.getTitle()));
        } else {
            title.setText("");
        }

        if (billingResponse != null) {
            // The billing value is enlarged 2.625 times and the billing text follows after a space
            // at normal size, e.g. "30" and "€" show as "30 €" with the figure large.
            Spanned current = billingResponse.getCurrentBillingValue().toStringHTML();
            Spanned currency = billingResponse.getCurrentBillingText().toStringHTML();
            SpanBuilder spanBuilder = new SpanBuilder();
            spanBuilder.append(current, new RelativeSizeSpan(2.625f), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    .append(" " + currency);
            mainValue.setText(spanBuilder);

            // Cleared first, so the container ends with at most the single last-billing label.
            extraLabelsContainer.removeAllViews();
            if (billingResponse.getLastBillingText() != null) {
                TextView extraLabel = (MCareTextView) inflater.inflate(R.layout.mva10_view_dashboard_card_large_page_extra_label_item, extraLabelsContainer, false);
                extraLabel.setText(billingResponse.getLastBillingText().toStringHTML());
                applyTextColor(extraLabel);
                extraLabelsContainer.addView(extraLabel);
            }
        }

        // Billing cards hide the extra action caption that the shared large layout provides.
        extraActionDescription.setVisibility(View.GONE);

        return root;
    }

    @Override
    View createMediumView(LayoutInflater inflater,
                          ViewGroup container,
                          DashboardViewModel.DashboardItem item,
                          DashboardCardFragment.CardClickListener clickListener,
                          ImageLoader imageLoader) {

        final Card card = item.config;
        BillingResponse billingResponse = item.billResponse;
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.mva10_dashboard_card_medium_content_general, container, false);
        TextView title = root.findViewById(R.id.dashboard_card_medium_title);
        final ImageView titleIcon = root.findViewById(R.id.dashboard_card_medium_title_icon);
        TextView description = root.findViewById(R.id.dashboard_card_medium_description);
        TextView mainValue = root.findViewById(R.id.dashboard_card_medium_main_value);
        TextView extraInfo = root.findViewById(R.id.dashboard_card_medium_extra_info);

        applyTextColor(mainValue, title, description, extraInfo);

        String iconUrl = card.getIcon();
        // Only a present response that flags a warning selects the warning icon.
        if (billingResponse != null && billingResponse.isApplyWarning()) {
            iconUrl = card.getWarnIcon();
        }

        if (!TextUtils.isEmpty(iconUrl)) {
            imageLoader.load(iconUrl).intoWithCallback(titleIcon, new ImageLoader.ImageLoadCallback(){
                @Override
                public void onResult(boolean result, MediaCacheEntry entry) {
                    titleIcon.setVisibility(result ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            titleIcon.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(card.getTitle())) {
            title.setText(StringUtils.getText(card.getTitle()));
        } else {
            title.setText("");
        }

        // Each text stays null without a response and is shown as an empty string below.
        GenericText descriptionText = null;
        GenericText mainValueText = null;
        GenericText extraInfoText = null;

        if (billingResponse != null) {
            descriptionText = billingResponse.getCurrentBillingText();
            mainValueText = billingResponse.getCurrentBillingValue();
            extraInfoText = billingResponse.getLastBillingText();
        } else {
            // A null response is logged and the view is still built with blank texts.
            AppLogger.logDebug(AppLogger.LogCategory.UI, "Provided detailData is null!");
        }

        // Here the billing text, the value and the last-billing text fill three separate fields
        // instead of one combined span.
        description.setText(descriptionText != null ? descriptionText.toStringHTML() : "");
        mainValue.setText(mainValueText != null ? mainValueText.toStringHTML() : "");
        extraInfo.setText(extraInfoText != null ? extraInfoText.toStringHTML() : "");

        return root;
    }

    @Override
    void applyStyle(DashboardViewModel.DashboardItem item) {
        super.applyStyle(item);

        /* Override background and text colors for apply card warning */
        if (item.hasApplyWarning()) {
            // Set after super.applyStyle, so the warning colours and background take the place of
            // the normal ones.
            backgroundColor = item.config.getWarnBackgroundColor();
            backgroundImage = item.config.getWarnBackgroundImage();
            textColor = item.config.getWarnFontColor();
        }
    }

}
