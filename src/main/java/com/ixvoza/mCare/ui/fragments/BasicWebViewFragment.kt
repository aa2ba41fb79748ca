/*
 * Shows a web page in a WebView, taking its start URL, request headers and cookies from the host
 * activity's intent extras. On view creation it reads those extras, enables JavaScript and DOM
 * storage, adds the app user agent and a script bridge, then clears all cookies. Only after that
 * clearing reports back are the cache and history wiped, the given cookies set for the start URL
 * and the page loaded. Link taps and the refresh button go through the same loader, which sends
 * the headers only to the start URL's origin and shows a no-connection popup when offline.
 */
package com.ixvoza.mCare.ui.fragments

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.ixvoza.mCare.R
import com.ixvoza.mCare.model.HttpHeader
import com.ixvoza.mCare.ui.BrowserActivity
import com.ixvoza.mCare.ui.WebViewTracker
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.utils.AppInfo
import com.ixvoza.mCare.utils.NetworkUtils
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import org.koin.java.KoinJavaComponent

class BasicWebViewFragment : BaseFragment() {

    private var url = ""
    /**
     * Filled from the extras; a header with a null key is skipped and a null value becomes an
     * empty string.
     */
    private val headers = HashMap<String, String>()
    private val cookies = ArrayList<String>()
    private lateinit var webView : WebView
    private lateinit var progressBar: ProgressBar
    private val overlay = WebViewTracker()

    /**
     * Returns true when the back step was used up by moving back in the WebView history, and false
     * when there is no history left, so the caller can close instead.
     */
    override fun onBackPressed() : Boolean{
        return if (webView.canGoBack()){
            webView.goBack()
            true
        } else {
            false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_mva10_basic_web_view, container,  false)
        view.findViewById<TextView>(R.id.tvTitle).text = StringUtils.getText("texts.mva10.security.settings.title") ?: ""
        view.findViewById<ImageView>(R.id.btnBack).setOnClickListener{
            onBackClicked(it)
        }
        view.findViewById<ImageView>(R.id.btnRefresh).setOnClickListener{
            onRefreshClicked(it)
        }
        view.findViewById<ImageView>(R.id.btnClose).setOnClickListener{
            onCloseClicked(it)
        }
        progressBar = view.findViewById(R.id.pBar)
        webView = view.findViewById(R.id.basicWebView)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no activity or no extras an empty Bundle is used, so url stays empty and no headers
        // or cookies are added.
        val bundle = activity?.intent?.extras ?: Bundle()
        if (bundle.containsKey(BrowserActivity.urlKey)) {
            this.url = bundle.getString(BrowserActivity.urlKey).toString()
        }
        if (bundle.containsKey(BrowserActivity.headersKey)) {
            val arr = bundle.getParcelableArrayList<HttpHeader>(BrowserActivity.headersKey)
            if (arr != null && arr.isNotEmpty()) {
                for (header in arr) {
                    header.key?.let { headers[it] = header.value.orEmpty() }
                }
            }
        }
        if (bundle.containsKey(BrowserActivity.cookiesKey)) {
            val arr = bundle.getStringArrayList(BrowserActivity.cookiesKey)
            if (arr != null && arr.isNotEmpty()) {
                for (cookie in arr) {
                    cookies.add(cookie)
                }
            }
        }


        val appInfo = KoinJavaComponent.inject<AppInfo>(AppInfo::class.java)

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // The app user agent is appended only if it is not already contained, so running this
        // again on the same WebView settings does not add it twice.
        webView.settings.userAgentString =
            if (!webView.settings.userAgentString.contains(appInfo.value.userAgent)) {
                webView.settings.userAgentString + " " + appInfo.value.userAgent
            } else {
                webView.settings.userAgentString
            }

        // Page scripts reach JsBridge as the global object "android", for example by calling
        // android.closeWebview().
        webView.addJavascriptInterface(JsBridge(), "android")
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                AppLogger.logInfo(
                    AppLogger.LogCategory.MCARE,
                    "WebView: onPageFinished [$url]"
                )
                super.onPageFinished(view, url)
            }

            // Always returns true, so the WebView never follows a link by itself. When online, the
            // URL is tracked and reloaded through loadUrl so the same-origin header rule applies;
            // when offline, only the popup is shown and the navigation is dropped.
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                AppLogger.logInfo(
                    AppLogger.LogCategory.MCARE,
                    "WebView: shouldOverrideUrlLoading [$url]"
                )
                val uri: Uri = Uri.parse(url)

