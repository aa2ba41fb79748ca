/*
 * Holds weight/value pairs for the cov, sig, data and voice entries of a feedback response's qos
 * array, and keeps that array as Base64 text in ro_fbk_qos.dat. save writes the raw array; load
 * reads it back and runs the same parsing as parse, so after a restart load restores what parse
 * set earlier. In each pair index 0 is the weight and index 1 the value. A type absent from the
 * array leaves its field unchanged, which is null on a fresh instance.
 */
package com.tm.monitoring.feedback;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.tm.monitoring.MonitorManager;
import com.tm.util.ErrorLogger;
import com.tm.util.FileStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QosFeedback {
    @VisibleForTesting
    double[] covariance = null;
    @VisibleForTesting
    double[] data = null;
    @VisibleForTesting
    double[] voice = null;
    @VisibleForTesting
    double[] signal = null;

    /**
     * Returns false for null or empty input without touching the fields, and true once every
     * element is read. A later entry of the same type replaces an earlier one. Missing m or w
     * default to 0.0, and a missing t matches no type.
     */
    private boolean parseQosArray(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null || jsonArray.length() == 0) {
            return false;
        } else {
            ErrorLogger.debug("TMFeedbackQuality", "Parsing JSON::" + jsonArray.toString());

            for (int index = 0; index < jsonArray.length(); ++index) {
                JSONObject qosObject = jsonArray.getJSONObject(index);
                String type = qosObject.optString("t", "");
                Double value = qosObject.optDouble("m", 0.0D);
                Double weight = qosObject.optDouble("w", 0.0D);
                if (type.equals("cov")) {
                    covariance = new double[2];
                    covariance[0] = weight;
                    covariance[1] = value;
                    // cov keeps the complement of m: an m of 0.8 is stored as about 0.2.
                    covariance[1] = 1.0D - covariance[1];
                }

                if (type.equals("sig")) {
                    signal = new double[2];
                    signal[0] = weight;
                    signal[1] = value;
                }

                if (type.equals("data")) {
                    data = new double[2];
                    data[0] = weight;
                    data[1] = value;
                }

                if (type.equals("voice")) {
                    voice = new double[2];
                    voice[0] = weight;
                    voice[1] = value;
                }
            }

            return true;
        }
    }

    public void load(Context context) {
        try {
            // A missing file means nothing was saved, and the fields stay as they are.
            byte[] bytes = FileStore.readFile(context, "ro_fbk_qos.dat");
            if (bytes == null) {
                return;
            }

            // Decoded with the same flag value 2 that save uses, so the stored text round-trips.
            byte[] decoded = Base64.decode(bytes, 2);
            String jsonString = new String(decoded);
            parseQosArray(new JSONArray(jsonString));
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }

    }

    public void save(@NonNull JSONObject feedbackObject, Context context) {
        try {
            // Only the qos array is stored. Without a qos key, getJSONArray throws, and the
            // exception is reported with nothing written.
            FileStore.writeFile(context, Base64.encodeToString(feedbackObject.getJSONArray("qos").toString().getBytes(), 2).getBytes(), "ro_fbk_qos.dat", 0);
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }

    }

    /**
     * Returns false when qos is absent, empty or malformed. A parse error part-way through may
     * leave earlier fields already updated.
     */
    public boolean parse(@NonNull JSONObject feedbackObject) {
        try {
            if (feedbackObject.has("qos")) {
                return parseQosArray(feedbackObject.getJSONArray("qos"));
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }

        return false;
    }
}
