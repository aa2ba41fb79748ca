/*
 * Analytics parameter map for the webview open screen event, holding only CONTEXT_URL set to the
 * activity's currentUrl at the moment it is built.
 */
package com.ixvoza.mCare.ui;

import com.ixvoza.mCare.analytics.AnalyticsTracker2;

import java.util.HashMap;

class PageViewParams extends HashMap<Object, String> {
    final BrowserActivity browserActivity;

    PageViewParams(final BrowserActivity browserActivity) {
        this.browserActivity = browserActivity;
        put(AnalyticsTracker2.TrackingKey.CONTEXT_URL, browserActivity.currentUrl);
    }
}
