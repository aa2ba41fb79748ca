/*
 * Shows a campaign page in a WebView and turns how the user leaves into an activity result.
 * onCreate reads the intent extras, wires the buttons and loads the URL after a short delay.
 * CampaignWebViewClient then tracks the page state through two flags, initialPageLoaded and
 * timeoutPending, which it shares with the activity's errorShown flag and two dialogs. Reaching an
 * end page, closing, going back out and cancelling a dialog each finish the activity with a
 * different result and extras. An error or a 75 second timeout before the first page finishes
 * shows one error dialog.
 */
package com.lorrania.commonui.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lorrania.analytics.AnalyticsDispatcher;
import com.lorrania.commonui.DrawableIds;
import com.lorrania.commonui.LayoutIds;
import com.lorrania.commonui.ViewIds;
import com.lorrania.commonui.dialog.InterstitialDialog;
import com.lorrania.commonui.model.ErrorInfo;
import com.lorrania.commonui.widgets.VfLoading;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple web view activity
 * that displays a campaign sourced from a given URL in a web
 * view.
 * <p>
 * Support to go back in the web view if there is any "history" is
 * supported by also tracking the page state and exposing a back button.
 * </p>
 * <p>
 * If errors occur, a dialog is shown to let the user know and leave.
 * </p>
 */
public class VfgCampaignWebView extends AppCompatActivity {

  /**
   * Last URL the WebView was allowed to load; its last path segment becomes the pageUrl extra when
   * the user closes or backs out.
   */
  private String currentUrl;
  private WebView webView;
  private ImageButton backButton;
  private ImageButton closeButton;
  private ErrorInfo errorInfo;
  /**
   * Set once, so at most one error dialog appears; after that, finished pages are kept invisible.
   */
  private boolean errorShown = false;
  /**
   * Stays null until the delayed runnable in onCreate builds it.
   */
  private InterstitialDialog loadingDialog = null;
  private InterstitialDialog errorDialog = null;
  private CampaignWebViewClient webViewClient;
  private String campaignId;

  /**
   * Common exit for every dialog close, cancel and error button: RESULT_CANCELED with the
   * launching intent and no added extras.
   */
  private void cancelAndFinish(final DialogInterface dialog) {
    dialog.dismiss();
    setResult(RESULT_CANCELED, getIntent());
    finish();
  }

  private class CampaignWebViewClient extends WebViewClient {
    /**
     * Starts true and is only ever cleared, so once a page has finished or an error was shown,
     * every later timeout check does nothing.
     */
    private boolean timeoutPending = true;
    /**
     * Set by the first onPageFinished; from then on errors are ignored and button visibility
     * follows each page start.
     */
    private boolean initialPageLoaded;

