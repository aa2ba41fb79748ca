package com.huawei.hms.nearby;

/**
 * Process-wide settings of the nearby SDK: the API key, when the app sets one instead of reading
 * it from agconnect-services.json.
 */
public final class NearbyApiContext {
    private static final NearbyApiContext INSTANCE = new NearbyApiContext();

    private volatile String apiKey;

    private NearbyApiContext() {
    }

    public static NearbyApiContext getInstance() {
        return INSTANCE;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
