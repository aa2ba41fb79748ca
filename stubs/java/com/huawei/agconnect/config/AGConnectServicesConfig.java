// Stand-in for AppGallery Connect core (com.huawei.agconnect:agconnect-core, not served): called members only.
// Reads the app's assets/agconnect-services.json; a path such as "client/api_key" walks its objects.
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AGConnectServicesConfig {
    private static AGConnectServicesConfig loaded;

    private final JSONObject root;

    private AGConnectServicesConfig(JSONObject root) {
        this.root = root;
    }

    public static synchronized AGConnectServicesConfig fromContext(Context context) {
        if (loaded == null) {
            loaded = new AGConnectServicesConfig(read(context));
        }
        return loaded;
    }

    private static JSONObject read(Context context) {
        try (InputStream in = context.getApplicationContext().getAssets().open("agconnect-services.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return new JSONObject();
        }
    }

    /** The string at the path, or null when the file has none. */
    public String getString(String path) {
        JSONObject node = root;
        String[] parts = path.split("/");
        for (int i = 0; i < parts.length - 1 && node != null; i++) {
            node = node.optJSONObject(parts[i]);
        }
        return node == null ? null : node.optString(parts[parts.length - 1], null);
    }
}
