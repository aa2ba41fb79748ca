package com.ixvoza.mCare.ui.custom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.helpers.ImageLoader;
import com.ixvoza.mCare.ui.models.DashboardViewModel;

/**
 * Dashboard card of the notifications (NOTIFICATIONS_M, NOTIFICATIONS_L): the configured title and
 * icon with the number of unread notifications that DashboardViewModel posts as its main value.
 */
public class NotificationsCard extends DashboardCardBuilder {

    @Override
    View createMediumView(LayoutInflater inflater, ViewGroup parent, DashboardViewModel.DashboardItem item, DashboardCardFragment.CardClickListener clickListener, ImageLoader imageLoader) {
        View cardView = super.createMediumView(inflater, parent, item, clickListener, imageLoader);
        showCount((MCareTextView) cardView.findViewById(R.id.dashboard_card_medium_main_value), item);
        return cardView;
    }

    @Override
    View createLargeView(LayoutInflater inflater, ViewGroup parent, DashboardViewModel.DashboardItem item, DashboardCardFragment.CardClickListener clickListener, ImageLoader imageLoader) {
        View cardView = super.createLargeView(inflater, parent, item, clickListener, imageLoader);
        showCount((MCareTextView) cardView.findViewById(R.id.dashboard_card_large_main_value), item);
        return cardView;
    }

    private void showCount(MCareTextView valueView, DashboardViewModel.DashboardItem item) {
        valueView.setText(String.valueOf(item.notificationCount));
        valueView.setVisibility(View.VISIBLE);
        applyTextColor(valueView);
    }
}
