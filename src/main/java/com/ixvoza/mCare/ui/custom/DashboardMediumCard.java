/*
 * Builds the medium and small dashboard card views for a card that carries a PointsResponse. The
 * medium view inflates its own layout and loads the configured title icon asynchronously. It sets
 * the sanitized title and fills the description, main value and extra info from the response's
 * available points, points and expiry, as HTML text. The small view starts from the base builder's
 * small view and only replaces its description with the points value. Missing data never causes a
 * failure, because every text falls back to an empty string.
 */
package com.ixvoza.mCare.ui.custom;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.model.Card;
import com.ixvoza.mCare.model.GenericText;
import com.ixvoza.mCare.model.MediaCacheEntry;
import com.ixvoza.mCare.model.responses.PointsResponse;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.helpers.ImageLoader;
import com.ixvoza.mCare.ui.models.DashboardViewModel;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

public class DashboardMediumCard extends DashboardCardBuilder {

    @Override
    View createMediumView(LayoutInflater inflater, ViewGroup container, DashboardViewModel.DashboardItem dashboardCard, DashboardCardFragment.CardClickListener cardClickListener, ImageLoader imageLoader) {
        Card cardConfig = dashboardCard.config;
        PointsResponse data = dashboardCard.clubeVivaResponse;

        ViewGroup mediumContent = (ViewGroup) inflater.inflate(R.layout.mva10_dashboard_card_medium_content_general, container, false);

        /*title*/
        MCareTextView title = (MCareTextView) mediumContent.findViewById(R.id.dashboard_card_medium_title);
        /** Medium title icon*/
        final ImageView titleIcon = (ImageView) mediumContent.findViewById(R.id.dashboard_card_medium_title_icon);
        /** Medium values description*/
        MCareTextView description = (MCareTextView) mediumContent.findViewById(R.id.dashboard_card_medium_description);
        /** Medium main value */
        MCareTextView mainValue = (MCareTextView) mediumContent.findViewById(R.id.dashboard_card_medium_main_value);
        /** Medium extra information*/
        MCareTextView extraInfo = (MCareTextView) mediumContent.findViewById(R.id.dashboard_card_medium_extra_info);

        // Colour is applied to the four text views before any of their texts are set; the title
        // icon is not among them.
        applyTextColor(mainValue, title, description, extraInfo);
        /*Title Icon*/

        String titleIconUrl = cardConfig.getIcon();
        // TextUtils.isEmpty is also true for null, so a card with no icon URL hides the icon
        // without starting a load.
        if (!TextUtils.isEmpty(titleIconUrl)) {
            imageLoader.load(titleIconUrl).intoWithCallback(titleIcon, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onResult(boolean result, MediaCacheEntry entry) {
                    // A failed load sets the icon to GONE rather than INVISIBLE, so it leaves no
                    // empty slot next to the title.
                    titleIcon.setVisibility(result ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            titleIcon.setVisibility(View.GONE);
        }

        // An empty configured title is shown as blank rather than being looked up.
        if (!TextUtils.isEmpty(cardConfig.getTitle())) {
            title.setText(StringUtils.sanitize(cardConfig.getTitle()));
        } else {
            title.setText("");
        }

        // Starting all three at null means one check per field below covers both cases: a missing
        // response, and a response whose individual field is null.
        GenericText descriptionField = null;
        GenericText mainValueField = null;
        GenericText extraInfoField = null;

        if (data != null) {
            descriptionField = data.getAvailablePoints();
            mainValueField = data.getPoints();
            extraInfoField = data.getExpire();
        } else {
            // This is only logged at debug level; the card is still built and returned, with blank
            // texts.
            AppLogger.logDebug(AppLogger.LogCategory.UI, "Provided detailData is null!");
        }

        description.setText(descriptionField != null ? descriptionField.toStringHTML() : "");
        mainValue.setText(mainValueField != null ? mainValueField.toStringHTML() : "");
        extraInfo.setText(extraInfoField != null ? extraInfoField.toStringHTML() : "");

        return mediumContent;
    }

    @Override
    View createSmallView(LayoutInflater inflater, ViewGroup container, DashboardViewModel.DashboardItem dashboardCard, DashboardCardFragment.CardClickListener cardClickListener, ImageLoader imageLoader) {
        Card cardConfig = dashboardCard.config;
        PointsResponse data = dashboardCard.clubeVivaResponse;

        // The base builder creates the whole small view and only its description is overwritten
        // here. It gets the points value, or becomes blank when there is no response or no points.
        View smallContent = super.createSmallView(inflater, container, dashboardCard, cardClickListener, imageLoader);

        MCareTextView description = (MCareTextView) smallContent.findViewById(R.id.dashboard_card_small_description);

        if (data != null && data.getPoints() != null) {
            description.setText(data.getPoints().toStringHTML());
        } else {
            description.setText("");
        }

        return smallContent;
    }

}
