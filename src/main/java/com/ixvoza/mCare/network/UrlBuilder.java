/*
 * Builds request URLs on top of the server URL read from configuration. That URL is escaped once
 * in the constructor and then prefixed to every URL built here. buildUrl and buildEscapedUrl
 * escape only the part they append, and buildQueryString URL-encodes a parameter list into
 * name=value pairs joined by &.
 */
package com.ixvoza.mCare.network;

import androidx.annotation.NonNull;

import com.ixvoza.mCare.ConfigKey;
import com.ixvoza.mCare.ConfigSource;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.escape.UrlEscape;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public final class UrlBuilder {

    private String baseUrl;

    public UrlBuilder(ConfigSource configSource) {
        this.baseUrl = UrlEscape.escape(configSource.getString(ConfigKey.CFG_SERVER_URL));
    }

    public String getIconsUrl() {
        return getBaseUrl() + "images/icons/";
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Returns null, not an empty string, when there are no parameters. Names and values are
     * URL-encoded as UTF-8 with URLEncoder, the value from its toString, so [("a","1"), ("b","x
     * y")] gives "a=1&b=x+y". If encoding fails, the raw text is appended. No leading "?" is
     * added.
     */
    public String buildQueryString(List<Parameter> parameters) {
        String queryString = null;
        if (ListUtils.isEmpty(parameters)) return queryString;
        StringBuilder builder = new StringBuilder("");
        for (int i = 0; i < parameters.size(); i++) {
            Parameter parameter = parameters.get(i);
            try {
                builder.append(URLEncoder.encode(parameter.getName(), "utf-8"));
            } catch (Exception e) {
                AppLogger.logErrorWithThrowable(AppLogger.LogCategory.NET, "Could not encode parameter" + parameter.getName(), e);
                builder.append(parameter.getName());
            }
            builder.append("=");
            try {
                builder.append(URLEncoder.encode(parameter.getValue().toString(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                AppLogger.logErrorWithThrowable(AppLogger.LogCategory.NET, "Could not encode parameter" + parameter.getValue().toString(), e);
                builder.append(parameter.getValue().toString());
            }
            // Adds the separator only between pairs, so there is no trailing &.
            builder.append(i < parameters.size() - 1 ? "&" : "");
        }
        return builder.toString();
    }

    /**
     * A null prefix or suffix of the service type counts as empty. For example, prefix "svc/",
     * target "accounts" and suffix ".json" give the base URL followed by the escaped
     * "svc/accounts.json".
     */
    public String buildUrl(@NonNull String targetName, @NonNull ServiceType serviceType) {
        String unescapedUrl = (serviceType.getPrefix() != null ? serviceType.getPrefix() : "") + targetName + (serviceType.getSuffix() != null ? serviceType.getSuffix() : "");
        String escapedUrl = UrlEscape.escape(unescapedUrl);
        return getBaseUrl() + escapedUrl;
    }

    public String buildEscapedUrl(String url) {
        return getBaseUrl() + UrlEscape.escape(url);
    }

}
