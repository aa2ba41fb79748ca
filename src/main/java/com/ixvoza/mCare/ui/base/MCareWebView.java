package com.ixvoza.mCare.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.StyleableAttrIds;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.analytics.OmnitureTracker;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.json.JsonMapper;

import org.koin.java.KoinJavaComponent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A custom {@link WebView} with an attached {@link android.webkit.WebViewClient},
 * that appends the marketing cloud visitor parameters to whitelisted urls.
 */
public class MCareWebView extends WebView
{
    /**
     * Resolved from Koin when the field initializers run, after the WebView super constructor
     * returns; appendUdlParameters reads the visitor ID from it.
     */
    protected AnalyticsTracker2 analytics = KoinJavaComponent.get(AnalyticsTracker2.class);

    /**
     * A listener that gets triggered when the web component's
     * page loading has finished.
     */
    public interface OnPageLoadingFinishedListener
    {
        /**
         * Triggered when a {@link WebView} finished the loading of a
         * page.
         *
         * @param view The {@link WebView} that is initiating the callback.
         * @param url The url of the page.
         */
        void onPageLoadingFinished(WebView view, String url);
    }

    /**
     * A listener that gets triggered when the {@link WebView} finds
     * a new url to be opened.
     */
    public interface OnShouldOverrideUrlLoadingListener
    {
        /**
         * Triggered when a user clicks on a link from inside the {@link WebView}.
         *
         * @param view The {@link WebView} that is initiating the callback.
         * @param url The url to be loaded.
         * @return True if the host application wants to leave the current {@link WebView}
         * and handle the url itself, otherwise return false.
         */
        boolean onShouldOverrideUrlLoading(WebView view, String url);
    }

    protected OnPageLoadingFinishedListener onPageLoadingFinishedListener;
    protected OnShouldOverrideUrlLoadingListener onShouldOverrideUrlLoadingListener;
    private WebViewClient webViewClient;

    public MCareWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        OmnitureTracker tracker = KoinJavaComponent.get(OmnitureTracker.class);

