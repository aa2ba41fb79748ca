package com.ixvoza.mCare.ui;

import android.net.Uri;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.utils.json.JsonMapper;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.koin.java.KoinJavaComponent;

/**
 * Sends web view page-view analytics, skipping hosts listed in the WEBVIEW_TRACK_BLACKLIST
 * configuration value.
 */
public class WebViewTracker {

    protected AnalyticsTracker2 tracker = KoinJavaComponent.get(AnalyticsTracker2.class);

    public void trackWebViewOpen(final String url) {
        tracker.trackScreenOnly(tracker.createScreenContextWithData(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_WEBVIEW_OPEN, new HashMap<Object, String>() {
            {
                put(AnalyticsTracker2.TrackingKey.CONTEXT_URL, url);
            }
        }));
    }

    /**
     * Only http and https URLs are considered; other schemes are ignored. Any exception is logged
     * and not rethrown.
     */
    public void trackWebViewUrl(final String url) {
        try {

            Uri uri = Uri.parse(url);
            if (uri != null && ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))) {
                String host = uri.getHost();
                if (host != null && host.toLowerCase().startsWith("www.")) {
                    host = host.substring(4);
                }

                String json = Session.getInstance().getConfigValue("WEBVIEW_TRACK_BLACKLIST");
                List<String> keys = JsonMapper.getInstance().fromJson(json, ArrayList.class);

                boolean shouldTrack = true;
                // Matching is a case-insensitive suffix test, so the entry "example.com" also
                // excludes "shop.example.com".
                if (!keys.isEmpty()) {
                    for (Object key : keys) {
                        if (key != null && host.toLowerCase().endsWith(String.valueOf(key).toLowerCase())) {
                            shouldTrack = false;
                            AppLogger.logDebug(AppLogger.LogCategory.UI, "This URL has UDL Tracking: " + url);
                            break;
                        }
                    }
                }
                if (shouldTrack) {
                    tracker.trackScreenOnly(tracker.createScreenContextWithData(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_WEBVIEW_OPEN, new HashMap<Object, String>() {{
                        put(AnalyticsTracker2.TrackingKey.CONTEXT_URL, url);
                    }}));
                }
            }

        } catch (Exception e) {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.MCARE, "Error UDL tracking URL: " + url, e);
        }
    }
}
