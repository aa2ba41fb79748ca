/*
 * Reads call data from another package's content provider. queryValue takes the first row, checks
 * its status column, Base64-decodes the value column and AES-decrypts it with a key built from two
 * constants, returning UTF-8 text. buildIdentifier describes the same package as
 * name#versionName#versionCode. RilAvailabilityChecker uses tracingKey and providerUri for its
 * version check and test query.
 */
package com.tm.monitoring.calls.ril;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.tm.monitoring.MonitorManager;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.PackageInfoProvider;
import com.tm.tracing.packages.PackageSnapshot;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class RilDataReader {

    private static final String keyPrefix = new String(Base64.decode(new byte[]{}, Base64.NO_WRAP));
    private static final String keySuffix = new String(Base64.decode(new byte[]{}, Base64.NO_WRAP));
    static final String tracingKey = new String(Base64.decode(new byte[]{}, Base64.NO_WRAP));
    static final String providerUri = new String(Base64.decode(new byte[]{}, Base64.NO_WRAP));

    /**
     * Every path returns a string, which is empty when context is null, the lookup throws or no
     * info is found. Missing parts stay empty between the separators, e.g. name "p", no version
     * name and code 5300 give "p##5300".
     */
    @Nullable
    public static String buildIdentifier(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfoProvider packageManager = DeviceRuntime.getPackageInfoProvider();
            PackageSnapshot packageInfo;
            try {
                packageInfo = packageManager.getPackageInfo(tracingKey);
            } catch (Exception e) {
                return "";
            }
            if (packageInfo != null) {
                StringBuilder retval = new StringBuilder();
                if (packageInfo.getPackageName() != null) {
                    retval.append(packageInfo.getPackageName());
                }
                retval.append("#");
                if (packageInfo.getVersionName() != null) {
                    retval.append(packageInfo.getVersionName());
                }
                retval.append("#");
                retval.append(packageInfo.getVersionCode());
                return retval.toString();
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
        return "";
    }

    /**
     * Returns null when the cursor is null or empty, the status is not "success", or decryption
     * fails. Query and decoding exceptions reach the caller, and the cursor is closed either way.
     */
    @Nullable
    static String queryValue(Context context) throws Exception {
        String value = null;
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(Uri.parse(providerUri), null, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                if ("success".equals(cursor.getString(cursor.getColumnIndex("status")))) {
                    // Flag 0 is Base64.DEFAULT.
                    byte[] decrypted = decryptAes(Base64.decode(cursor.getString(cursor.getColumnIndex("value")), 0), keyPrefix + keySuffix);
                    if (decrypted != null) {
                        value = new String(decrypted, "UTF-8");
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Uses the provider's default mode for "AES". The key bytes come from the platform default
     * charset and must have a valid AES key length, or init throws and null is returned.
     */
    @Nullable
    private static byte[] decryptAes(byte[] data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            MonitorManager.reportException(e);
            return null;
        }
    }
}
