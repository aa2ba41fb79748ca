/*
 * Drives navigation for BrowserActivity's WebView by reading and writing the activity's
 * package-private state directly: the page-state flags, currentUrl, initialUrl, requestHeaders and
 * the loading-timeout handler. Every URL the page follows passes through shouldOverrideUrlLoading,
 * which tracks it, lets handleExternalUrl take phone, deep-link and non-network URLs, optionally
 * sends later links to an external browser, and otherwise reloads it with the marketing-cloud
 * parameters and extra headers. onPageStarted and onPageFinished re-check handleExternalUrl, keep
 * the flags in step and arm or clear the loading timeout. Load errors blank the page and show a
 * dialog whose OK closes the activity.
 */
package com.ixvoza.mCare.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.extensions.DialogExtensionsKt;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.net.URL;

class MainWebViewClient extends BrowserActivity.SslAcceptingWebViewClient {
    final BrowserActivity browserActivity;

    MainWebViewClient(final BrowserActivity browserActivity) {
        // SslAcceptingWebViewClient is an inner class of BrowserActivity, so its constructor needs
        // an enclosing instance, supplied by the qualified browserActivity.super() call.
        browserActivity.super();
        this.browserActivity = browserActivity;
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "Page Finished: " + browserActivity.pageLoaded + " URL: " + url);
        // A page finishing while a re-issued navigation is pending is not marked loaded at this
        // point.
        if (!browserActivity.redirectPending) {
            browserActivity.pageLoaded = true;
        }
        if (!browserActivity.pageLoaded && browserActivity.pendingNavigation) {
            browserActivity.redirectPending = false;
        }
        // A finished URL that gets handed off returns here, skipping the base class and
        // hideLoading, so the flags stay as set above.
        if (browserActivity.handleExternalUrl(url)) return;
        if (browserActivity.pendingNavigation) {
            browserActivity.pendingNavigation = false;
        }
        super.onPageFinished(view, url);
        browserActivity.pageLoaded = true;
        browserActivity.hideLoading();
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "Page Started: " + browserActivity.pageLoaded + " URL: " + url);

        // URLs handed off at start time never reach the loading state or the timeout below.
        if (browserActivity.handleExternalUrl(url)) return;

        if (browserActivity.firstPageStart) {
            browserActivity.firstPageStart = false;

        }

        browserActivity.pageLoaded = false;

        if (!url.equals(browserActivity.currentUrl)) {
            browserActivity.currentUrl = url;
        }
        super.onPageStarted(view, url, favicon);

        //always expire the loading after one minute
        browserActivity.handler.postDelayed(browserActivity.loadingTimeoutRunnable, 60000L);
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "Error Received: " + errorCode + " Failing URL:" + failingUrl + "; description: " + description);
        // Replaces the error page with an empty document before the dialog is shown.
        view.loadData("", "text/html", "UTF-8");
        //remove the loading from the screen when an error occurs
        browserActivity.pageLoaded = true;
        browserActivity.hideLoading();
        final String title = Session.getInstance().getStringOrKey("texts.warning.title");
        final String errorMessage = Session.getInstance().getStringOrKey("texts.error.webview");
        final String ok = Session.getInstance().getStringOrKey("texts.main.ok");

        if (browserActivity == null) {
            AppLogger.logError(AppLogger.LogCategory.UI, "BrowserActivity - onReceivedError - getActivity = null");
        } else
            DialogExtensionsKt.showDialogSafely(new AlertDialog.Builder(browserActivity).setTitle(title).setMessage(errorMessage).setCancelable(true).setPositiveButton(ok,
                    new ErrorDialogOkListener(this)).create(), browserActivity);

    }

    @Override
    public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "HTTP Auth Request Problem... Host: " + host);
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "Initial URL: " + url);
        //omniture tracking for webviews
        browserActivity.trackUrlOpen(url);

        // Fix for about:blank calls
        if ("about:blank".equalsIgnoreCase(url)) return true;

        if (browserActivity.handleExternalUrl(url)) return true;

        // Open Links in the native browser
        if (browserActivity.openLinksOnNativeBrowser && !url.equalsIgnoreCase(browserActivity.initialUrl) && browserActivity.pageLoaded) {
            try {
                // Checks if the initial url has a protocol. If not, https is added.
                URL testUrl = new URL(url);
                if ((testUrl.getProtocol() == null) || (testUrl.getProtocol().isEmpty())) {
                    throw new Exception();
                }
            } catch (Exception err) {
                // If the url has no protocol
                url = "https://" + url;
            } finally {
                //  start browser activity
                browserActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }

            AppLogger.logDebug(AppLogger.LogCategory.UI, "URL opened on Native Browser (openExternal): " + url);

            // Stops the WebView so the link is shown only in the external app.
            view.stopLoading();
            return true;
        }

        // tel: URLs that handleExternalUrl did not take open the phone-number picker, whose result
        // externalActivityListener ignores.
        if (url.startsWith("tel:")) {
            browserActivity.getExternalActivityRequestAdapter().pickPtMobileNumber(browserActivity.externalActivityListener);
            return true;
        }

        if (browserActivity.firstPageStart) {
            browserActivity.firstPageStart = false;
        }

        // A navigation that arrives before the previous page finished is marked as a redirect,
        // which onPageFinished consults.
        if (!browserActivity.pageLoaded) {
            browserActivity.redirectPending = true;
        }
        browserActivity.pageLoaded = false;

        AppLogger.logDebug(AppLogger.LogCategory.UI, "Changed URL: " + url);
        // Loading here and returning true replaces WebView's own navigation, so every in-page
        // navigation carries requestHeaders and the v_mid and v_wtt parameters from
        // appendMarketingCloudId.
        browserActivity.webView.loadUrl(browserActivity.appendMarketingCloudId(url), browserActivity.requestHeaders);
        return true;
    }
}
