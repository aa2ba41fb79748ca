/*
 * Applies a bound navigation code to the WebView; any other value, such as 0 or 3, leaves the page
 * as it is.
 */
package com.lorrania.foundation.ui.webview

import android.webkit.WebView
import androidx.databinding.BindingAdapter

object WebViewBindings {

    @JvmStatic
    @BindingAdapter("app:pageClickHandler")
    fun bindPageClickHandler(webView: WebView, action: Int) {
        when (action) {
            // 1: go back, 2: reload
            1 -> webView.goBack()
            2 -> webView.reload()
        }
    }
}
