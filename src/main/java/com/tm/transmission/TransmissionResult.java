/*
 * Holds the outcome of one upload: the endpoint base URL and, after a successful send, the parsed
 * JSON response, which listeners receive through their callbacks.
 */
package com.tm.transmission;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public class TransmissionResult {

    @NonNull
    private String url;

    @Nullable
    private JSONObject json;

    TransmissionResult() {
        this("", "");
    }

    public void setJson(@Nullable JSONObject json) {
        // Set by TransmissionTask only on success, so hasJson is false in onStart and onFailure.
        this.json = json;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    public void setUrl(@NonNull String url) {
        this.url = url;
    }

    @Nullable
    public JSONObject getJson() {
        return json;
    }

    public boolean hasJson() {
        return json != null;
    }

    public TransmissionResult(@NonNull String url, @NonNull String data) {
        this.url = url;
    }

    public void recordError(@NonNull String error) {
    }
}