                if (NetworkUtils.isConnected()) {
                    AppLogger.logInfo(
                        AppLogger.LogCategory.MCARE,
                        "WebView: regular URL - showing loading overlayed on login screen"
                    )
                    overlay.trackWebViewUrl(url)

                    loadUrl(uri.toString())

                    return true
                } else {
                    AppLogger.logInfo(
                        AppLogger.LogCategory.MCARE,
                        "WebView: Without network, will launch connection popup"
                    )
                    showNoNetworkPopup()

                }

                return true
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
                AppLogger.logInfo(
                    AppLogger.LogCategory.MCARE,
                    "WebView: ${cm.message()} -- From line ${cm.lineNumber()} of ${cm.sourceId()}"
                )
                // Returning true marks the console message as handled after it is logged.
                return true
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Progress runs from 0 to 100 and the bar is hidden only at exactly 100; loadUrl
                // makes it visible again for the next load.
                progressBar.progress = newProgress
                if (newProgress == 100) {
                    progressBar.visibility = View.INVISIBLE
                }
            }

        }


        //Deleting Cookies
        CookieManager.getInstance().removeAllCookies { b -> onCookiesCleared(b) }
    }


    /**
     * Called back by removeAllCookies, so the new cookies are set only after the old ones are
     * removed and cannot be wiped by that removal; the success flag is not checked.
     */
    private fun onCookiesCleared(b: Boolean?) {
        //Deleting preexisting cache
        webView.clearCache(true)
        webView.clearHistory()

        AppLogger.logInfo(
            AppLogger.LogCategory.MCARE,
            "WebView: Deleted Preexisting Cookies Cache and History"
        )

        //Adding new cookies
        for (cookie in cookies) {
            // Every cookie string is stored against the start URL, so it applies to that URL's
            // domain and path.
            CookieManager.getInstance().setCookie(url, cookie)
        }
        // Writes the cookies to persistent storage before the page request goes out.
        CookieManager.getInstance().flush()


        AppLogger.logInfo(
            AppLogger.LogCategory.MCARE,
            "WebView: New Cookies Set"
        )

        //loading URL after setting cookies
        loadUrl(url)

        // The open is tracked once the load has been requested, also when loadUrl only showed the
        // offline popup.
        overlay.trackWebViewOpen(url)
    }

    private fun onRefreshClicked(it: View) {
        loadUrl(url)
    }

    private fun onCloseClicked(it: View) {
        closeFragment()
    }

    private fun onBackClicked(it: View) {
        // The back button first steps back through page history and closes the fragment only when
        // no history is left.
        if (!onBackPressed()) {
            closeFragment()
        }
    }

    private fun showNoNetworkPopup() {
        val title = getText("texts.screen.loading.default.title")
        val description = getText("texts.inapp.no.connection")

        val bundle = Bundle()
        bundle.putString("title", title)
        bundle.putString("message", description)

        // The popup receives the enum ordinal, not the name, so its primary button maps back to
        // CLOSE_LIGHTBOX by position.
        bundle.putInt(
            "primaryClickAction",
            OperationEndLightboxFragment.LightboxAction.CLOSE_LIGHTBOX.ordinal
        )

        val popup = ExclamationMarkWhiteFragment()
        popup.arguments = bundle

        showFragment(popup, 0, 0, false)
    }

    private fun loadUrl(url: String) {
        // The bar is shown before the network check, so it is also shown when the popup appears
        // instead of a load.
        progressBar.visibility = View.VISIBLE

        if (NetworkUtils.isConnected()) {
            if (isSameOriginAsStartUrl(url)) {
                webView.loadUrl(url, headers)
            } else {
                webView.loadUrl(url)
            }
        } else {
            AppLogger.logInfo(
                AppLogger.LogCategory.MCARE,
                "WebView: Without network, will launch connection popup"
            )
            showNoNetworkPopup()
        }
    }

    private fun isSameOriginAsStartUrl(target: String): Boolean {
        val base = Uri.parse(this.url)
        val other = Uri.parse(target)
        // A start URL without a host never counts as the same origin, so no target gets the
        // headers.
        val baseHost = base.host ?: return false
        return baseHost.equals(other.host, ignoreCase = true) &&
            base.scheme.equals(other.scheme, ignoreCase = true) &&
            base.port == other.port
    }

    private inner class JsBridge {
        @JavascriptInterface
        fun closeWebview() {
            AppLogger.logInfo(
                AppLogger.LogCategory.MCARE,
                "Closing webview"
            )
            closeFragment()
        }
    }
}
