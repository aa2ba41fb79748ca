/*
 * Builds the large card view with a title and icon, a description or warning message, and an
 * address line. The card configuration supplies the texts and icon URLs, while the optional
 * address response decides whether the warning applies and supplies the address. Icons load
 * asynchronously and are hidden when their URL is empty or loading fails.
 */
package com.ixvoza.mCare.ui.custom;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.model.Card;
import com.ixvoza.mCare.model.MediaCacheEntry;
import com.ixvoza.mCare.model.responses.AddressResponse;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.helpers.ImageLoader;
import com.ixvoza.mCare.ui.models.DashboardViewModel;
import com.ixvoza.mCare.utils.StringUtils;

public class DashboardLargeTvNetVozCard extends DashboardCardBuilder {

    @Override View createLargeView(LayoutInflater inflater, ViewGroup parent, DashboardViewModel.DashboardItem dashboardItem, DashboardCardFragment.CardClickListener listener, ImageLoader imageLoader) {

        Card card = dashboardItem.config;
        AddressResponse response = dashboardItem.tvNetVozResponse;

        // Inflated without attaching to the parent; the caller adds the returned view.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.mva10_dashboard_card_large_content_tvnetvoz, parent, false);

        MCareTextView titleTextView = (MCareTextView) view.findViewById(R.id.dashboard_card_large_tvnetvoz_title);
        final ImageView titleIconImageView = (ImageView) view.findViewById(R.id.dashboard_card_large_tvnetvoz_title_icon);

        final ImageView warnIconImageView = (ImageView) view.findViewById(R.id.dashboard_card_large_tvnetvoz_description_warn_icon);
        MCareTextView descriptionTextView = (MCareTextView) view.findViewById(R.id.dashboard_card_large_tvnetvoz_description);

        MCareTextView addressTextView = (MCareTextView) view.findViewById(R.id.dashboard_card_large_tvnetvoz_address);

        applyTextColor(descriptionTextView, titleTextView,addressTextView);

        String icon = card.getIcon();
        if (!TextUtils.isEmpty(icon)) {
            // Visibility is set only inside the load callback, so the icon appears once loading
            // succeeds and is hidden on failure.
            imageLoader.load(icon).intoWithCallback(titleIconImageView, new ImageLoader.ImageLoadCallback() {
                @Override public void onResult(boolean success, MediaCacheEntry entry) {
                    titleIconImageView.setVisibility(success ? View.VISIBLE : View.GONE);
                }
            });
        }
        else {
            titleIconImageView.setVisibility(View.GONE);
        }

        //--------------------------------
        // Warning message icon
        //--------------------------------

        if (response != null && response.isApplyWarning()) {
            // A warning needs a response that flags it; the warning message then replaces the
            // normal description, and its icon loads the same way as the title icon.
            String warningIcon = card.getWarnMessageIcon();
            if (!TextUtils.isEmpty(warningIcon)) {
                imageLoader.load(warningIcon).intoWithCallback(warnIconImageView, new ImageLoader.ImageLoadCallback() {
                    @Override public void onResult(boolean success, MediaCacheEntry entry) {
                        warnIconImageView.setVisibility(success ? View.VISIBLE : View.GONE);
                    }
                });
            }
            else {
                warnIconImageView.setVisibility(View.GONE);
            }
            descriptionTextView.setText(StringUtils.sanitize(card.getWarnMessage()));
        }
        else {
            // Without a response or warning flag, the warning icon is hidden and the plain
            // description is shown.
            warnIconImageView.setVisibility(View.GONE);
            descriptionTextView.setText(StringUtils.sanitize(card.getDescription()));
        }

        // Empty titles are set to an empty string directly instead of being passed through
        // sanitize.
        if (!TextUtils.isEmpty(card.getTitle())) {
            titleTextView.setText(StringUtils.sanitize(card.getTitle()));
        }
        else {
            titleTextView.setText("");
        }

        // Without a response the address view keeps whatever text the layout gives it.
        if (response != null) {
            addressTextView.setText(StringUtils.sanitize(response.getAddressOrAccessId()));
        }

        return view;
    }

}
