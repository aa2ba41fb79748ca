package com.ixvoza.mCare.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.AnalyticsTracker;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.analytics.OmnitureTracker;
import com.ixvoza.mCare.events.BooleanEvent;
import com.ixvoza.mCare.events.EventBus;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.extensions.DialogExtensionsKt;
import com.ixvoza.mCare.extensions.FragmentLaunchKt;
import com.ixvoza.mCare.links.LinkContext;
import com.ixvoza.mCare.model.ActionButton;
import com.ixvoza.mCare.model.ContextOperationResult;
import com.ixvoza.mCare.model.CallbackType;
import com.ixvoza.mCare.model.FacebookEvent;
import com.ixvoza.mCare.model.HttpHeader;
import com.ixvoza.mCare.model.MenuEntry;
import com.ixvoza.mCare.model.MsisdnHolder;
import com.ixvoza.mCare.model.PaymentScreen;
import com.ixvoza.mCare.model.PegaCampaignContext;
import com.ixvoza.mCare.model.Product;
import com.ixvoza.mCare.model.ProductSubscriptionCheckoutInfo;
import com.ixvoza.mCare.model.ScreenContent;
import com.ixvoza.mCare.model.SendPegaEventData;
import com.ixvoza.mCare.model.requests.ChangeTariffRequest;
import com.ixvoza.mCare.model.requests.PendingOrdersRequest;
import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.model.responses.ProductChangeResponse;
import com.ixvoza.mCare.model.types.OperationResultType;
import com.ixvoza.mCare.model.types.ProductType;
import com.ixvoza.mCare.nearby.NearbyFacade;
import com.ixvoza.mCare.nearby.NearbyListener;
import com.ixvoza.mCare.nearby.NearbyMessage;
import com.ixvoza.mCare.ui.base.BaseScreen;
import com.ixvoza.mCare.ui.base.MCareDialog;
import com.ixvoza.mCare.ui.custom.rate.RateMeInitialSheet;
import com.ixvoza.mCare.ui.delegate.DismissDelegate;
import com.ixvoza.mCare.ui.delegate.RetryDelegate;
import com.ixvoza.mCare.ui.fragments.AbstractOverlayFragment;
import com.ixvoza.mCare.ui.fragments.LoadingDialogFragment;
import com.ixvoza.mCare.ui.fragments.OperationResultFragment;
import com.ixvoza.mCare.ui.fragments.TariffChangeCheckoutOverlayFragment;
import com.ixvoza.mCare.ui.helpers.ActivityPermissionAdapter;
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestActivityAdapter;
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestAdapter;
import com.ixvoza.mCare.ui.helpers.FacebookEventTracker;
import com.ixvoza.mCare.ui.helpers.PermissionGroup;
import com.ixvoza.mCare.ui.helpers.PermissionHelper;
import com.ixvoza.mCare.ui.helpers.PermissionRequestAdapter;
import com.ixvoza.mCare.ui.helpers.PermissionUtils;
import com.ixvoza.mCare.ui.models.BaseProductViewModel;
import com.ixvoza.mCare.ui.models.PegaTrackingViewModel;
import com.ixvoza.mCare.utils.AppInfo;
import com.ixvoza.mCare.utils.DeepLinkManager;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.MainThreadUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.json.JsonMapper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowserActivity extends com.lorrania.foundation.ui.webview.BrowserActivity implements BaseScreen, RetryDelegate, DismissDelegate {

    /**
     * Collaborators are fetched from the Koin container while the activity instance is
     * constructed, so they are ready before onCreate runs.
     */
    private final AppInfo appInfo = org.koin.java.KoinJavaComponent.get(AppInfo.class);
    protected AnalyticsTracker2 analyticsTracker = org.koin.java.KoinJavaComponent.get(AnalyticsTracker2.class);
    protected OmnitureTracker analyticsManager = org.koin.java.KoinJavaComponent.get(OmnitureTracker.class);
    AnalyticsTracker oldAnalyticsTracker = org.koin.java.KoinJavaComponent.get(AnalyticsTracker.class);

    /**
     * Created in onCreate only when the intent carries a PegaCampaignContext under pegaDetailsKey;
     * sendPegaEvent, onResume and the tariff checkout each check it for null and skip their
     * campaign work without it.
     */
    private BaseProductViewModel pegaViewModel;
    /**
     * Pairs handed to OmnitureTracker.trackByList in onCreate; setTrackingParams replaces the
     * whole list rather than merging into it.
     */
    protected List<Pair<OmnitureEntry.OmnitureKey, String>> trackingParams;

    /**
     * Alias used by the bridge and the checkout flow; the duplicate guard lives in
     * showLoadingDialog.
     */
    public void showLoading() {
        showLoadingDialog();
    }

    protected void setTrackingParams(final List<Pair<OmnitureEntry.OmnitureKey, String>> trackingParams) {
        this.trackingParams = trackingParams;
    }

    /**
     * Arrays.asList wraps the varargs array in a fixed-size list, so trackingParams cannot be
     * added to afterwards.
     */
    protected void setTrackingPairs(final Pair<OmnitureEntry.OmnitureKey, String>... pairs) {
        setTrackingParams(Arrays.asList(pairs));
    }

    /**
     * Looks the dialog up by its fragment tag first, so repeated calls from the bridge and
     * checkout do not stack a second dialog while one is registered under that tag.
     */
    public void showLoadingDialog() {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "showLoadingDialog");
        if (getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment") != null) {
            AppLogger.logDebug(AppLogger.LogCategory.ANALYTCS, "LoadingDialogFragment Already present in the activity!");
        } else {
            FragmentLaunchKt.addDialogFragment(new LoadingDialogFragment(), this, "LoadingDialogFragment");
        }
    }

    public void hideLoading() {
        hideLoadingDialog();
    }

    /**
     * DismissDelegate callback: opens RateMeInitialSheet under the tag "RateMe" unless a fragment
     * with that tag is already present, so repeated dismissals do not stack sheets.
     */
    @Override
    public void onDismiss() {
        if (getSupportFragmentManager().findFragmentByTag("RateMe") != null) {
            AppLogger.logDebug(AppLogger.LogCategory.ANALYTCS, "RateMe Flow Already present in the activity!");
        } else {
            FragmentLaunchKt.showDialogFragment(new RateMeInitialSheet(), this, "RateMe");
        }
    }

    /**
     * Intent extra keys read in onCreate. A present key always wins; urlKey, titleKey,
     * urlVisibleKey, shareVisibleKey and openLinksOnNativeBrowserKey otherwise fall back to the
     * MenuEntry, while the remaining keys leave the field defaults or false in place.
     */
    public static String urlKey = "url";
    public static String titleKey = "title";
    public static String titleFromWebviewKey = "titleFromWebview";
    public static String tabControlsVisibleKey = "tab_controls_visible";
    public static String urlVisibleKey = "url_visible";
    public static String shareVisibleKey = "share_visible";
    public static String enableCacheKey = "enable_cache";
    public static String cookiesKey = "cookies";
    public static String headersKey = "headers";
    public static String pegaDetailsKey = "pega_details";
    /**
     * Created lazily by getPermissionRequestAdapter and used for the camera request before QR
     * scanning.
     */
    private PermissionRequestAdapter permissionRequestAdapter;
    private PermissionHelper permissionHelper;

    public static String openLinksOnNativeBrowserKey = "openLinksOnNativeBrowser";

    public static String invokeTerminateServiceKey = "invokeTerminateService";
    public static String navigationIconKey = "navigationIcon";
    public static String initialDialogTextKey = "initialDialogTextkey";

    /**
     * Start URL set in onCreate, then overwritten by MainWebViewClient.onPageStarted with each
     * page that starts; setupWebView takes the https cookie host from it and PageViewParams
     * reports it.
     */
    String currentUrl = "";
    /**
     * Snapshot of the start URL; MainWebViewClient keeps navigations to exactly this URL
     * (case-insensitive) inside the WebView even when openLinksOnNativeBrowser is on.
     */
    String initialUrl = "";

    /**
     * Found in onCreate; the bridge plugins answer the page by loading
     * "javascript:<callback>(...)" URLs into it.
     */
    protected WebView webView;
    /**
     * Text key shown through showWarningDialog at the end of onCreate when the extra is present
     * and non-empty.
     */
    private String initialDialogText = null;
    // Flag determining whether or not any audio should be reproduced.
    private boolean audioEnabled = false;

    // Flag determining whether or not vibrating calls should be honored.
    private boolean vibrateEnabled = false;
    /**
     * When true, links other than initialUrl that the page follows after it finished loading are
     * handed to an external ACTION_VIEW activity instead of loading here.
     */
    boolean openLinksOnNativeBrowser = false;

    /**
     * Selects LOAD_DEFAULT instead of LOAD_NO_CACHE in setupWebView, so it has to be read from the
     * extras before setupWebView runs.
     */
    private boolean useCache = false;
    /**
     * Makes onBackPressed ask the page's TerminateService script to run before the browser closes.
     */
    private boolean terminateServiceOnBack = false;
    /**
     * Extra HTTP headers sent with the first load and with every navigation MainWebViewClient
     * re-issues; an empty map sends none.
     */
    Map<String, String> requestHeaders = new HashMap<>();
    /**
     * Raw cookie strings from the cookiesKey extra; getStringArrayList gives null for an extra
     * stored as null, which setupWebView checks before looping.
     */
    private ArrayList<String> cookieStrings = new ArrayList<>();
    /**
     * Page state shared with MainWebViewClient: pageLoaded is false from a page start or re-issued
     * navigation until the page finishes or fails; redirectPending marks a navigation that arrived
     * before the previous page finished; firstPageStart is cleared by the first page start or
     * override.
     */
    boolean pageLoaded = true;
    boolean pendingNavigation = false;
    boolean redirectPending = false;
    /**
     * Constructed together with the activity on the main thread, so the timeout runnable it posts
     * runs on the UI thread.
     */
    Handler handler = new Handler();
    boolean firstPageStart = true;
    /**
     * Holds the one EventBus subscription for a pending geolocation prompt; any previous
     * subscription is disposed before a new prompt subscribes.
     */
    protected Disposable permissionSubscription = null;
    /**
     * Passed when MainWebViewClient opens the phone-number picker for tel: links; the picked
     * number is discarded.
     */
    protected ExternalActivityRequestAdapter.PhoneNumberListener externalActivityListener = new ExternalActivityRequestAdapter.PhoneNumberListener() {
        @Override
        public void onPhoneNumberPicked(final int requestCode, final String message) {
            // Do nothing
        }
    };

    /**
     * Posted with a 60 second delay by MainWebViewClient.onPageStarted so the loading dialog
     * cannot stay up when a page never reports finishing; hideLoading does nothing when no loading
     * dialog is registered.
     */
    Runnable loadingTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "Expired the loading time, removing loading...");
            hideLoading();
        }
    };

    /**
     * Created lazily by getExternalActivityRequestAdapter; onActivityResult forwards results to it
     * only once it exists.
     */
    private ExternalActivityRequestAdapter externalRequestAdapter;
    /**
     * Null until onCreate has a WebView to attach it to; every lifecycle method checks it before
     * use.
     */
    private JavascriptBridge jsBridge;

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * messageText is a text key resolved through getStringOrKey; the dialog can be cancelled by
     * back or an outside touch, and its single button only dismisses it.
     */
    private void showWarningDialog(String messageText) {
        MCareDialog.MCareDialogBuilder dialog = new MCareDialog.MCareDialogBuilder(this);
        Dialog x = dialog.setCancelable(true).setTitle(Session.getInstance().getStringOrKey("texts.warning.title")).setMessage(Session.getInstance().getStringOrKey(messageText))
                .setNegativeButton(Session.getInstance().getStringOrResource("texts.inapp.ok", R.string.texts_inapp_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        x.setCanceledOnTouchOutside(true);
        DialogExtensionsKt.showDialogSafely(x, BrowserActivity.this);
    }

    private void dialNumber(final String url, String regex) throws Exception {
        Matcher match = Pattern.compile(regex).matcher(url);

        if (match.matches()) {

            //capture the msisdn from the url
            final String number = match.group(1);

            //show a confirmation dialog before calling the user
            String text = Session.getInstance().getStringOrKey("texts.screen.dialog.confirmcall");
            text = StringUtils.replace(text, "{{number}}", number);

            DialogInterface.OnClickListener callConfirm = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    // call number
                    getExternalActivityRequestAdapter().openDialer(number);

                }
            };
            DialogInterface.OnClickListener callCancel = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            };

            MCareDialog.MCareDialogBuilder dialogBuilder = new MCareDialog.MCareDialogBuilder(this);
            // Confirm is wired to the dialog's negative button and cancel to the positive one.
            Dialog dialog2 = dialogBuilder.setMessage(text).setNegativeButton(Session.getInstance().getStringOrKey("texts.inapp.confirm"), callConfirm).setPositiveButton(Session.getInstance().getStringOrKey("texts.inapp.cancel"), callCancel).create();
            DialogExtensionsKt.showDialogSafely(dialog2, this);
        }

    }

    final void trackUrlOpen(final String url) {
        try {

            Uri url1 = Uri.parse(url);
            if (url1 != null && ("http".equalsIgnoreCase(url1.getScheme()) || "https".equalsIgnoreCase(url1.getScheme()))) {
                String domain = url1.getHost();
                if (domain != null && domain.toLowerCase().startsWith("www.")) {
                    domain = domain.substring(4);
                }
                boolean trackThisDomain = true;
                String blacklist = Session.getInstance().getConfigValue("WEBVIEW_TRACK_BLACKLIST");
                ArrayList<String> blacklistArray = JsonMapper.getInstance().fromJson(blacklist, ArrayList.class);
                if (!blacklistArray.isEmpty()) {
                    for (Object entry : blacklistArray) {
                        if (entry != null && domain.toLowerCase().endsWith(String.valueOf(entry).toLowerCase())) {
                            trackThisDomain = false;
                            AppLogger.logDebug(AppLogger.LogCategory.UI, "This URL has UDL Tracking: " + url);
                            break;
                        }
                    }
                }

                if (trackThisDomain) {
                    analyticsTracker.trackScreenOnly(analyticsTracker.createScreenContextWithData(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_WEBVIEW_OPEN, new HashMap<Object, String>() {{
                        put(AnalyticsTracker2.TrackingKey.CONTEXT_URL, url);
                    }}));
                }
            }
        } catch (Exception ex) {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.MCARE, "Error UDL tracking URL: " + url, ex);
        }
    }

    private String replaceQueryParam(String url, String param, String newValue) {
        String regex = "\\b" + param + "=.*?(&|$)";
        String replacement = param + "=" + newValue + "$1";
        return url.replaceFirst(regex, replacement);
    }

    protected final String appendMarketingCloudId(final String url) {
        String queryString = url;
        try {

            Uri url1 = Uri.parse(url);
            if (url1 != null && ("http".equalsIgnoreCase(url1.getScheme()) || "https".equalsIgnoreCase(url1.getScheme()))) {
                String udlMid = analyticsTracker.getPersistentString("visitor_id_amcvid");

                boolean addMid = true;
                boolean addWtt = true;

                // this is for whitelisting
                String whitelist = Session.getInstance().getConfigValue("MARKETING_CLOUD_ID_WEBVIEW_WHITELIST");
                ArrayList<String> whitelistArray = JsonMapper.getInstance().fromJson(whitelist, ArrayList.class);
                // this is for blacklisting
                String bannedDomains = Session.getInstance().getConfigValue("MARKETING_CLOUD_ID_WEBVIEW_BLACKLIST");
                ArrayList<String> bannedDomainsList = JsonMapper.getInstance().fromJson(bannedDomains, ArrayList.class);
                // Names are read from the original URL, so the decisions below depend on what the
                // caller passed, not on the string being rewritten.
                Set<String> uriParams = url1.getQueryParameterNames();

                // This removes www. from url to match whole domain
                String domain = null;
                if (url1.getHost() != null && url1.getHost().toLowerCase().startsWith("www.")) {
                    domain = url1.getHost().substring(4);
                } else {
                    domain = url1.getHost();
                }

                //Check if domain is not in the blacklist and the marketing cloud ID is not null
                if (domain != null && udlMid != null && !whitelistArray.isEmpty() && !bannedDomainsList.contains(domain)) {

                    //check if the hostname ends with any entry in the whitelist
                    boolean confirmed = false;
                    // Case-insensitive suffix test: entry "shop.example" accepts host
                    // "shop.example" and also "m.shop.example".
                    for (Object entry : whitelistArray) {
                        if (entry != null && domain.toLowerCase().endsWith(String.valueOf(entry).toLowerCase())) {
                            confirmed = true;
                            break;
                        }
                    }

                    if (confirmed) {
                        // Names are matched with contains, so any parameter whose name includes
                        // "v_mid" or "v_wtt" counts as present and suppresses the append;
                        // replaceQueryParam then rewrites the first "v_mid=" or "v_wtt=" pair it
                        // finds.
                        for (String param1 : uriParams) {
                            if (param1.contains("v_mid")) {
                                addMid = false;

                                queryString = replaceQueryParam(queryString, "v_mid", udlMid);
                            }
                            if (param1.contains("v_wtt")) {
                                addWtt = false;

                                queryString = replaceQueryParam(queryString, "v_wtt", "mva");
                            }

                        }

                        if (addMid) {
                            Uri uri = Uri.parse(queryString);
                            URI newUri = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), (uriParams.isEmpty() ? "" : uri.getQuery() + "&") + "v_mid=" + udlMid, uri.getFragment());
                            queryString = newUri.toString();
                        }

                        if (addWtt) {
                            Uri uri = Uri.parse(queryString);
                            // The query already holds a v_mid pair at this point, either found or
                            // just appended, so the leading "&" always joins onto something; the
                            // example above ends as "...?a=1&v_mid=M1&v_wtt=mva".
                            URI newUri = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), uri.getQuery() + "&v_wtt=mva", uri.getFragment());
                            queryString = newUri.toString();
                        }

                        return queryString;
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.MCARE, "Error appending UDL parameters to URL: " + queryString, ex);
        }

        // Reached for non-http(s) URLs, unlisted or blacklisted hosts, a missing stored id, an
        // empty whitelist, or after a caught exception.
        return queryString;
    }

    /**
     * The isFinishing check makes a second call return early, for example a back press while the
     * TerminateService script callback is still due; the reverse slide animation is applied
     * together with finish.
     */
    private void closeBrowser() {
        if (isFinishing()) {
            return;
        }
        AppLogger.logInfo(AppLogger.LogCategory.UI, "Closing Browser");
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }


    private WebViewClient createWebViewClient() {
        return new MainWebViewClient(this);
    }

    /**
     * With invokeTerminateServiceKey set, back asks the page to run TerminateService and closes
     * only when that script call reports back; otherwise the browser closes at once.
     */
    @Override
    public void onBackPressed() {
        if (terminateServiceOnBack) {
            terminateService();
        } else {
            closeBrowser();
        }
    }

    /**
     * Chrome client that sends page console output to AppLogger and answers page geolocation
     * requests according to the app's location permissions.
     */
    @SuppressLint("NewApi")
    final class BrowserChromeClient extends com.lorrania.foundation.ui.webview.BrowserActivity.BrowserChromeClient {
        /**
         * Returning true reports the message as handled by the client.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            AppLogger.logInfo(AppLogger.LogCategory.MCARE, cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
            return true;
        }

        /**
         * Relays the outcome carried by the BooleanEvent to WebView with retain false, so WebView
         * does not store the decision for that origin.
         */
        private static void invokeGeolocationCallback(GeolocationPermissions.Callback callback, String origin, BooleanEvent event) throws Exception {
            if (callback != null) {
                if (event.isEnabled()) {
                    callback.invoke(origin, true, false);
                } else {
                    callback.invoke(origin, false, false);
                }
            }
        }

        /**
         * When either location permission is missing, the previous subscription is dropped, a new
         * one answers the callback with whatever BooleanEvent arrives next on the main thread, and
         * only then is the system request started, so an event posted during the request is not
         * missed. When both permissions are held the origin is granted and retained.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "onGeolocationPermissions - called ");
            final String[] manageMoreThanOnePermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (!getPermissionHelper().hasAllPermissions(getApplicationContext(), manageMoreThanOnePermissions)) {
                AppLogger.logDebug(AppLogger.LogCategory.UI, "onGeolocationPermissions - permissions are not granted");
                if (permissionSubscription != null) {
                    permissionSubscription.dispose();
                }
                permissionSubscription = EventBus.observeEvents(BooleanEvent.class).observeOn(AndroidSchedulers.mainThread()).doOnNext(event -> invokeGeolocationCallback(callback, origin, event)).subscribe();
                getPermissionHelper().checkAndRequestPermissions(BrowserActivity.this, manageMoreThanOnePermissions, "texts.mva10.mcarewebview.permissions.location.android.subtitle");
            } else {
                AppLogger.logDebug(AppLogger.LogCategory.UI, "onGeolocationPermissions - permissions are granted");
                callback.invoke(origin, true, true);
            }
        }
    }

    /**
     * Reads webView, currentUrl, cookieStrings and useCache, so onCreate must set all four first;
     * it installs both clients, rebuilds the cookie store and applies WebSettings before the first
     * loadUrl.
     */
    private void setupWebView() {
        webView.setWebChromeClient(new BrowserChromeClient());
        webView.setWebViewClient(createWebViewClient());

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Secure cookies from the extras are registered under this https origin of the start page
        // instead of their Domain attribute.
        String url = "https://" + Uri.parse(currentUrl).getHost();

        // Captures the cookies of the listed domain, clears the whole cookie store and writes the
        // captured ones back once the clearing finishes, so each session starts from that known
        // cookie state.
        preserveCookies(new String[]{"tags.tiqcdn.com"}, cookieManager);

        // Only the first cookie parsed from each string is inspected; strings whose first cookie
        // has no Domain attribute are skipped, and the whole original string is passed to
        // setCookie. Example: "sid=1; Domain=example.com" is set for its Domain value, while
        // "sid=1; Domain=example.com; Secure" is set for the https origin of currentUrl.
        if (cookieStrings != null) {
            for (String cookie : cookieStrings) {
                List<HttpCookie> cookies = HttpCookie.parse(cookie);

                if (!ListUtils.isEmpty(cookies) && !StringUtils.isBlank(cookies.get(0).getDomain())) {
                    if (cookies.get(0).getSecure()) {
                        cookieManager.setCookie(url, cookie);
                    } else {
                        cookieManager.setCookie(cookies.get(0).getDomain(), cookie);
                    }
                }
            }
        }

        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setSupportZoom(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            // The app's own agent token is appended to WebView's default user agent.
            webSettings.setUserAgentString(webSettings.getUserAgentString() + " " + appInfo.getUserAgent());
            // From API 33, stops WebView from darkening page content on its own when the app is in
            // a dark theme.
            if (Build.VERSION.SDK_INT >= 33) {
                webSettings.setAlgorithmicDarkeningAllowed(false);
            }
            // LOAD_NO_CACHE makes every resource come from the network unless the caller opted in
            // with enableCacheKey.
            if (useCache) {
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
            // Enables DOM storage again through reflection; if that lookup or call throws, the
            // user agent is replaced by a fixed mobile browser string plus the app's agent instead
            // of the default built above.
            try {
                WebSettings.class.getMethod("setDomStorageEnabled", boolean.class).invoke(webSettings, true);
            } catch (Exception e) {
                AppLogger.logError(AppLogger.LogCategory.UI, "DomStorage is not availabe: setting default user agent");
                webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17 " + appInfo.getUserAgent());
            }
        }

        webView.requestFocus(View.FOCUS_DOWN);
    }

    /**
     * Both BaseScreen identifiers are null for this screen; its analytics go through trackByList
     * and the PAGE_VIEW_WEBVIEW_OPEN events instead.
     */
    @Override
    public String getScreenId() {
        return null;
    }

    @Override
    public String getAnalyticsPageName() {
        return null;
    }

    /**
     * Closes at once without a MenuEntry, then resolves each setting with intent extras taking
     * precedence, sends tracking, sets up and loads the WebView, registers the bridge and download
     * handling, and finally shows the optional warning dialog. Each read checks containsKey first,
     * so an extra that is present but false still overrides a true MenuEntry value.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle extras = getIntent().getExtras();
        final LinkContext linkContext = LinkContext.fromActivity(this);
        final MenuEntry menuEntry = linkContext != null ? linkContext.getPageModel() : null;
        // Without a page model there is no fallback URL or title, so the screen finishes before
        // touching the WebView.
        if (menuEntry == null) {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "Menu entry is null, leaving this page");
            finish();
            return;
        }
        final String title;

        if (extras.containsKey(titleKey)) {
            title = extras.getString(titleKey);
        } else {
            title = menuEntry.getWebviewTitle();
        }

        if (extras.containsKey(urlKey)) {
            currentUrl = extras.getString(urlKey);
        } else {
            currentUrl = menuEntry.getDestinationUrl();
        }

        // Kept apart from currentUrl, which the web client overwrites on every page start.
        initialUrl = currentUrl;

        final boolean urlVisible;
        if (extras.containsKey(urlVisibleKey)) {
            urlVisible = extras.getBoolean(urlVisibleKey);
        } else {
            urlVisible = menuEntry.isUrlVisible();
        }

        final boolean openTabVisible;
        if (extras.containsKey(shareVisibleKey)) {
            openTabVisible = extras.getBoolean(shareVisibleKey);
        } else {
            openTabVisible = menuEntry.isShareButtonVisible();
        }

        // Both flags start false and are switched on for every page opened here; playAudio and
        // vibrate2 return early while they are false.
        audioEnabled = true;
        vibrateEnabled = true;

        final boolean tabControlsVisible;
        if (extras.containsKey(openLinksOnNativeBrowserKey)) {
            openLinksOnNativeBrowser = extras.getBoolean(openLinksOnNativeBrowserKey);
        } else {
            openLinksOnNativeBrowser = menuEntry.isWebViewOpenBrowser();
        }

        // The extra replaces the default empty map; a null list leaves it empty, and repeated
        // header keys keep the last value.
        if (extras.containsKey(headersKey)) {
            requestHeaders = new HashMap<String, String>();

            ArrayList<HttpHeader> headerList = extras.getParcelableArrayList(headersKey);

            if (headerList != null) {
                for (HttpHeader header : headerList) {
                    requestHeaders.put(header.getKey(), header.getValue());
                }
            }
        }

        // Must be read before setupWebView, which applies these cookies.
        if (extras.containsKey(cookiesKey)) {
            cookieStrings = extras.getStringArrayList(cookiesKey);
        }

        if (extras.containsKey(enableCacheKey)) {
            useCache = extras.getBoolean(enableCacheKey);
        }

        if (extras.containsKey(tabControlsVisibleKey)) {
            tabControlsVisible = extras.getBoolean(tabControlsVisibleKey);
        } else {
            tabControlsVisible = false;
        }

        final boolean titleFromWebview;
        if (extras.containsKey(titleFromWebviewKey)) {
            titleFromWebview = extras.getBoolean(titleFromWebviewKey);
        } else {
            titleFromWebview = false;
        }
        // the base class shows the page's own title unless a title is locked
        if (title != null && !titleFromWebview) {
            getViewModel().lockTitle(title);
        }

        // Read here and consulted only by onBackPressed.
        if (extras.containsKey(invokeTerminateServiceKey)) {
            terminateServiceOnBack = extras.getBoolean(invokeTerminateServiceKey);
        }

        if (extras.containsKey(navigationIconKey)) {
            extras.getInt(navigationIconKey);
        }

        // Stored as a text key and shown by showWarningDialog once the rest of onCreate has run.
        if (extras.containsKey(initialDialogTextKey)) {
            initialDialogText = extras.getString(initialDialogTextKey);
        }

        // TRACK_STATE carries the <page_title> placeholder, and REPLACER carries that placeholder
        // and currentUrl separated by a section sign (U+00A7); both go to trackByList just below.
        setTrackingPairs(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "click2url - <page_title>"),
                new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<page_title>\u00a7" + currentUrl));
        analyticsManager.trackByList(this, Session.getInstance(), trackingParams);

        //ref to webview
        webView = (WebView) findViewById(R.id.webView);

        //omniture
        analyticsTracker.trackScreenOnly(analyticsTracker.createScreenContextWithData(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_WEBVIEW_OPEN, new PageViewParams(this)));

        //setup the web view
        setupWebView();

        // The first load goes through appendMarketingCloudId and carries requestHeaders, matching
        // what MainWebViewClient does for later navigations.
        if (webView != null) {
            AppLogger.logDebug(AppLogger.LogCategory.UI, " Going to:" + currentUrl);
            webView.loadUrl(appendMarketingCloudId(currentUrl), requestHeaders);
            jsBridge = new JavascriptBridge(getApplicationContext());
            // Exposes the bridge to page scripts as window.android; only its @JavascriptInterface
            // methods are callable, and WebView invokes them on a background thread, which is why
            // several of them post their work to the main thread.
            webView.addJavascriptInterface(jsBridge, "android");

            // Downloads are not saved by the app: the URL goes to whatever activity handles
            // ACTION_VIEW, and a missing handler is only logged.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        AppLogger.logError(AppLogger.LogCategory.UI, "Attempt to open " + url + " failed...");
                    }
                }
            });

        }

        // Bindings
        final Bundle bundle = getIntent().getExtras();
        // Campaign details are optional; when present they enable sendPegaEvent and are passed
        // into the tariff check request and checkout fragment.
        PegaCampaignContext pegaDetails = bundle.getParcelable(pegaDetailsKey);
        if(pegaDetails != null) {
            pegaViewModel = org.koin.android.compat.ViewModelCompat.getViewModel(this, PegaTrackingViewModel.class);
            pegaViewModel.setInitData(pegaDetails);
        }

        // Shown after the load has started, so the warning appears over the loading page.
        if (!TextUtils.isEmpty(initialDialogText)) {
            showWarningDialog(initialDialogText);
        }
    }

    /**
     * disableNearby stops publishing and subscribing and clears the page callbacks before the
     * activity goes away; it returns early if the page never enabled Nearby.
     */
    @Override
    public void onDestroy() {
        if(jsBridge != null) {
            jsBridge.getNearbyPlugin().disableNearby();
        }
        super.onDestroy();
    }

    /**
     * Stops and releases any playing sound so audio does not continue while the screen is paused;
     * a later playSound creates a new player.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(jsBridge != null){
            jsBridge.getAudioVibratePlugin().stopAndRelease();
        }
    }

    /**
     * Resumes Nearby publishing and subscribing only if the page enabled it earlier; startNearby
     * checks that itself.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(jsBridge != null){
            jsBridge.getNearbyPlugin().startNearby();
        }
    }

    /**
     * Pairs with onStart: Nearby runs only while the activity is visible, and the plugin keeps its
     * enabled state and callbacks so onStart can resume.
     */
    @Override
    public void onStop() {
        if (jsBridge != null) {
            jsBridge.getNearbyPlugin().stopNearby();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(pegaViewModel != null){
            pegaViewModel.unbindView(this);
        }
    }

    /**
     * Results reach the ExternalActivityRequestAdapter only if getExternalActivityRequestAdapter
     * created one earlier; otherwise results with request codes below 65535 are logged as
     * unhandled.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        AppLogger.logInfo(AppLogger.LogCategory.UI, "onActivityResult called for request code" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (externalRequestAdapter != null) {
            externalRequestAdapter.handleActivityResult(requestCode, resultCode, data, getBaseContext());
        } else if (requestCode < 65535) {
            AppLogger.logWarning(AppLogger.LogCategory.UI, "Received an activity result without a declared adapter [Request code: " + requestCode + "]" + " [Result code: " + resultCode + "]. Consider using the ExternalActivityRequestAdapter implementation instead.");
        }
    }

    /**
     * Posted to the main thread because WebView calls must run on the UI thread; the callback
     * closes the browser whatever value the script returns, and without a WebView the browser
     * closes at once.
     */
    private void terminateService() {
        MainThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    //calls the page's TerminateService and closes the browser once it returns
                    webView.evaluateJavascript("javascript:TerminateService()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String sValue) {
                            AppLogger.logInfo(AppLogger.LogCategory.UI, "Callback called");
                            closeBrowser();
                        }
                    });
                } else {
                    closeBrowser();
                }
            }
        });
    }

    /**
     * Each stored header is split back into single cookies. Example: "a=1;b=2" for a domain
     * becomes setCookie(domain, "a=1") and setCookie(domain, "b=2").
     */
    private void restoreCookies(HashMap<String, String> hashed, CookieManager cookieManager) {
        for (String key : hashed.keySet()) {
            String rawCookies[] = hashed.get(key).split(";");
            for (String rawCookie : rawCookies) cookieManager.setCookie(key, rawCookie);
        }
    }

    /**
     * Spaces are stripped from a captured "a=1; b=2" so it splits cleanly in restoreCookies.
     * removeAllCookies completes asynchronously, and restoring inside its callback keeps the
     * restored cookies from being wiped by the removal.
     */
    private void preserveCookies(String[] domains, final CookieManager cookieManager) {

        final HashMap<String, String> preservedCookies = new HashMap<String, String>();

        for (String str : domains) {
            if (cookieManager.getCookie(str) != null)
                preservedCookies.put(str, cookieManager.getCookie(str).replace(" ", ""));
        }

        cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {
                restoreCookies(preservedCookies, cookieManager);
            }
        });
    }

    /**
     * dismissAllowingStateLoss lets the dismissal go through even after the activity has saved its
     * state, such as when the timeout runnable fires in the background; nothing happens once the
     * activity is finishing.
     */
    public void hideLoadingDialog() {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "hideLoadingDialog");
        Fragment currentDialog = getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
        if (currentDialog instanceof LoadingDialogFragment && (!isFinishing())) {
            ((LoadingDialogFragment) currentDialog).dismissAllowingStateLoss();
        }
    }

    public boolean handleExternalUrl(String url) {
        if ((url.startsWith("http://www.youtube.com")) || (url.startsWith("http://youtube.com")) || (url.startsWith("vnd.youtube:")) || (url.startsWith("http://m.youtube.com"))) {

            try {
                if (url.contains("watch")) {
                    url = "vnd.youtube:" + url.substring(url.indexOf("watch?v=") + 8);
                    AppLogger.logDebug(AppLogger.LogCategory.UI, "Opening Youtube App: " + url);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else if (url.contains("&v=") && url.contains("m.youtube.com")) {
                    url = "vnd.youtube:" + url.substring(url.lastIndexOf("&v=") + 3);
                    url = url.substring(0, url.indexOf("&")) + "?vndapp=youtube_mobile";
                    AppLogger.logDebug(AppLogger.LogCategory.UI, "Opening Youtube App: " + url);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else if (url.contains("vnd.youtube:")) {
                    // Already in the app scheme, so the URL is opened unchanged.
                    AppLogger.logDebug(AppLogger.LogCategory.UI, "Opening Youtube App: " + url);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            } catch (Exception err) {
                AppLogger.logError(AppLogger.LogCategory.UI, "Attempt to open youtube app failed! url: [" + url + "].");
            }
            return false;
        } else if (url.matches("^wtai:\\/\\/[^0-9+#\\s]*([\\s0-9#+]*)[^\\s]*$")) {
            // The same pattern that selected this branch is passed to dialNumber to capture the
            // number; the method returns true as soon as the confirmation dialog is shown, before
            // the user answers.
            try {
                dialNumber(url, "^wtai:\\/\\/[^0-9+#\\s]*([\\s0-9#+]*)[^\\s]*$");
                return true;
            } catch (Exception e) {
                AppLogger.logError(AppLogger.LogCategory.UI, "Attempt to dial wtai: failed! url: [" + url + "].");
                return false;
            }
        } else if (url.matches("^tel:[^0-9+#\\s]*([\\s0-9#+]*)[^\\s]*$")) {
            try {
                dialNumber(url, "^tel:[^0-9+#\\s]*([\\s0-9#+]*)[^\\s]*$");
                return true;
            } catch (Exception e) {
                AppLogger.logError(AppLogger.LogCategory.UI, "Attempt to dial tel: failed! url: [" + url + "].");
                return false;
            }
        } //mcare deeplinks loaded in the webview open the matching screen in the app
        else if ("mcare".equalsIgnoreCase(Uri.parse(url).getScheme())) {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "mcare deeplink loaded in the webview, will try to open internally: " + url);
            try {
                // DeepLinkManager keeps the link for HomeActivity; CLEAR_TOP with SINGLE_TOP
                // brings an existing HomeActivity in the task forward and closes the activities
                // above it instead of stacking a new home screen.
                DeepLinkManager.setPendingLink(Uri.parse(url));
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("deeplink", url);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                AppLogger.logError(AppLogger.LogCategory.UI, "Attempt to open via mcare deeplink failed! url: [" + url + "].");
            }
        } else {
            // Network URLs stay in the WebView; other schemes such as mailto: are offered to the
            // system, and a missing handler falls through to return false.
            if (!URLUtil.isNetworkUrl(url)) {
                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    AppLogger.logError(AppLogger.LogCategory.UI, "Attempt to open via intent ACTION_VIEW failed! url: [" + url + "].");
                }
            }
        }
        return false;
    }

    @Override
    public void onRetry() {
        // Do nothing
    }

    /**
     * An inner class, so subclasses need an enclosing BrowserActivity. acceptSslErrors is private
     * and never set to true, so proceedIfAccepted cancels every SSL error and the failing resource
     * does not load.
     */
    class SslAcceptingWebViewClient extends BrowserWebViewClient {
        private boolean acceptSslErrors = false;

        private void proceedIfAccepted(SslErrorHandler handler) {
            if (handler != null) {
                if (acceptSslErrors) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "SSL Error Received: " + error);
            proceedIfAccepted(handler);
        }
    }

    /**
     * Groups the page-callable methods; each delegates to a plugin created in the constructor that
     * holds per-feature state such as callback names. Replies reach the page as
     * "javascript:<callback>(...)" URLs loaded into webView, so callback arguments must be names
     * of global functions the page defines.
     */
    private class JavascriptBridge {
        ContactPickerPlugin contactPickerPlugin;
        AudioVibratePlugin audioVibratePlugin;
        Context context;
        NearbyPlugin nearbyPlugin;
        QrCodePlugin qrCodePlugin;
        ProductSubscriptionPlugin productSubscriptionPlugin;

        JavascriptBridge(Context context) {
            this.context = context;
            this.contactPickerPlugin = new ContactPickerPlugin();
            this.audioVibratePlugin = new AudioVibratePlugin();
            // Nearby is built with the application context passed in from onCreate.
            this.nearbyPlugin = new NearbyPlugin(context);
            this.qrCodePlugin = new QrCodePlugin();
            this.productSubscriptionPlugin = new ProductSubscriptionPlugin();
        }

        AudioVibratePlugin getAudioVibratePlugin() {
            return this.audioVibratePlugin;
        }

        public NearbyPlugin getNearbyPlugin() {
            return nearbyPlugin;
        }

        @JavascriptInterface
        public void callProductSubscriptionCheckout(final String json) {
            productSubscriptionPlugin.subscribeProduct(json);
        }

        @JavascriptInterface
        public void contactPicker(final String callbackName) {
            contactPickerPlugin.pickContact(callbackName);
        }

        @JavascriptInterface
        public void disableGoogleNearby() {
            this.nearbyPlugin.disableNearby();
        }

        @JavascriptInterface
        public void enableGoogleNearby(final String onDeviceFoundCallback, final String onDeviceLostCallback) {
            this.nearbyPlugin.enableNearby(onDeviceFoundCallback, onDeviceLostCallback);
        }

        /**
         * Replies asynchronously: the value of mCareVersion is inserted as a single-quoted string
         * argument of the named function.
         */
        @JavascriptInterface
        public void getMCareVersion(final String callback) {
            MainThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + callback + "('" + mCareVersion() + "')");
                }
            });
        }

        /**
         * Answers only pages whose current http(s) host passes the
         * PERSISTENT_DATA_ACCESS_WHITELIST check below; with a key the single stored value is
         * returned, otherwise the whole persistent data string. When the domain is not listed or
         * the data is null or empty, the page receives no call at all.
         */
        @JavascriptInterface
        public void getUDLPersistentData(final String callback, @Nullable final String key) {
            MainThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Uri url = Uri.parse(webView.getUrl());
                        if (url != null && ("http".equalsIgnoreCase(url.getScheme()) || "https".equalsIgnoreCase(url.getScheme()))) {
                            String host = url.getHost();
                            if (host != null && host.toLowerCase().startsWith("www.")) {
                                host = host.substring(4);
                            }
                            boolean validDomain = false;
                            String validDomainsWhitelist = Session.getInstance().getConfigValue("PERSISTENT_DATA_ACCESS_WHITELIST");
                            final ArrayList<String> validDomainsArray = JsonMapper.getInstance().fromJson(validDomainsWhitelist, ArrayList.class);

                            if (validDomainsArray != null && !validDomainsArray.isEmpty()) {
                                for (Object entry : validDomainsArray) {
                                    String domainEntry = String.valueOf(entry).toLowerCase();
                                    // Both sides get a leading dot so matches stop at a label
                                    // boundary: entry "shop.example" or ".shop.example" accepts
                                    // "shop.example" and "m.shop.example" but not
                                    // "myshop.example".
                                    if (entry != null && ("." + host.toLowerCase()).endsWith(domainEntry.startsWith(".") ? domainEntry : "." + domainEntry)) {
                                        validDomain = true;
                                        AppLogger.logDebug(AppLogger.LogCategory.UI, "This Domain has access to UDL Persistent Data: " + webView.getUrl());
                                        break;
                                    }
                                }
                            }

                            if (validDomain) {
                                String persistentData;
                                if (key != null && !key.isEmpty()) {
                                    persistentData = org.koin.java.KoinJavaComponent.<AnalyticsTracker2>get(AnalyticsTracker2.class).getPersistentString(key);
                                } else {
                                    persistentData = org.koin.java.KoinJavaComponent.<AnalyticsTracker2>get(AnalyticsTracker2.class).getPersistentDataString();
                                }

                                if (persistentData != null && !persistentData.isEmpty()) {
                                    // JSONObject.quote yields a double-quoted, escaped string
                                    // literal, so the data arrives in the page as one string
                                    // argument.
                                    webView.loadUrl("javascript:" + callback + "(" + JSONObject.quote(persistentData) + ")");
                                }
                            }
                        }
                    } catch (Exception ex) {
                        AppLogger.logWarningWithThrowable(AppLogger.LogCategory.MCARE, "Error Checking if this domain has access to UDL Persistent Data: " + webView.getUrl(), ex);
                    }
                }
            });
        }

        @JavascriptInterface
        public void hideNativeLoading() {
            MainThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });
        }

        /**
         * Returns versionName without its last two characters, e.g. "10.4.0rc" gives "10.4.0"; if
         * the lookup or the substring fails, as with a name shorter than two characters, the
         * literal string "null" is returned. Pages can also call this directly and get the value
         * synchronously.
         */
        @JavascriptInterface
        public String mCareVersion() {
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                int afterLastChar = pInfo.versionName.length() - 2;

                String version = pInfo.versionName.substring(0, afterLastChar);

                return version;
            } catch (Exception ex) {
                AppLogger.logErrorWithThrowable(AppLogger.LogCategory.MCARE, "Error gettings version. ", ex);
            }
            return "null";
        }

        /**
         * mcare-scheme links are routed to HomeActivity as in handleExternalUrl; anything else,
         * http(s) included, is opened outside the app through ContactPickerPlugin.openLink's
         * ACTION_VIEW intent.
         */
        @JavascriptInterface
        public void openLinkOnHost(String link) {
            if (!StringUtils.isBlank(link) && "mcare".equalsIgnoreCase(Uri.parse(link).getScheme())) {
                DeepLinkManager.setPendingLink(Uri.parse(link));
                Intent intent = new Intent(BrowserActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("deeplink", link);
                startActivity(intent);
            } else {
                this.contactPickerPlugin.openLink(link);
            }
        }

        @JavascriptInterface
        public void playSound(final String soundFilePath) {
            this.audioVibratePlugin.playAudio(soundFilePath);
        }

        @JavascriptInterface
        public void requestQRCode(final String successCallback, final String cancelCallback, final String permissionDeniedCallback) {
            this.qrCodePlugin.requestQrCode(successCallback, cancelCallback, permissionDeniedCallback);
        }

        /**
         * Malformed JSON is logged and dropped; the parsed event goes to FacebookEventTracker with
         * the bridge's application context.
         */
        @JavascriptInterface
        public void sendFacebookEvent(final String fbEvent) {
            try {
                FacebookEvent event = new Gson().fromJson(fbEvent, FacebookEvent.class);
                AppLogger.logDebug(AppLogger.LogCategory.ANALYTCS, "sendFacebookEvent called with the parameter: " + fbEvent);
                new FacebookEventTracker().sendFacebookEvent(this.context, event);
            } catch (Exception ex) {
                AppLogger.logWarningWithThrowable(AppLogger.LogCategory.MCARE, "Exception parsing facebookEvent", ex);
            }
        }

        /**
         * Ignored when the screen was opened without campaign details; a null behaviourReason is
         * passed on as a null CallbackType.
         */
        @JavascriptInterface
        public void sendPegaEvent(final String pegaEvent) {
            if(pegaViewModel != null) {
                try {
                    SendPegaEventData event = new Gson().fromJson(pegaEvent, SendPegaEventData.class);
                    AppLogger.logDebug(AppLogger.LogCategory.PEGA, "sendPegaEvent called with the parameter: " + pegaEvent);
                    pegaViewModel.onProductChanged(BrowserActivity.this, event.getBehaviourReason() != null ? new CallbackType(event.getBehaviourReason()) : null);
                } catch (Exception ex) {
                    AppLogger.logWarningWithThrowable(AppLogger.LogCategory.MCARE, "Exception parsing pegaEvent", ex);
                }
            }
        }

        /**
         * Write counterpart of getUDLPersistentData using the same whitelist test; the argument
         * must be a JSON object whose entries are added to AnalyticsTracker2's persistent data.
         * Empty input, an empty object or an unlisted domain change nothing.
         */
        @JavascriptInterface
        public void sendUDLPersistentData(final String persistentVariables) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Uri url = Uri.parse(webView.getUrl());

                        if (url != null && ("http".equalsIgnoreCase(url.getScheme()) || "https".equalsIgnoreCase(url.getScheme()))) {
                            String host = url.getHost();
                            if (host != null && host.toLowerCase().startsWith("www.")) {
                                host = host.substring(4);
                            }

                            boolean validDomain = false;
                            String validDomainsWhitelist = Session.getInstance().getConfigValue("PERSISTENT_DATA_ACCESS_WHITELIST");
                            final ArrayList<String> validDomainsArray = JsonMapper.getInstance().fromJson(validDomainsWhitelist, ArrayList.class);

                            if (validDomainsArray != null && !validDomainsArray.isEmpty()) {
                                for (Object entry : validDomainsArray) {
                                    String domainEntry = String.valueOf(entry).toLowerCase();
                                    if (entry != null && ("." + host.toLowerCase()).endsWith(domainEntry.startsWith(".") ? domainEntry : "." + domainEntry)) {
                                        validDomain = true;
                                        AppLogger.logDebug(AppLogger.LogCategory.UI, "This Domain has access to UDL Persistent Data: " + webView.getUrl());
                                        break;
                                    }
                                }
                            }

                            if (validDomain) {
                                if (persistentVariables != null && !persistentVariables.isEmpty()) {
                                    HashMap<String, String> persistentVariablesMap = JsonMapper.getInstance().fromJson(persistentVariables, HashMap.class);
                                    if (persistentVariablesMap != null && !persistentVariablesMap.isEmpty()) {
                                        AppLogger.logInfo(AppLogger.LogCategory.MCARE, "Received UDL persistentVariables: " + persistentVariablesMap);
                                        org.koin.java.KoinJavaComponent.<AnalyticsTracker2>get(AnalyticsTracker2.class).addPersistentDataString(persistentVariablesMap);
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        AppLogger.logWarningWithThrowable(AppLogger.LogCategory.MCARE, "Error Checking if this domain has access to UDL Persistent Data: " + webView.getUrl(), ex);
                    }
                }
            });
        }

        @JavascriptInterface
        public void showNativeLoading() {
            MainThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                }
            });
        }

        /**
         * Sends a click event named linkName with the action and label under the tracker's
         * EVENT_ACTION and EVENT_LABEL keys; it runs directly on the bridge thread.
         */
        @JavascriptInterface
        public void tealiumUDLTrackEvent(String linkName, String eventAction, String eventLabel) {
            analyticsTracker.trackClickOnly(analyticsTracker.createClickContext(linkName, new HashMap<String, String>(2) {{
                put(AnalyticsTracker2.TrackingKey.EVENT_ACTION.getValue(), eventAction);
                put(AnalyticsTracker2.TrackingKey.EVENT_LABEL.getValue(), eventLabel);
            }}));
        }

        /**
         * The integer is a duration in milliseconds passed to Vibrator.vibrate(long), not a
         * pattern array.
         */
        @JavascriptInterface
        public void vibrate(final int pattern) {
            this.audioVibratePlugin.vibrate2(pattern);
        }

        /**
         * Holds one MediaPlayer at a time; every path that ends playback (completion, error,
         * activity pause, a new playSound) goes through stopAndRelease, which nulls the field so
         * later calls return early.
         */
        private class AudioVibratePlugin {
            private MediaPlayer mediaPlayer;

            /**
             * stop() throws IllegalStateException in some player states, for example before
             * preparation finishes, so it is caught on its own and release() still runs.
             */
            private void stopAndRelease() {
                if (this.mediaPlayer != null) {
                    try {
                        this.mediaPlayer.stop();
                    } catch (IllegalStateException ex) {
                        AppLogger.logWarningWithThrowable(AppLogger.LogCategory.MCARE, "Tried to stop mediaplayer but its already released", ex);
                    }

                    try {
                        this.mediaPlayer.release();
                    } catch (Exception ex) {
                        AppLogger.logWarningWithThrowable(AppLogger.LogCategory.MCARE, "Exception releasing mediaplayer", ex);
                    }

                    this.mediaPlayer = null;
                }
            }

            void playAudio(final String filePath) {
                // Enabled?
                if (!audioEnabled) {
                    return;
                }
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Will play audio file [path: " + filePath + "]");
                // Releasing first makes a second playSound cut off the current sound instead of
                // overlapping it.
                stopAndRelease();
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopAndRelease();
                    }
                });

                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        stopAndRelease();
                        return false;
                    }
                });

                try {
                    // setDataSource takes a local path or a URL the player can stream;
                    // prepareAsync keeps the caller from blocking, and start() runs from the
                    // prepared callback.
                    mediaPlayer.setDataSource(filePath);
                    mediaPlayer.prepareAsync();

                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                } catch (IOException ex) {
                    AppLogger.logWarningWithThrowable(AppLogger.LogCategory.MCARE, "Could not load audio file [path: " + filePath + "]", ex);
                }
            }

            @SuppressWarnings("deprecation")
            void vibrate2(final int pattern) {
                if (!vibrateEnabled) {
                    return;
                }
                final Vibrator vibrate = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
                if (vibrate == null) {
                    return;
                }

                vibrate.vibrate(pattern);
            }
        }

        /**
         * enableNearby stores the page's callbacks, builds a message holding the session msisdn as
         * JSON, sets nearbyEnabled and starts; startNearby and stopNearby, also driven by onStart
         * and onStop, act only while enabled; disableNearby stops and forgets everything. Found
         * and lost messages are decoded as UTF-8 and passed to the page as quoted string
         * arguments.
         */
        private class NearbyPlugin {
            private NearbyListener nearbyListener;
            private boolean nearbyEnabled = false;
            private String deviceFoundCallback;
            private String deviceLostCallback;
            private NearbyFacade nearbyManager;

            @Nullable
            private String msisdn;
            @Nullable
            private NearbyMessage nearbyMessage;

            public NearbyPlugin(Context context) {
                nearbyManager = new NearbyFacade(context);
            }

            public void disableNearby() {
                AppLogger.logInfo(AppLogger.LogCategory.MCARE, "MCareNearbyPlugin called");
                if (nearbyEnabled) {
                    stopNearby();
                    nearbyMessage = null;
                    nearbyListener = null;
                    deviceFoundCallback = null;
                    deviceLostCallback = null;

                    nearbyEnabled = false;
                    AppLogger.logInfo(AppLogger.LogCategory.MCARE, "Nearby Disabled");
                }
            }

            /**
             * The listener reads deviceFoundCallback and deviceLostCallback when an event arrives,
             * so the names assigned further down are the ones it uses.
             */
            public void enableNearby(String onDeviceFoundCallback, String onDeviceLostCallback) {
                AppLogger.logInfo(AppLogger.LogCategory.MCARE, "MCareNearbyPlugin Enable called onDeviceFoundCallback[" + onDeviceFoundCallback + "]onDeviceLostCallback[" + onDeviceLostCallback + "]");
                nearbyListener = new NearbyListener() {
                    @Override
                    public void onItemAdded(NearbyMessage nearbyMessage) {
                        try {
                            String content = new String(nearbyMessage.getContent(), "UTF-8");
                            webView.loadUrl("javascript:" + deviceFoundCallback + "(" + JSONObject.quote(content) + ")");
                            AppLogger.logInfo(AppLogger.LogCategory.MCARE, "Nearby found. Message: " + nearbyMessage.toString() + "; Content: " + content);
                        } catch (Exception ex) {
                            AppLogger.logInfoWithThrowable(AppLogger.LogCategory.MCARE, "Error on Nearby found. ", ex);
                        }
                    }

                    @Override
                    public void onItemRemoved(NearbyMessage nearbyMessage) {
                        try {
                            String content = new String(nearbyMessage.getContent(), "UTF-8");
                            webView.loadUrl("javascript:" + deviceLostCallback + "(" + JSONObject.quote(content) + ")");
                            AppLogger.logInfo(AppLogger.LogCategory.MCARE, "Nearby lost. Message: " + nearbyMessage.toString() + "; Content: " + content);
                        } catch (Exception ex) {
                            AppLogger.logInfoWithThrowable(AppLogger.LogCategory.MCARE, "Error on Nearby lost. ", ex);
                        }
                    }
                };

                try {
                    msisdn = Session.getInstance().getMsisdn();
                    MsisdnHolder messageData = new MsisdnHolder();
                    messageData.msisdn = msisdn;
                    String messageContent = JsonMapper.getInstance().toJson(messageData);
                    // getBytes uses the platform default charset, UTF-8 on Android, matching the
                    // UTF-8 decoding in the listener.
                    nearbyMessage = new NearbyMessage(messageContent.getBytes());
                } catch (Exception ex) {
                    AppLogger.logErrorWithThrowable(AppLogger.LogCategory.MCARE, "Error creating Nearby Message: ", ex);
                    msisdn = null;
                    nearbyMessage = null;
                }
                this.deviceFoundCallback = onDeviceFoundCallback;
                this.deviceLostCallback = onDeviceLostCallback;
                AppLogger.logInfo(AppLogger.LogCategory.MCARE, "Nearby Enabled");
                this.nearbyEnabled = true;

                //start nearby
                startNearby();
            }

            public void startNearby() {
                AppLogger.logInfo(AppLogger.LogCategory.MCARE, "MCareNearbyPlugin Start called");
                if (nearbyEnabled) {
                    nearbyManager.publish(BrowserActivity.this, msisdn, nearbyMessage);
                    nearbyManager.subscribe(BrowserActivity.this, msisdn, nearbyListener);
                    AppLogger.logInfo(AppLogger.LogCategory.MCARE, "Nearby Started");
                }
            }

            public void stopNearby() {
                AppLogger.logInfo(AppLogger.LogCategory.MCARE, "MCareNearbyPlugin Stop called");
                if (nearbyEnabled) {
                    if (nearbyMessage != null) {
                        nearbyManager.unpublish(BrowserActivity.this, nearbyMessage);
                    }
                    if (nearbyListener != null) {
                        nearbyManager.unsubscribe(BrowserActivity.this, nearbyListener);
                    }
                    AppLogger.logInfo(AppLogger.LogCategory.MCARE, "Nearby Stopped");
                }
            }
        }

        /**
         * Per-request state lives in fields: pickContact resets name, image and lists and stores
         * the callback name, the picker listener fills them from the Contacts provider, and
         * sendContactResult delivers them as JSON. A second pickContact before the first result
         * resets the same fields and callback.
         */
        private class ContactPickerPlugin {

            private String callbackName = "";

            String firstName;
            String lastName;
            String base64Image;
            ArrayList<String> phoneNumbers;
            ArrayList<String> emails;

            private ExternalActivityRequestAdapter.ContactPickListener pickerResultListener = new ExternalActivityRequestAdapter.ContactPickListener() {
                @Override
                public void onContactPicked(final int requestCode, final Intent intent) {
                    // With no result intent the page is not called back at all.
                    if (intent == null) {
                        return;
                    }
                    Uri uri = intent.getData();
                    if (uri != null) {
                        // The picker URI's last segment is taken as the contact id and confirmed
                        // through the Phone table, so a contact without any phone row leaves
                        // contactID null; the later lookups then throw, the catch logs it, and the
                        // page receives the empty values set by pickContact.
                        String idStr = uri.getLastPathSegment();
                        String contactID = null;
                        Cursor c = null;
                        Cursor details = null;
                        Cursor phoneCursor = null;
                        Cursor emailCursor = null;
                        try {
                            // retrieve id here
                            String[] arr = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
                            c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, arr, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{idStr}, null);
                            if (c != null) {
                                int columnIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                                c.moveToFirst();
                                if (!c.isAfterLast()) {
                                    contactID = c.getString(columnIndex);
                                }
                            }
                            // retrieve name here
                            String[] projection = new String[]{
                                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME};
                            String selection = ContactsContract.Data.MIMETYPE +
                                    " = ? AND " + ContactsContract.Data.CONTACT_ID + " = ?";
                            String[] selectionArgs = new String[]{
                                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, contactID};
                            // Sort by the first name.
                            String sortOrder = ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME;
                            details = getContentResolver().query(
                                    ContactsContract.Data.CONTENT_URI,
                                    projection,
                                    selection,
                                    selectionArgs,
                                    sortOrder);

                            // Only the first structured-name row is read, ordered by given name.
                            if (details != null && details.moveToNext()) {
                                int firstNameIndex = details.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
                                firstName = details.getString(firstNameIndex);
                                int lastNameIndex = details.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
                                lastName = details.getString(lastNameIndex);
                            }
                            // The thumbnail, if any, is PNG-encoded and then Base64-encoded; the
                            // quality value 100 does not affect lossless PNG output.
                            Bitmap profilePicture = loadContactPhoto(Long.parseLong(contactID));
                            if (profilePicture != null) {
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                profilePicture.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                byte[] byteArray = stream.toByteArray();
                                base64Image = Base64.encodeToString(byteArray, Base64.DEFAULT);
                            }

                            // And then query the emails and phone numbers
                            phoneCursor = BrowserActivity.this.getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    new String[]{contactID}, null);
                            // Every number of the contact is collected in cursor order, duplicates
                            // included; emails below are gathered the same way.
                            if (phoneCursor != null) {
                                while (phoneCursor.moveToNext()) {
                                    String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    phoneNumbers.add(phoneNumber);
                                }
                            }

                            emailCursor = BrowserActivity.this.getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                    new String[]{contactID}, null);

                            if (emailCursor != null) {
                                while (emailCursor.moveToNext()) {
                                    String address =
                                            emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                                    emails.add(address);
                                }
                            }
                        } catch (Exception e) {
                            AppLogger.logErrorWithThrowable(AppLogger.LogCategory.MCARE, "Error onResultFromActivity from Contact Picker", e);
                        } finally {
                            if (c != null && !c.isClosed()) {
                                c.close();
                            }
                            if (details != null && !details.isClosed()) {
                                details.close();
                            }
                            if (phoneCursor != null && !phoneCursor.isClosed()) {
                                phoneCursor.close();
                            }
                            if (emailCursor != null && !emailCursor.isClosed()) {
                                emailCursor.close();
                            }
                        }
                    }
                    // Runs after a caught exception too, so the page hears back whenever an intent
                    // arrives, with whatever fields were filled before the failure.
                    sendContactResult();
                }
            };

            /**
             * A JSONException while building falls back to an empty object "{}" so the callback
             * still runs.
             */
            private void sendContactResult() {
                try {
                    webView.loadUrl("javascript:" + callbackName + "(" + buildContactJson() + ")");
                } catch (Exception ex) {
                    webView.loadUrl("javascript:" + callbackName + "({})");
                }

            }

            /**
             * Output shape: {firstName, lastName, base64Image, emails: [...], phoneNumbers:
             * [...]}; org.json omits a key whose value is null, such as a contact without a family
             * name.
             */
            String buildContactJson() throws JSONException {
                JSONObject contact = new JSONObject();
                contact.put("firstName", firstName);
                contact.put("lastName", lastName);
                contact.put("base64Image", base64Image);

                // Emails
                JSONArray emailArray = new JSONArray();
                for (String email : emails) {
                    emailArray.put(email);
                }
                contact.put("emails", emailArray);

                // Phones
                JSONArray phoneNumbersArray = new JSONArray();
                for (String phoneNumber : phoneNumbers) {
                    phoneNumbersArray.put(phoneNumber);
                }
                contact.put("phoneNumbers", phoneNumbersArray);

                return contact.toString();
            }

            /**
             * Fields are reset before the permission check so a result never carries data from an
             * earlier pick.
             */
            void pickContact(final String callback) {
                this.callbackName = callback;
                firstName = "";
                lastName = "";
                base64Image = "";
                emails = new ArrayList<String>();
                phoneNumbers = new ArrayList<String>();

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (BrowserActivity.this.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        // When READ_CONTACTS is missing this call only requests it with request
                        // code 100 and returns without opening the picker.
                        BrowserActivity.this.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 100);
                    } else {
                        getExternalActivityRequestAdapter().pickContact(pickerResultListener);
                    }
                } else {
                    getExternalActivityRequestAdapter().pickContact(pickerResultListener);
                }
            }

            /**
             * Failures, such as no activity for the URL, are logged only; the page is not told.
             */
            void openLink(final String url) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
                } catch (Exception e) {
                    AppLogger.logError(AppLogger.LogCategory.UI, "Attempt to open " + url + " failed...");
                }
            }

            /**
             * Reads the thumbnail blob from the contact's photo sub-directory; returns null when
             * there is no cursor, no row or no photo data, and closes any cursor it got.
             */
            Bitmap loadContactPhoto(long contactId) {
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                Uri photoUri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                Cursor cursor = BrowserActivity.this.getContentResolver()
                        .query(photoUri, new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
                if (cursor == null) {
                    return null;
                }
                try {
                    if (cursor.moveToFirst()) {
                        byte[] data = cursor.getBlob(0);
                        if (data != null) {
                            return BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                        }
                    }
                } finally {
                    cursor.close();
                }
                return null;
            }

        }

        private class ProductSubscriptionPlugin {

            /**
             * Only TARIFF products are handled; other types are parsed and ignored. Flow: show
             * loading, submit PendingOrdersRequest, and when it succeeds with the activity alive
             * build a Product from the page's JSON, run ChangeTariffRequest with OPERATION_CHECK,
             * copy the returned fisId into the page-supplied checkout and open
             * TariffChangeCheckoutOverlayFragment through MenuActivity. Either request's error
             * goes to checkoutCallback; JSON or other exceptions are logged.
             */
            void subscribeProduct(final String json) {
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ProductSubscriptionCheckoutInfo info = JsonMapper.getInstance().fromJson(json, ProductSubscriptionCheckoutInfo.class);

                            if (info.getTypeEnum() == ProductType.TARIFF) {
                                final PegaCampaignContext pegaContext = pegaViewModel != null ? pegaViewModel.getInitData() : null;

                                showLoading();
                                PendingOrdersRequest pendingOrdersRequest = new PendingOrdersRequest(BrowserActivity.this);
                                ServiceCallTask<BaseResponse> pendingOrdersTask = TaskExecutor.getDefault().submitRequest(pendingOrdersRequest);
                                pendingOrdersTask.setResultListener(new ServiceCallTask.ServiceCallListener<BaseResponse>() {
                                    @Override
                                    public void onServiceCallResult(ServiceCallTask<BaseResponse> task, BaseResponse result) {
                                        // Service results can arrive after the user has left; the
                                        // guard skips building the checkout once the activity is
                                        // finishing or destroyed. The pending-orders result itself
                                        // is not read, a success only moves the flow on.
                                        if (!isFinishing() && !isDestroyed()) {
                                            final Product product = new Product();
                                            product.setProductID(info.getProductID());
                                            product.setType(info.getType());

                                            if (info.getExtras() != null) {
                                                product.setProductName(info.getExtras().getTariffName());
                                                product.setPersonalizedPlan(info.getExtras().isPersonalizedPlan());
                                                product.setYouTariff(info.getExtras().isYouTariff());
                                                product.setFlashOffer(info.getExtras().getFlashOffer());
                                                product.setPaymentFrequency(info.getExtras().getPaymentFrequency());
                                            }

                                            final PaymentScreen checkout = info.getCheckout();
                                            final ChangeTariffRequest checkRequest = new ChangeTariffRequest(BrowserActivity.this, ChangeTariffRequest.OPERATION_CHECK, product.getProductID());
                                            checkRequest.setIsYou(product.isYouTariff());
                                            checkRequest.setIsPersonalizedPlan(product.isPersonalizedPlan());
                                            if (pegaContext != null) {
                                                checkRequest.setPegaDetails(pegaContext.getDetails());
                                            }
                                            ServiceCallTask<ProductChangeResponse> checkTask = TaskExecutor.getDefault().submitRequest(checkRequest);
                                            checkTask.setResultListener(new ServiceCallTask.ServiceCallListener<ProductChangeResponse>() {
                                                @Override
                                                public void onServiceCallResult(ServiceCallTask<ProductChangeResponse> task, ProductChangeResponse result) {
                                                    // checkout is the object parsed from the page's
                                                    // JSON; only its fisId comes from the check
                                                    // response.
                                                    checkout.setFisId(result.getCheckout().getFisId());
                                                    Fragment f = TariffChangeCheckoutOverlayFragment.newInstance(product, pegaContext, checkout);
                                                    // Only the arguments of the new fragment are handed
                                                    // to MenuActivity.start, together with the fragment
                                                    // class.
                                                    MenuActivity.start(BrowserActivity.this, null, TariffChangeCheckoutOverlayFragment.class, f.getArguments());
                                                    hideLoading();
                                                }
                                            });
                                            // The raw cast lets the BaseResponse error listener
                                            // also serve the ProductChangeResponse task.
                                            checkTask.setErrorListener((ServiceCallTask.ServiceCallListener) checkoutCallback);
                                        }
                                    }
                                });
                                pendingOrdersTask.setErrorListener(checkoutCallback);
                            }
                        } catch (Exception ex) {
                            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.MCARE, "Error executing product subscription plugin.", ex);
                        }
                    }
                });
            }

        }

        /**
         * Keeps the three callback names from the latest requestQrCode and maps scanner outcomes
         * onto them: a "CODE" extra goes to the success callback as a quoted string, a result
         * without data or extras and a scanner error go to the cancel callback, and onQrCancelled
         * and a refused camera permission go to the permission-denied callback. Replies are posted
         * to the main thread because webView.loadUrl must run there.
         */
        private class QrCodePlugin {

            private String successCallback = "";
            private String cancelCallback = "";
            private String deniedCallback = "";

            private void notifyCancel() {
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + cancelCallback + "()");
                    }
                });
            }

            private void notifyDenied() {
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + deniedCallback + "()");
                    }
                });
            }

            private void notifyScanned(final String qr) {
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // String.valueOf turns a missing CODE extra into the text "null" before
                        // quoting.
                        webView.loadUrl("javascript:" + successCallback + "(" + JSONObject.quote(String.valueOf(qr)) + ")");
                    }
                });
            }

            final PermissionRequestAdapter.PermissionResultCallback cameraPermissionCallback = new PermissionRequestAdapter.PermissionResultCallback() {
                @Override
                public void onResult(final boolean success, final PermissionGroup[] permissionGroups, final int[] results) {
                    if (success) {
                        // Permission Granted
                        getExternalActivityRequestAdapter().scanQrCode(getApplicationContext(), qrCodeListener);
                    } else {
                        // Permission Denied
                        notifyDenied();
                    }
                }
            };


            private ExternalActivityRequestAdapter.QrScanListener qrCodeListener = new ExternalActivityRequestAdapter.QrScanListener() {

                @Override
                public void onQrScanned(final Intent data) {
                    // Intent fields checking
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            String qr = bundle.getString("CODE");
                            notifyScanned(qr);
                            return;

                        }
                    }
                    AppLogger.logWarning(AppLogger.LogCategory.MCARE, "QRCodeScanned with no QRCode! Calling cancel callback on webview");
                    notifyCancel();
                }

                @Override
                public void onQrCancelled() {
                    AppLogger.logWarning(AppLogger.LogCategory.MCARE, "QRCodeScan permissions denied! Calling permissiondenied callback on webview");
                    notifyDenied();
                }

                @Override
                public void onQrError() {
                    AppLogger.logWarning(AppLogger.LogCategory.MCARE, "QRCodeScan cancelled! Calling cancel callback on webview");
                    notifyCancel();
                }
            };

            /**
             * If the camera permission is missing but can still be requested, scanning waits for
             * cameraPermissionCallback; if it can no longer be requested, the scanner is opened
             * anyway, as it is when permission is already granted.
             */
            void requestQrCode(final String onScanned, final String onCancelled, final String onPermissionDenied) {

                this.successCallback = onScanned;
                this.cancelCallback = onCancelled;
                this.deniedCallback = onPermissionDenied;
                if (!PermissionUtils.isGranted(
                        getApplicationContext(), PermissionGroup.CAMERA)
                ) {
                    if (PermissionUtils.canRequestAgain(BrowserActivity.this, PermissionGroup.CAMERA)) {
                        getPermissionRequestAdapter().requestPermissions(BrowserActivity.this, cameraPermissionCallback, PermissionGroup.CAMERA);
                    } else {
                        getExternalActivityRequestAdapter().scanQrCode(getApplicationContext(), qrCodeListener);
                    }
                } else {
                    getExternalActivityRequestAdapter().scanQrCode(getApplicationContext(), qrCodeListener);
                }
            }

        }
    }

    /**
     * Created on first use and kept for the activity's lifetime; synchronized because bridge
     * methods call it from a WebView background thread while the UI thread also uses it.
     */
    public synchronized ExternalActivityRequestAdapter getExternalActivityRequestAdapter() {
        if (externalRequestAdapter == null) {
            AppLogger.logVerbose(AppLogger.LogCategory.UI, "Creating new instance of ExternalActivityRequestAdapter...");
            externalRequestAdapter = new ExternalActivityRequestActivityAdapter(this);
        }
        return externalRequestAdapter;
    }

    /**
     * Created on first use and reused for each geolocation prompt.
     */
    public synchronized PermissionHelper getPermissionHelper() {
        if (permissionHelper == null) {
            AppLogger.logVerbose(AppLogger.LogCategory.PERMSSNS, "Getting new instance of PermissionHelper from Owner Activity");
            permissionHelper = new PermissionHelper();
        }
        return permissionHelper;
    }

    /**
     * Created on first use; only the QR plugin's camera request uses it.
     */
    public synchronized PermissionRequestAdapter getPermissionRequestAdapter() {
        if (permissionRequestAdapter == null) {
            AppLogger.logVerbose(AppLogger.LogCategory.PERMSSNS, "Creating new instance of PermissionRequestAdapter...");
            permissionRequestAdapter = new ActivityPermissionAdapter(this);
        }
        return permissionRequestAdapter;
    }

    /**
     * Error listener shared by both checkout requests: it turns the response's operation-result
     * content into an ERROR ContextOperationResult with its buttons, title and descriptions, opens
     * OperationResultFragment through MenuActivity and hides loading, all skipped once the
     * activity is finishing or destroyed.
     */
    public ServiceCallTask.ServiceCallListener<BaseResponse> checkoutCallback = new ServiceCallTask.ServiceCallListener<BaseResponse>() {
        @Override
        public void onServiceCallResult(ServiceCallTask<BaseResponse> task, BaseResponse result) {
            if (!isFinishing() && !isDestroyed()) {
                ScreenContent content = result.getOperationResult();
                if (content.getButtons().size() > 0) {
                    ActionButton button = content.getButtons().get(0);
                    if (button.getAction().equals(ActionButton.ACTION_GO_BACK)) {
                        button.setAction(ActionButton.ACTION_GO_BACK);
                    } else if (button.getAction().equals(ActionButton.ACTION_CLOSE)) {
                        button.setAction(ActionButton.ACTION_CLOSE);
                    }
                }
                if (content.getButtons().size() > 1) {
                    ActionButton button = content.getButtons().get(1);
                    if (button.getAction().equals(ActionButton.ACTION_GO_BACK)) {
                        button.setAction(ActionButton.ACTION_GO_BACK);
                    } else if (button.getAction().equals(ActionButton.ACTION_CLOSE)) {
                        button.setAction(ActionButton.ACTION_CLOSE);
                    }
                }
                Bundle args = new Bundle();
                args.putParcelable("ARG_CONTEXT_OPERATION_RESULT", new ContextOperationResult(content.getButtons(), content.getTitle(), content.getDescription(), content.getSubDescription(), OperationResultType.ERROR.toString(), null, null));
                MenuActivity.start(BrowserActivity.this, null, OperationResultFragment.class, args);
                hideLoading();
            }
        }
    };
}
