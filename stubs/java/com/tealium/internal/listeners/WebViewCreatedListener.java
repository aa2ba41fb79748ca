// Stand-in for the Tealium SDK's WebViewCreatedListener (see com.tealium.library.Tealium); no
// tag-management WebView is created here.
package com.tealium.internal.listeners;

import android.webkit.WebView;

public interface WebViewCreatedListener extends EventListener {
    void onWebViewCreated(WebView webView);
}
