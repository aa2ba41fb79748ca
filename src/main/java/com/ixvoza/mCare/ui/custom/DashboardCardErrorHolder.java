/*
 * Builds the error variant of a dashboard card. It inflates the sizeless error layout and fills
 * the title and icon from the item's card config when one is present. It shows the item's error
 * message unless the holder was created for the "small" size. The icon loads asynchronously
 * through the ImageLoader, and the load callback decides whether it is visible.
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
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.helpers.ImageLoader;
import com.ixvoza.mCare.ui.models.DashboardViewModel;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

public class DashboardCardErrorHolder extends DashboardCardBuilder {

    /**
     * Size label given at construction; only the value "small" changes behaviour, and it does so
     * by blanking the error message.
     */
    private final String size;

    public DashboardCardErrorHolder(String size) {
        this.size = size;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, final DashboardViewModel.DashboardItem item, String traceId, DashboardCardFragment.CardClickListener clickListener, final ImageLoader imageLoader) {
        final ViewGroup cardContent = (ViewGroup) inflater.inflate(R.layout.mva10_dashboard_card_sizeless_content_error, container, false);
        final MCareTextView title = (MCareTextView) cardContent.findViewById(R.id.dashboard_card_error_title);
        final ImageView titleIcon = (ImageView) cardContent.findViewById(R.id.dashboard_card_error_title_icon);
        final MCareTextView errorMessage = (MCareTextView) cardContent.findViewById(R.id.dashboard_card_error_description);

        final Card config = item.config;
        if (config != null) {
            applyStyle(item);
            applyTextColor(title, errorMessage);

            if (!TextUtils.isEmpty(config.getIcon())) {
                imageLoader.load(config.getIcon()).intoWithCallback(titleIcon, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onResult(boolean success, MediaCacheEntry result) {
                        // The icon is hidden when the image fails to load, so a failed load leaves
                        // no empty space in the header.
                        titleIcon.setVisibility(success ? View.VISIBLE : View.GONE);
                    }
                });
            } else {
                titleIcon.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(config.getTitle())) {
                title.setText(StringUtils.sanitize(config.getTitle()));
                title.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.GONE);
            }
        }
        else
            AppLogger.logDebug(AppLogger.LogCategory.UI, "config is null! Will show error message only!");
        // With a null config the title and icon keep whatever the layout defines, and only this
        // message is set. Example: size "small" blanks the text even when a message exists, while
        // a null size shows it, because "small".equals(null) is false.
        if (!"small".equals(size) && !TextUtils.isEmpty(item.errorMessage)) {
            errorMessage.setText(item.errorMessage);
        } else {
            errorMessage.setText("");
        }

        return cardContent;
    }
}