    public void showErrorDialog() {
      // Cleared first so a timeout runnable still queued cannot call back in.
      timeoutPending = false;

      // Several callbacks can report the same failure; errorShown lets only the first through, and
      // failures after the first page are not shown.
      if (!initialPageLoaded && !errorShown) {
        errorShown = true;
        loadingDialog.dismiss(); // could be still showing

        // Show a user facing error in case page loading fails or times out
        InterstitialDialog.Builder errorDialogBuilder = new InterstitialDialog.Builder(VfgCampaignWebView.this);
        errorDialogBuilder.setTitle(errorInfo.getTitle());
        errorDialogBuilder.setMessage(errorInfo.getMessage());
        errorDialogBuilder.setIconResource(DrawableIds.drawableDialogIcon);
        errorDialogBuilder.setCloseListener(new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, final int which) {
            cancelAndFinish(dialog);
          }
        });
        errorDialogBuilder.setPositiveButton(errorInfo.getButtonText(), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, final int which) {
            cancelAndFinish(dialog);
          }
        });
        final InterstitialDialog dialog = errorDialogBuilder.build();
        // Kept in a field so onDestroy can dismiss it if still showing.
        errorDialog = dialog;
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(final DialogInterface cancelledDialog) {
            cancelAndFinish(dialog);
          }
        });

        // No window is shown once the activity is finishing, for example after the end page was
        // reached.
        if (!isFinishing()) {
          dialog.show();
        }
      }
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
      // A finished page means any pending timeout check should not fire.
      timeoutPending = false;

      // Update the back and close buttons once the first page has loaded
      if (!initialPageLoaded) {
        // The first page's own URL decides which buttons it offers.
        updateButtonVisibility(url);
        initialPageLoaded = true;
      }

      if (errorShown) {
        // Hides whatever partial or error content loaded behind the error dialog.
        view.setVisibility(View.INVISIBLE);
      } else {
        // close our loading dialog in case it is still showing
        // since the page was loaded in full.
        if (loadingDialog != null) {
          loadingDialog.dismiss();
        }
        view.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
      // Before the first page finishes, onPageFinished sets the buttons; afterwards each new page
      // sets them as soon as it starts.
      if (initialPageLoaded) {
        updateButtonVisibility(url);
      }

      // In the case the page loading times out, show an error
      view.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (timeoutPending) {
            showErrorDialog();
          }
        }
      }, 75000);
    }

    @Override
    public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
      super.onReceivedError(view, request, error);
      // Any failing request, including a subresource, counts as a failure before the first page
      // has loaded.
      showErrorDialog();
    }

    @Override
    public void onReceivedHttpError(final WebView view, final WebResourceRequest request, final WebResourceResponse errorResponse) {
      super.onReceivedHttpError(view, request, errorResponse);
      // HTTP errors on images, scripts and other subresources are ignored; only the main document
      // counts.
      if (request.isForMainFrame()) {
        showErrorDialog();
      }
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
      // The default handling in super cancels the load, and the user is then offered the error
      // dialog.
      super.onReceivedSslError(view, handler, error);
      showErrorDialog();
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
      if (url.contains("end.html")) {
        final Map<String, Object> info = new HashMap<>();
        info.put("campaign_id", campaignId);
        AnalyticsDispatcher.dispatch("campaign_success", info);
        // For that URL the extra is "score=3", kept percent-encoded; with no query it is null.
        final String query = Uri.parse(url).getEncodedQuery();
        final Intent intent = getIntent();
        intent.putExtra("endPageParams", query);
        // The close button and backing out use the same result code; callers tell them apart by
        // the extra, endPageParams here or pageUrl there.
        setResult(RESULT_FIRST_USER, intent);
        finish();
        // Returning true stops the WebView from loading the end page itself.
        return true;
      } else {
        // Other URLs load normally and are remembered for the pageUrl result.
        currentUrl = url;
        return false;
      }
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void onCreate(@Nullable final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Transparent window so only the WebView and dialogs are drawn.
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    setContentView(LayoutIds.campaignWebView);

    final String url = getIntent().getStringExtra("url");
    // Defaults to white and tints both the back and close buttons.
    final int closeButtonColor = getIntent().getIntExtra("closeButtonColor", Color.WHITE);
    final String loadingMessage = getIntent().getStringExtra("loading_message");
    // Must be present: showErrorDialog reads its title, message and button text without a null
    // check.
    errorInfo = getIntent().getExtras().getParcelable("error_dialog");
    campaignId = getIntent().getStringExtra("campaign_id");

    backButton = findViewById(ViewIds.backButton);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        onBackPressed();
      }
    });
    backButton.setColorFilter(closeButtonColor);

    // Simply close the web view on full close of the page, no matter what previous state was
    closeButton = findViewById(ViewIds.closeButton);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        final String pageUrl = (VfgCampaignWebView.this.currentUrl.isEmpty()) ? "" : Uri.parse(VfgCampaignWebView.this.currentUrl).getLastPathSegment();
        final Intent intent = getIntent();
        intent.putExtra("pageUrl", pageUrl);
        setResult(RESULT_FIRST_USER, intent);
        finish();
      }
    });
    closeButton.setColorFilter(closeButtonColor);

    // Do the remaining work: start view up and load the URL our campaign is located at
    webView = findViewById(ViewIds.webView);

    webView.setVerticalScrollBarEnabled(false);
    webView.setHorizontalScrollBarEnabled(false);
    // Passing true also clears disk-cached files, so campaign content is fetched again on each
    // start.
    webView.clearCache(true);

    final WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    // Scripts may still run but cannot open windows on their own.
    webSettings.setJavaScriptCanOpenWindowsAutomatically(false);

    webViewClient = new CampaignWebViewClient();
    webView.setWebViewClient(webViewClient);
    // Set before any navigation so closing straight away still reports the start URL.
    currentUrl = url;

    // Load the URL and show the loading dialog with a little delay
    webView.postDelayed(new Runnable() {
      @Override
      public void run() {
        // The load starts before the loading dialog is built in the same runnable, so page
        // callbacks arrive after loadingDialog exists.
        webView.loadUrl(url);
        showLoadingDialog();
      }
    }, 100);
  }

  private void showLoadingDialog() {
    final DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    final int screenHeight = metrics.heightPixels;

    final InterstitialDialog.Builder loadingDialogBuilder = new InterstitialDialog.Builder(this);
    loadingDialogBuilder.setCloseListener(new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, final int which) {
        cancelAndFinish(dialog);
      }
    });

    @SuppressLint("InflateParams")
    final View loadingView = LayoutInflater.from(this).inflate(LayoutIds.loadingView, null);
    final VfLoading loading = loadingView.findViewById(ViewIds.loading);
    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // Places the spinner a quarter of the way down: a 1920 px tall screen gives a 480 px top
    // margin.
    params.topMargin = (int) Math.round(screenHeight / 4.0f);
    loading.setLayoutParams(params);
    loadingDialogBuilder.setCustomView(loadingView);
    loadingDialog = loadingDialogBuilder.build();
    loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(final DialogInterface dialog) {
        cancelAndFinish(dialog);
      }
    });
    // Skips showing the window if the activity already finished during the 100 ms delay.
    if (!isFinishing()) {
      loadingDialog.show();
    }
  }

  private void updateButtonVisibility(final String url) {
    // "page.html?back=1" shows the back button and hides the close button; a URL with neither flag
    // hides both.
    backButton.setVisibility(url.contains("back=1") ? View.VISIBLE : View.GONE);
    closeButton.setVisibility(url.contains("close=1") ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onBackPressed() {
    // Backing out of the whole activity is only possible when the WebView has no history left.
    if (webView.canGoBack()) {

      // Steps back through history only if the current page opts in with back=1.
      if (webView.getUrl().contains("back=1")) {
        webView.goBack();
        return;
      } else {
        // Leaving from a page without back=1 gives RESULT_CANCELED with no intent or extras.
        setResult(RESULT_CANCELED);
      }
    } else {
      // Same pageUrl result as the close button, derived from currentUrl.
      final String pageUrl = (VfgCampaignWebView.this.currentUrl.isEmpty()) ? "" : Uri.parse(VfgCampaignWebView.this.currentUrl).getLastPathSegment();
      final Intent intent = getIntent();
      intent.putExtra("pageUrl", pageUrl);
      setResult(RESULT_FIRST_USER, intent);
    }
    finish();
  }

  @Override
  protected void onDestroy() {
    // Dismissed here so the dialogs' windows are not leaked when the activity is destroyed.
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
    if (errorDialog != null && errorDialog.isShowing()) {
      errorDialog.dismiss();
    }
    super.onDestroy();
  }
}
