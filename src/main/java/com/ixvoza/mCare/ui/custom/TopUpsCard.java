package com.ixvoza.mCare.ui.custom;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.helpers.ImageLoader;
import com.ixvoza.mCare.ui.models.DashboardViewModel;
import com.ixvoza.mCare.utils.StringUtils;

/**
 * Dashboard card of the top-ups (TOPUPS_M): the configured title and icon, and in the
 * medium size also the configured description.
 */
public class TopUpsCard extends DashboardCardBuilder {

    @Override
    View createMediumView(LayoutInflater inflater, ViewGroup parent, DashboardViewModel.DashboardItem item, DashboardCardFragment.CardClickListener clickListener, ImageLoader imageLoader) {
        View cardView = super.createMediumView(inflater, parent, item, clickListener, imageLoader);
        MCareTextView description = (MCareTextView) cardView.findViewById(R.id.dashboard_card_medium_description);
        if (!TextUtils.isEmpty(item.config.getDescription())) {
            description.setText(StringUtils.sanitize(item.config.getDescription()));
            description.setVisibility(View.VISIBLE);
            applyTextColor(description);
        }
        return cardView;
    }
}
