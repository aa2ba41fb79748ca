package com.ixvoza.mCare.ui.fragments

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ViewFlipper
import com.ixvoza.mCare.R
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.base.BaseScreen
import com.ixvoza.mCare.ui.models.SsoViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The login screen that HomeActivity shows while logged out: the SSO login page in a web view.
 * The page takes the number and the password, or sends a code by SMS that the SMS retriever
 * reads and hands back to the page. Its redirect to the redirect URI carries either the shared
 * key, which SsoViewModel turns into the AccessTokenRequest login that HomeActivity follows, or
 * an error, which the login error overlay shows before the page is loaded again.
 */
class LoginFragment : BaseFragment() {

    private val ssoViewModel: SsoViewModel by viewModel()

    private lateinit var webView: WebView
    private lateinit var loadingView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_login, container, false)
        webView = rootView.findViewById(R.id.fragment_login_web_view)
        loadingView = rootView.findViewById(R.id.fragment_login_loading)

        webView.settings.javaScriptEnabled = true
        webView.webViewClient = SsoWebViewClient()
        loadLoginPage()

        // A code read from the SMS goes to the page, which fills its code field with it.
        ssoViewModel.otp.observe(viewLifecycleOwner) { otp ->
            webView.evaluateJavascript("window.onOtpReceived && window.onOtpReceived('$otp')", null)
        }
        ssoViewModel.startSmsRetrieverDelayed()
        return rootView
    }

    override fun onDestroyView() {
        ssoViewModel.stopSmsRetriever()
        super.onDestroyView()
    }

    private fun loadLoginPage() {
        loadingView.visibility = View.GONE
        val serverAuthInfo = ssoViewModel.buildServerAuthInfo()
        val cookieManager = CookieManager.getInstance()
        serverAuthInfo.cookies.forEach { cookieManager.setCookie(serverAuthInfo.serverUrl, it) }
        webView.loadUrl(serverAuthInfo.serverUrl, serverAuthInfo.extraHeaders)
    }

    /**
     * An error of the login page is shown in the login error overlay on the flipper that holds
     * this screen; the page is loaded again behind it.
     */
    private fun showLoginError(message: String) {
        val activity = activity as? ActivityBase
        val flipper = view?.parent as? ViewFlipper
        if (activity != null && flipper != null) {
            val arguments = Bundle()
            arguments.putString("descriptionTop", message)
            activity.attachFragment(flipper, LoginErrorOverlayFragment(), arguments, R.anim.fade_and_zoom_in, R.anim.fade_out, false)
        }
        loadLoginPage()
    }

    private inner class SsoWebViewClient : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val uri: Uri = request.url
            val redirectUri = ssoViewModel.serverAuthInfo.redirectUri
            if (redirectUri.isNullOrEmpty() || !uri.toString().startsWith(redirectUri)) {
                return false
            }

            val error = uri.getQueryParameter(ssoViewModel.errorParam)
            if (!error.isNullOrEmpty()) {
                showLoginError(uri.getQueryParameter("error_description") ?: getString(R.string.texts_inapp_login_error))
            } else if (ssoViewModel.processSsoSharedKey(activity as? BaseScreen, uri)) {
                // HomeActivity follows the login task and replaces this screen when it ends.
                loadingView.visibility = View.VISIBLE
            } else {
                loadLoginPage()
            }
            return true
        }
    }
}
