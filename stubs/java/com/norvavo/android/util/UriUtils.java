// Stand-in for the feedback SDK's URI helper (the SDK is not served).
package com.norvavo.android.util;

import android.net.Uri;

public final class UriUtils {
    private UriUtils() {
    }

    public static Uri parse(String uri) {
        return Uri.parse(uri == null ? "" : uri);
    }
}