        // This client is only built here; applyAttributes installs it, so it must be assigned
        // before applyAttributes runs.
        this.webViewClient = new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);

                // The listener can be set or cleared at any time, so it is read again on every
                // callback.
                if (onPageLoadingFinishedListener != null)
                {
                    onPageLoadingFinishedListener.onPageLoadingFinished(view, url);
                }
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);

                if(view != null)
                {
                    // Redraws after a zoom change so the content is painted again at the new
                    // scale.
                    view.invalidate();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if (onShouldOverrideUrlLoadingListener != null)
                {
                    // A listener receives the URL with the visitor parameters already appended,
                    // and its return value is handed straight back to the WebView.
                    return onShouldOverrideUrlLoadingListener.onShouldOverrideUrlLoading(view, appendUdlParameters(url));
                }

                //by default we load the url with UDL parameters appended
                view.loadUrl(url);
                return true;
            }
        };

        // Must stay after webViewClient is assigned, because applyAttributes installs it. Zero
        // style arguments mean only XML attributes can turn restrictive mode on.
        applyAttributes(context, attrs, 0, 0);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        boolean restrictive = false;

        // Styled attributes are read only when there is a source for them; otherwise restrictive
        // stays false.
        if(attrs != null || defStyleAttr > 0 || defStyleRes > 0)
        {
            // Index 0 of StyleableAttrIds.MCareWebView is read as the restrictive flag, defaulting
            // to false.
            TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrIds.MCareWebView, defStyleAttr, defStyleRes);

            //general attributes
            restrictive = ta.getBoolean(0, false);

            // The TypedArray can't be used after recycle, so every attribute is read before this.
            ta.recycle();
        }

        // The client and console logging are installed in both modes, so link handling and
        // page-finished callbacks never depend on restrictive.
        setWebViewClient(webViewClient);
        //forward console messages to the app log
        setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm)
            {
                AppLogger.logInfo(AppLogger.LogCategory.MCARE, cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
                // Returning true marks the message as handled, so it is logged only through
                // AppLogger.
                return true;
            }
        });

        WebSettings settings = getSettings();

        settings.setDefaultTextEncodingName("utf-8");
        settings.setTextZoom(100);

        //restrictive mode disables zoom, scripts, storage and caching
        if (restrictive)
        {
            settings.setSupportZoom(false);
            settings.setJavaScriptEnabled(false);
            settings.setDomStorageEnabled(false);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setGeolocationEnabled(false);
            settings.setSavePassword(false);
            settings.setSaveFormData(false);
            settings.setDatabaseEnabled(false);
            settings.setAllowContentAccess(true);
            settings.setAllowFileAccess(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            clearHistory();
            // true also deletes the disk cache files, not only the in-memory cache.
            clearCache(true);
        }
    }

    private String replaceQueryParam(String url, String key, String value) {
        return url.replaceFirst("\\b" + key + "=.*?(&|$)", key + "=" + value + "$1");
    }

    /**
     * Returns the URL with v_mid set to the visitor ID and v_wtt set to "mva" when the host is
     * whitelisted and not blacklisted. It returns the input unchanged for non-http(s) schemes, a
     * missing host, a missing visitor ID or an empty whitelist.
     */
    protected final String appendUdlParameters(String urlString)
    {
        try
        {
            Uri uri = Uri.parse(urlString);

            String visitorID = null;

            if (uri != null)
            {
                // Check protocol
                if (!"http".equalsIgnoreCase(uri.getScheme()) &&
                        !"https".equalsIgnoreCase(uri.getScheme()))
                {
                    // Schemes such as mailto or file are passed through untouched. The scheme
                    // comparison ignores case.
                    return urlString;
                }

                // Retrieve VisitorAPI
                visitorID = analytics.getPersistentString("visitor_id_amcvid");

                // Retrieve Domain White List
                String whitelistConfigString = Session.getInstance().getConfigValue("MARKETING_CLOUD_ID_WEBVIEW_WHITELIST");
                // Both lists are read from config on every call, so a config change applies to the
                // next URL without recreating the view.
                ArrayList whitelist = JsonMapper.getInstance().fromJson(whitelistConfigString, ArrayList.class);

                // Retrieve Domain Black List
                String blacklistConfigString = Session.getInstance().getConfigValue("MARKETING_CLOUD_ID_WEBVIEW_BLACKLIST");
                ArrayList blacklist = JsonMapper.getInstance().fromJson(blacklistConfigString, ArrayList.class);

                Set<String> queryParamSet = uri.getQueryParameterNames();
                String host = null;
                // Get the host name
                if(uri.getHost() != null && uri.getHost().toLowerCase().startsWith("www."))
                {
                    host = uri.getHost().substring(4);
                } else {
                    host = uri.getHost();
                }

                // The blacklist check is an exact, case-sensitive match on the stripped host. An
                // empty whitelist leaves every URL unchanged.
                if (host != null && visitorID != null && !whitelist.isEmpty() && !blacklist.contains(host))
                {
                    // Check if white list contains the domain
                        for(Object listItem : whitelist)
                        {
                            // Whitelist entries match as case-insensitive suffixes of whole labels of
                            // the host, so "example.com" matches "shop.example.com", not
                            // "badexample.com". Null entries are skipped.
                            String domainEntry = String.valueOf(listItem).toLowerCase();
                            if(listItem != null && ("." + host.toLowerCase()).endsWith(domainEntry.startsWith(".") ? domainEntry : "." + domainEntry))
                            {
                                boolean isVMidPresent = false;
                                boolean isVWttPresent = false;

                                // Check if webtrends identifiers are already part of the query parameters
                                Iterator<String> iterator = queryParamSet.iterator();

                                // Parameters already in the URL are overwritten in place rather
                                // than added a second time.
                                while(iterator.hasNext())
                                {
                                    String queryParam = iterator.next();

                                    // Replace the webtrends identifiers already present as query parameters
                                    if (queryParam.contains("v_mid")) {
                                        urlString = replaceQueryParam(urlString, "v_mid", visitorID);
                                        isVMidPresent = true;
                                    }

                                    if (queryParam.contains("v_wtt")) {
                                        urlString = replaceQueryParam(urlString, "v_wtt", "mva");
                                        isVWttPresent = true;
                                    }
                                }

                                // Append identifiers as query parameters if they are missing from url query parameters
                                if (!isVMidPresent) {
                                    urlString += ((queryParamSet.isEmpty()) ? "?" : "&") + "v_mid=" + visitorID;
                                }

                                if (!isVWttPresent) {
                                    // This is always "&" because the URL has a query by now: v_mid
                                    // was either already in it or was just appended above.
                                    urlString += "&v_wtt=mva";
                                }

                                // Only the first matching whitelist entry applies, so the
                                // parameters are added once.
                                break;
                            }
                        }
                }
            }
            return urlString;
        }catch (Exception e)
        {
            // On an exception, the URL is returned as it stood when the exception was thrown,
            // which may be unchanged or partly rewritten.
            AppLogger.logWarning(AppLogger.LogCategory.MCARE, "Error appending UDL parameters to URL: " + urlString);
        }

        return urlString;
    }

    /**
     * Return the listener set for this {@link WebView}.
     *
     * @return The listener set for this {@link WebView}, or
     * null if none is set.
     */
    public OnPageLoadingFinishedListener getOnPageLoadingFinishedListener()
    {
        return onPageLoadingFinishedListener;
    }

    /**
     * Return the listener set for this {@link WebView}.
     *
     * @return The listener set for this {@link WebView}, or
     * null if none is set.
     */
    public OnShouldOverrideUrlLoadingListener getOnShouldOverrideUrlLoadingListener()
    {
        return onShouldOverrideUrlLoadingListener;
    }

    @Override
    public void loadUrl(String url)
    {
        // Every plain load goes through appendUdlParameters, including the default link handling
        // in shouldOverrideUrlLoading.
        super.loadUrl(appendUdlParameters(url));
    }

    /**
     * Set a {@link OnPageLoadingFinishedListener} as the callback
     * for this {@link MCareWebView}.
     *
     * @param listener The {@link OnPageLoadingFinishedListener} to be triggered.
     */
    public void setOnPageLoadingFinishedListener(@Nullable OnPageLoadingFinishedListener listener)
    {
        this.onPageLoadingFinishedListener = listener;
    }

    /**
     * Set a {@link OnShouldOverrideUrlLoadingListener} as the callback for this
     * {@link MCareWebView}, triggered whenever a user clicks on a link.
     *
     * @param listener The {@link OnShouldOverrideUrlLoadingListener} to be triggered.
     */
    public void setOnShouldOverrideUrlLoadingListener(OnShouldOverrideUrlLoadingListener listener)
    {
        this.onShouldOverrideUrlLoadingListener = listener;
    }
    /**
     * Loads the given URL with the given additional HTTP headers,
     * appending the UDL parameters first when the host is whitelisted.
     *
     * @param url The URL to be loaded in the webview.
     * @param additionalHttpHeaders The additional headers to be used in the HTTP request for this URL, specified as a map from name to value. Note that if this map contains any of the headers that are set by default by this WebView, such as those controlling caching, accept types or the User-Agent, their values may be overridden by this WebView's defaults.
     */
    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {

        // This follows the same rule as loadUrl(String): parameters are appended before the
        // request is made with these headers.
        super.loadUrl(appendUdlParameters(url), additionalHttpHeaders);
    }
}
