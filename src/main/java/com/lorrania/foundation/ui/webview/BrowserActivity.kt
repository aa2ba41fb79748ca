/*
 * Shows a web page in a JavaScript-enabled WebView, taking the page address and an optional fixed
 * title from the intent extras "url_key" and "title_key". The inner web and chrome clients forward
 * page start, finish, progress and title events to protected helpers. Those helpers write into
 * BrowserViewModel's LiveData, which the bound layout reads. A title from the intent locks the
 * title, so titles reported by the page are ignored afterwards. The activity reacts only to the
 * close value of navigationEvent, and back presses walk the WebView history before leaving.
 */
package com.lorrania.foundation.ui.webview

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lorrania.foundation.R
import com.lorrania.foundation.databinding.ActivityBrowserBinding
import com.lorrania.foundation.extensions.setStatusBarColorTransparent

open class BrowserActivity : AppCompatActivity() {

    /**
     * These are open so a subclass can supply its own clients; the inner classes call back into
     * this activity's protected helpers.
     */
    protected open val webViewClient = BrowserWebViewClient()
    protected open val webChromeClient = BrowserChromeClient()

    protected val viewModel: BrowserViewModel by lazy {
        ViewModelProvider(this).get(BrowserViewModel::class.java)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarColorTransparent(false)

        val binding = DataBindingUtil.setContentView<ActivityBrowserBinding>(this, R.layout.activity_browser)
        binding.webViewModel = viewModel
        binding.lifecycleOwner = this
        val webView = binding.webView
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webView.webViewClient = webViewClient
        webView.webChromeClient = webChromeClient

        val urlToLoad = intent?.getStringExtra("url_key")
        val titleKey = intent?.getStringExtra("title_key")
        urlToLoad?.let { webView.loadUrl(it) }
        // Titles the page reports later go through setTitleIfUnlocked, so a title passed in the
        // intent stays shown.
        titleKey?.let { viewModel.lockTitle(it) }

        viewModel.navigationEvent.observe(this, Observer {
            it?.let {
                // 3: close the browser
                if (it == 3) finish()
            }
        })
    }

    override fun onBackPressed() {
        // Back steps through the page history first; the activity closes only when no earlier page
        // remains.
        if (findViewById<WebView>(R.id.webView)!!.canGoBack()) {
            findViewById<WebView>(R.id.webView)!!.goBack()
        } else {
            super.onBackPressed()
        }
    }

    protected fun onPageLoadStarted() {
        viewModel.loadingState.value = 1
    }

    protected fun onPageLoadFinished() {
        // Read after every finished load so the bound back state matches the history that load
        // produced.
        viewModel.canGoBack.value = findViewById<WebView>(R.id.webView)!!.canGoBack()
        viewModel.loadingState.value = 2
    }

    protected fun updateProgress(progress: Int) {
        viewModel.progress.value = progress
    }

    protected fun updateTitle(title: String) {
        viewModel.setTitleIfUnlocked(title)
    }

    open inner class BrowserWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            onPageLoadStarted()
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            onPageLoadFinished()
        }
    }

    open inner class BrowserChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            updateProgress(newProgress)
        }

        override fun onReceivedTitle(view: WebView, title: String?) {
            super.onReceivedTitle(view, title)
            title?.let { updateTitle(it) }
        }
    }

    companion object
}
