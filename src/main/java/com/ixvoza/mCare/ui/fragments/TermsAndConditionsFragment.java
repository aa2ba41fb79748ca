package com.ixvoza.mCare.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.analytics.TealiumTrackName;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.base.MCareWebView;
import com.ixvoza.mCare.ui.helpers.TermsHelper;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.utils.DeepLinkUtils;

public class TermsAndConditionsFragment extends AbstractMenuFragment {

    protected RecyclerScrollView menuView;
    protected MCareTextView headerText;
    protected MCareWebView bodyWebView;

    /**
     * Records the screen view first, then inflates the rows into the supplied RecyclerScrollView
     * and fills the header and the web view.
     */
    @Override
    public void inflateFooter(LayoutInflater inflater, RecyclerScrollView view, @Nullable Bundle savedInstanceState) {
        analyticsTracker.trackScreen(analyticsTracker.createScreenContext(TealiumTrackName.PAGE_VIEW_TERMS_AND_CONDITIONS.getValue(), null), this);
        // With attachToRoot true, inflate returns the view passed in, so menuView is that same
        // RecyclerScrollView.
        menuView = (RecyclerScrollView) inflater.inflate(R.layout.fragment_menu_settings_terms_and_conditions, view, true);
        menuView.setDefaultRowBackgroundColor(ContextCompat.getColor(getContext(), R.color.PALETTE_Vodafone_Neutral_EB));
        headerText = (MCareTextView) menuView.findViewByRowViewId(R.id.fragment_menu_settings_terms_and_conditions_header);
        bodyWebView = (MCareWebView) menuView.findViewByRowViewId(R.id.fragment_menu_settings_terms_and_conditions_body);
        headerText.setText(TermsHelper.getCopyrightText());
        bodyWebView.loadUrl(new TermsHelper().getAssetUrl());
        // Returning true tells the WebView the URL has been handled, so it never navigates itself,
        // and every link leaves the terms page.
        bodyWebView.setOnShouldOverrideUrlLoadingListener(new MCareWebView.OnShouldOverrideUrlLoadingListener() {
            @Override
            public boolean onShouldOverrideUrlLoading(WebView view, String url) {
                // The current page name is read from the analytics screen fields and passed along
                // with the URL.
                DeepLinkUtils.openUrl(TermsAndConditionsFragment.this, url, analyticsTracker.getScreenField(getAnalytics(), AnalyticsTracker2.TrackingKey.PAGE_NAME.getValue()));
                return true;
            }
        });
        bodyWebView.setOnPageLoadingFinishedListener(new MCareWebView.OnPageLoadingFinishedListener() {
            @Override
            public void onPageLoadingFinished(WebView view, String url) {
                // Only URLs containing "#" trigger the scroll. The target is position 0 of
                // recyclerView, which is inherited from AbstractMenuFragment. Other loads keep the
                // current scroll position.
                if (url.contains("#")) {
                    menuView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
                }
            }
        });
    }
}
