/*
 * Fills the menu footer with the privacy policy page. It records a screen view with both the
 * Omniture and Tealium trackers, then inflates a scrolling landing layout. It picks a bundled HTML
 * asset from the session's user permissions and loads it in a web view with JavaScript enabled.
 * Links tapped in the page go to DeepLinkUtils instead of loading in place. The page script can
 * report clicks back through a bridge exposed under the name "android".
 */
package com.ixvoza.mCare.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.analytics.TealiumTrackName;
import com.ixvoza.mCare.model.UserPermissions;
import com.ixvoza.mCare.ui.base.MCareWebView;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.utils.DeepLinkUtils;
import com.ixvoza.mCare.utils.FileUtils;

import java.util.HashMap;

/**
 * Fragment showing the privacy policy page in a web view
 */
public class PrivacyPolicyFragment extends AbstractMenuFragment {

    /**
     * Kept in a field so the object handed to addJavascriptInterface stays referenced by the
     * fragment for as long as the fragment exists.
     */
    private TealiumBridge bridge;

    @Override
    public void inflateFooter(LayoutInflater inflater, RecyclerScrollView parent, @Nullable Bundle savedInstanceState) {

        // The state entry must be added before trackByList, because that call sends whatever
        // trackingData holds at that moment.
        trackingData.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "privacy policy screen"));
        omnitureTracker.trackByList(getActivity(), Session.getInstance(), trackingData);

        analyticsTracker.trackScreen(analyticsTracker.createScreenContext(TealiumTrackName.PAGE_VIEW_PRIVACY_SUPPLEMENT.getValue(), null), this);

        final RecyclerScrollView privacyPolicyLanding = (RecyclerScrollView) inflater.inflate(R.layout.fragment_menu_privacy_policy_landing, parent, true);

        MCareWebView privacyPolicyWebView = (MCareWebView) privacyPolicyLanding.findViewByRowViewId(R.id.fragment_privacy_policy_body);

        UserPermissions userPermissions = Session.getInstance().getUserPermissions();
        // If the session has no permissions at all, the consumer page is used. Otherwise the
        // consumer page is used only when isConsumer is true, and every other user gets the
        // enterprise page.
        String url = (null == userPermissions || userPermissions.isConsumer()) ? "html/privacy-policy_consumer.html" : "html/privacy-policy_enterprise.html";
        privacyPolicyWebView.getSettings().setJavaScriptEnabled(true);
        bridge = new TealiumBridge(getContext());
        // Page script reaches the bridge as the global "android" object. Only its methods
        // annotated with @JavascriptInterface can be called from JavaScript.
        privacyPolicyWebView.addJavascriptInterface(bridge, "android");
        privacyPolicyWebView.loadUrl(FileUtils.toAssetUri(url));
        privacyPolicyWebView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.PALETTE_Local_Transparent));
        privacyPolicyWebView.setOnShouldOverrideUrlLoadingListener(new MCareWebView.OnShouldOverrideUrlLoadingListener() {
            @Override
            public boolean onShouldOverrideUrlLoading(WebView view, String url) {
                DeepLinkUtils.openUrl(PrivacyPolicyFragment.this, url, analyticsTracker.getScreenField(getAnalytics(), AnalyticsTracker2.TrackingKey.PAGE_NAME.getValue()));
                // Returning true stops the web view from loading the URL itself, so every link the
                // page opens goes through openUrl, tagged with the current page name.
                return true;
            }
        });

        privacyPolicyWebView.setOnPageLoadingFinishedListener(new MCareWebView.OnPageLoadingFinishedListener() {
            @Override
            public void onPageLoadingFinished(WebView view, String url) {
                // When a loaded URL ends in "#", the landing list scrolls back smoothly to its
                // first row, at position 0.
                if (url.endsWith("#")) {
                    privacyPolicyLanding.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
                }
            }
        });
    }

    /**
     * The constructor ignores its context. The bridge reaches the enclosing fragment's
     * analyticsTracker through the inner-class reference.
     */
    private class TealiumBridge {
        TealiumBridge(Context context) {
        }

        @JavascriptInterface
        public void tealiumUDLTrackEvent(String message, final String event, final String details) {
            // An anonymous HashMap with an instance initializer builds the two dynamic keys, event
            // action and event label, from the script's arguments. The click is then tracked with
            // message as its name.
            analyticsTracker.trackClick(analyticsTracker.createClickContext(message, new HashMap<String, String>(2) {
                {
                    put(AnalyticsTracker2.DynamicKey.EVENT_ACTION.getValue(), event);
                    put(AnalyticsTracker2.DynamicKey.EVENT_LABEL.getValue(), details);
                }
            }), PrivacyPolicyFragment.this);
        }
    }

}
