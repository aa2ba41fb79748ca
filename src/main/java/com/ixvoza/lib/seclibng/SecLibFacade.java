/*
 * Public singleton facade that forwards each call to the SecLibCore singleton. init stores the
 * context that RequestTracker.register needs, unpauses the core and, when given a non-empty
 * identifier, configures it. recordMetric drops calls whose label is null or empty. The other
 * methods pass their arguments through unchanged.
 */
package com.ixvoza.lib.seclibng;

import android.content.Context;
import android.text.TextUtils;

import java.net.URL;
import java.util.Map;

public class SecLibFacade {
    private static SecLibFacade instance;

    private SecLibFacade() {
    }

    public static synchronized SecLibFacade getInstance() {
        if (instance == null) {
            instance = new SecLibFacade();
        }
        return instance;
    }

    public URL resolveUrl(URL url, Context context) {
        return SecLibCore.getInstance().resolveUrl(url, context);
    }

    public void setEnabled(boolean enabled) {
        if (enabled) {
            SecLibCore.getInstance().setEnabled(true);
        } else {
            SecLibCore.getInstance().setEnabled(false);
        }
    }

    @Deprecated
    public void flush() {
        SecLibCore.getInstance().flush();
    }

    public AnalyticsEvent createEvent(String description, String title, String subTitle, String type, Map<String, Object> keys) {
        return SecLibCore.getInstance().createEvent(description, title, subTitle, type, keys);
    }

    public void reportException(Throwable error) {
        // This always passes true as the second argument, whereas ExceptionReporter goes through
        // logException instead.
        SecLibCore.getInstance().reportException(error, true);
    }

    public void setIdentifier(String identifier) {
        SecLibCore.getInstance().setIdentifier(identifier);
    }

    public void setReporting(boolean enabled) {
        SecLibCore.getInstance().setReporting(enabled);
    }

    public void init(Context context, String identifier) {
        // With a null context nothing happens: the identifier is not applied and the pause state
        // stays as it was.
        if (context != null) {
            // The result is discarded; the call only ensures getInstance has run before the static
            // setContext.
            SecLibCore.getInstance();
            SecLibCore.setContext(context);
            SecLibCore.getInstance().setPaused(false);

            // TextUtils.isEmpty treats null and "" alike. Either one skips configure, but the
            // context has already been set and the core unpaused.
            if (!TextUtils.isEmpty(identifier)) {
                SecLibCore.getInstance().configure(identifier);
            }
        }
    }

    public void recordMetric(String label, int count, long value) {
        if (!TextUtils.isEmpty(label)) {
            SecLibCore.getInstance().recordMetric(label, count, value);
        }
    }

    public void recordValue(int count, long value) {
        SecLibCore.getInstance().recordValue(count, value);
    }
}
