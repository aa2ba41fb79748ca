/*
 * Obtains the device's default user agent once, in the constructor, trying three sources in turn:
 * WebSettings.getDefaultUserAgent, a WebSettings built through its non-public constructor, and a
 * new WebView's settings. Each later source is tried only while the result is still null or empty.
 * The last exception seen is logged if all three fail. toString returns the result, or "(Unknown)"
 * when it is null.
 */
package com.ixvoza.mCare.network;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.lang.reflect.Constructor;

public class UserAgentProvider {
    private String userAgent;

    public UserAgentProvider(Context context) {
        this.userAgent = null;
        // Holds the most recent failure, so the final log reports the last exception thrown, or
        // null if the sources only returned nothing.
        Exception error = null;

        try {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            error = e;
        }

        if (StringUtils.isEmpty(userAgent)) {
            Constructor<WebSettings> constructor = null;
            try {
                // fall back to the hidden WebSettings constructor via reflection
                constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
                // Accessibility is reset in the finally block whether or not construction
                // succeeds.
                constructor.setAccessible(true);
                WebSettings settings = constructor.newInstance(context, null);
                userAgent = settings.getUserAgentString();
            } catch (Exception e) {
                error = e;
            } finally {
                if (constructor != null) {
                    constructor.setAccessible(false);
                }
            }
        }

        if (StringUtils.isEmpty(userAgent)) {
            try {
                // last resort: read the user agent from a WebView instance
                Looper.prepare();

                WebView webView = new WebView(context);
                WebSettings settings = webView.getSettings();
                userAgent = settings.getUserAgentString();
            } catch (Exception e) {
                error = e;
            }
        }

        if (StringUtils.isEmpty(userAgent)) {
            AppLogger.logErrorWithThrowable(AppLogger.LogCategory.NET, "Could not obtain the devices's user agent.", error);
        }
    }

    @Override
    public String toString() {
        return userAgent != null ? userAgent : "(Unknown)";
    }
}
