/*
 * Small card that puts the shakes list, rendered as HTML, into the description of the base small
 * card, or clears it when there is no shakes data.
 */
package com.ixvoza.mCare.ui.custom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.model.Card;
import com.ixvoza.mCare.model.responses.ShakesResponse;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.helpers.ImageLoader;
import com.ixvoza.mCare.ui.models.DashboardViewModel;

public class DashboardSmallShakesCard extends DashboardCardBuilder {


    @Override View createSmallView(LayoutInflater inflater, ViewGroup parent, DashboardViewModel.DashboardItem dashboardItem, DashboardCardFragment.CardClickListener listener, ImageLoader imageLoader) {

        Card card = dashboardItem.config;
        ShakesResponse response = dashboardItem.shakeItResponse;

        // Inflation and common binding come from the base builder; this override only rewrites the
        // description.
        View view = super.createSmallView(inflater, parent, dashboardItem, listener, imageLoader);

        MCareTextView description = view.findViewById(R.id.dashboard_card_small_description);

        // A null response or a null shakes list leaves an empty description.
        if (response != null && response.getShakes() != null) {
            description.setText(response.getShakes().toStringHTML());
        }
        else {
            description.setText("");
        }

        return view;
    }




}
