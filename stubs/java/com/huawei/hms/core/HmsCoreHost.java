// Stand-in for HMS Core, the device-side service that the HMS SDKs call (a host that can't be had
// here). It answers the nearby kit's API calls: it decodes each request body from the SDK's
// encoding (Deflate, then Base64 without padding), keeps the last one per URI, and answers from
// the device's state: HMS Core is there when its package is installed.
package com.huawei.hms.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.util.Base64;

import com.huawei.hms.utils.HMSPackageManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class HmsCoreHost {
    /** Action of the intent that binds the nearby service of HMS Core. */
    public static final String NEARBY_SERVICE_ACTION = "com.huawei.hms.nearby.BIND_NEARBY_SERVICE";

    private static final Map<String, String> lastRequests = new ConcurrentHashMap<>();

    private HmsCoreHost() {
    }

    /** HMS Core's answer: transport status, error code (0 is success), reason, intent and body. */
    public static final class Answer {
        public final int statusCode;
        public final int errorCode;
        public final String reason;
        public final Parcelable parcelable;
        public final String body;

        Answer(int statusCode, int errorCode, String reason, Parcelable parcelable, String body) {
            this.statusCode = statusCode;
            this.errorCode = errorCode;
            this.reason = reason;
            this.parcelable = parcelable;
            this.body = body;
        }
    }

    public static Intent nearbyServiceIntent(Context context) {
        return new Intent(NEARBY_SERVICE_ACTION).setPackage(HMSPackageManager.getInstance(context).getHMSPackageName());
    }

    /** The decoded JSON of the last request made to the URI, or null. */
    public static String lastRequest(String uri) {
        return lastRequests.get(uri);
    }

    public static Answer call(Context context, String uri, String requestBody) {
        if (requestBody != null) {
            lastRequests.put(uri, decode(requestBody));
        }
        if (!isInstalled(context)) {
            return new Answer(1, 1, "HMS Core is not installed", null, null);
        }
        switch (uri) {
            case "nearby.getNearbyService":
                return new Answer(0, 0, null, nearbyServiceIntent(context), null);
            case "nearby.checkNearbyPermission":
            case "nearby.hmsCoreHeartBeat":
                return new Answer(0, 0, null, null, null);
            default:
                return new Answer(0, -1, "not offered by this HMS Core: " + uri, null, null);
        }
    }

    private static boolean isInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(HMSPackageManager.getInstance(context).getHMSPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String decode(String body) {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(Base64.decode(body, Base64.NO_PADDING));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && inflater.needsInput()) {
                    return null;
                }
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (DataFormatException | IllegalArgumentException e) {
            return null;
        } finally {
            inflater.end();
        }
    }
}
