package com.ixvoza.lib.seclibng.comms;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * What the library tells its backend about the device and the app: the trace headers and the device
 * details of crash reports.
 */
public class HeaderBuilder {
    private static final String SDK_VERSION = "1.0";

    public static String getTraceSourceHeader(Context context) {
        return "android:" + context.getPackageName();
    }

    public static JSONObject buildHeaders(Context context, String parentElementName) {
        JSONObject headers = new JSONObject();
        try {
            headers.put("x-vf-trace-source", getTraceSourceHeader(context));
            headers.put("x-vf-trace-source-version", getSdkVersion());
            headers.put("x-vf-trace-platform", getPlatform());
            headers.put("x-vf-trace-element", parentElementName);
        } catch (JSONException e) {
            SecLibLog.errorWithThrowable("HeaderBuilder", e.getMessage(), e);
        }
        return headers;
    }

    /**
     * The fields of /proc/cpuinfo; "cpu_model" is the processor's name.
     */
    public static Map<String, Object> getCpuInfo() throws IOException {
        Map<String, Object> info = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    info.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
        }
        Object model = info.containsKey("model name") ? info.get("model name") : info.get("Hardware");
        info.put("cpu_model", model != null ? model : Build.HARDWARE);
        return info;
    }

    public static String getPlatform() {
        return "Android";
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static String getOsBuildVersion() {
        return Build.DISPLAY;
    }

    public static String getOsDisplayVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getWifiSsid(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
            return info != null ? info.getSSID() : "NA";
        } catch (SecurityException e) {
            return "NA";
        }
    }

    public static String getCarrier(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = telephony != null ? telephony.getNetworkOperatorName() : null;
        return carrier == null || carrier.isEmpty() ? "NA" : carrier;
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    /**
     * An id made on the first call and kept for the life of the installation.
     */
    public static String getInstallId(Context context) {
        String installId = CommsGuard.getString(context, "install_id", null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            CommsGuard.savePreference(context, "install_id", installId);
        }
        return installId;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
