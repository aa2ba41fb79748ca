/*
 * Builds the event header JSON. HeaderBuilder.buildHeaders supplies the headers for the context
 * and parent element, and this class adds the system country code under x-vf-trace-locale, then
 * prints the result with two-space indentation. A null context, null headers or a JSON error each
 * leave the result as "{}".
 */
package com.ixvoza.lib.seclibng.comms;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EventHeaders extends HeaderBuilder {

    public static String getCountryCode() {
        String countryCode = "NA";
        try {
            // Takes the first locale of the system configuration rather than the app's, so an
            // app-level locale override doesn't change the code.
            Locale currentLocale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
            countryCode = currentLocale.getCountry();
            // A language-only locale such as "en" has an empty country, which becomes "NA".
            if (countryCode == null || countryCode.length() <= 0) {
                countryCode = "NA";
            }
        } catch (Exception e) {
            SecLibLog.errorWithThrowable("EventHeaders", "Missing permission,"
                    + Manifest.permission.ACCESS_NETWORK_STATE, e);
            countryCode = "NA";
        }
        return countryCode;
    }

    public static String getHeadersJson(Context context, String parentElementName) {
        String headersJson = "{}";
        if (context != null) {
            JSONObject secureLibHeaders = HeaderBuilder.buildHeaders(context, parentElementName);

            try {
                // The locale is added only to non-empty headers, so an empty header object still
                // prints as "{}".
                if (null != secureLibHeaders && secureLibHeaders.length() > 0) {
                    secureLibHeaders.put("x-vf-trace-locale", getCountryCode());
                }
                if (null != secureLibHeaders) {
                    headersJson = secureLibHeaders.toString(2);
                }
            } catch (JSONException e) {
                SecLibLog.errorWithThrowable("SmapiHeader", e.getMessage(),
                        e);
            }
        }

        return headersJson;
    }
}
