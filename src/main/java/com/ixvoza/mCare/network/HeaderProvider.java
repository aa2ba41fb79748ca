/*
 * Builds the list of HTTP header name/value pairs that ServiceCallBase attaches to every service
 * request. The constructor fixes the values that stay the same for the provider's lifetime: OS
 * version, app version, user agent and context. buildHeaders fills the per-call values. These are
 * a bearer Authorization taken from the session or the stored preference, the roaming flag taken
 * from the current mobile data state, and the selected id taken from the session. The header
 * tuples are instance fields that are rewritten in place on each call, so every value is written
 * just before its pair is taken.
 */
package com.ixvoza.mCare.network;

import android.text.TextUtils;

import androidx.core.util.Pair;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.storage.AppPreferences;
import com.ixvoza.mCare.utils.AppInfo;
import com.ixvoza.mCare.utils.DeviceInfo;
import com.ixvoza.mCare.utils.NetworkUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.Tuple;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Injectable http headers provider.
 */
public final class HeaderProvider {
    /**
     * Fixed header values are set once here and never changed.
     */
    private final Tuple<String, String> deviceHeader = new Tuple<String, String>("x-mcare-device", "android");
    /**
     * Value is filled in by the constructor from DeviceInfo.
     */
    private final Tuple<String, String> osVersionHeader = new Tuple<String, String>("x-mcare-os-version", "");
    private final Tuple<String, String> clientHeader = new Tuple<String, String>("x-mcare-client","mcare");
    private final Tuple<String, String> versionHeader;

    private final Tuple<String, String> roamingHeader;
    private final Tuple<String, String> selectedIdHeader;

    private final Tuple<String, String> userAgentHeader;
    private final Tuple<String, String> authorizationHeader;
    private final Tuple<String, String> contextHeader;


    /**
     * Creates new instance of HeaderProvider
     */
    public HeaderProvider(final DeviceInfo deviceInfo, final AppInfo appInfo, final UserAgentProvider userAgentProvider) {
        final Tuple<String, String> sessionHeader = new Tuple<String, String>("x-mcare-session", "");
        versionHeader = new Tuple<String, String>("x-mcare-version", "");
        // Starts as "false" but is overwritten on every buildHeaders call.
        roamingHeader = new Tuple<String, String>("x-mcare-roaming", "false");

        // Sent only when the session currently has a non-empty fixed id.
        selectedIdHeader = new Tuple<String, String>("x-mcare-selected-id", "");

        userAgentHeader = new Tuple<String, String>("User-Agent", "");
        authorizationHeader = new Tuple<String, String>("Authorization", "");

        osVersionHeader.second = deviceInfo.getOsVersion();
        versionHeader.second = appInfo.getVersionNumber();

        // Uses the provider's own toString result as the header value; a null provider would give
        // the literal "null".
        userAgentHeader.second = String.valueOf(userAgentProvider);

        contextHeader = new Tuple<String, String>("x-mcare-context", "trial_app");
    }

    /**
     * Builds up map of HTTP headers with header name and value to be sent.
     * @return list of key value pairs to describe headers
     */
    public List<Pair<String, String>> buildHeaders() {

        // Order of the result: Authorization first when present, then the six fixed headers, then
        // roaming, then the selected id when present.
        final List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();

        //Adding Authorization.
        final Session session = Session.getInstance();
        // The session's account id is what gets sent as the bearer token value.
        String accessToken = session.getAccountId();
        // If the session token is empty, fall back to the stored one
        if (StringUtils.isEmpty(accessToken)) {
            // Falls back to the persisted SSO access token preference.
            accessToken = AppPreferences.ssoAccessTokenPref.readValue(null);
            AppLogger.logDebug(AppLogger.LogCategory.NET, "Session AccessToken null. Fallback to Preferences.");
        }
        // If neither source yields a token, the Authorization header is left out entirely.
        // Otherwise, for a token "abc", the value becomes "Bearer abc".
        if (!StringUtils.isEmpty(accessToken)) {
            final StringBuilder headerValue = new StringBuilder();
            headerValue.append("Bearer ");
            headerValue.append(accessToken);
            authorizationHeader.second = headerValue.toString();
            list.add(authorizationHeader.toPair());
        } else {
            AppLogger.logWarning(AppLogger.LogCategory.NET, "Empty Header SSO Access Token");
        }

        list.add(deviceHeader.toPair());
        list.add(osVersionHeader.toPair());
        list.add(versionHeader.toPair());
        list.add(clientHeader.toPair());
        list.add(userAgentHeader.toPair());
        list.add(contextHeader.toPair());

        // Roaming state
        roamingHeader.second = Boolean.toString(NetworkUtils.isMobileDataUsable());
        // Recomputed on each call so the value matches the network state at request time, e.g.
        // "true" while mobile data is usable.
        list.add(roamingHeader.toPair());

        // SelectedId
        final String selectedId = Session.getInstance().getFixedId();
        // TextUtils.isEmpty treats both null and "" as empty. An id left in the tuple by an
        // earlier call is not sent when the current one is empty.
        if (!TextUtils.isEmpty(selectedId)) {
            selectedIdHeader.second = selectedId;
            list.add(selectedIdHeader.toPair());
        }
        return list;
    }
}
