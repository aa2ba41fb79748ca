package com.ixvoza.mCare.network;

/**
 * One request parameter collected by ServiceRequestInfo: its name, its value and whether it is secret
 * (masked in logs).
 */
public final class Parameter {

    public final String key;
    public final Object value;
    private final boolean secret;

    public Parameter(String key, Object value, boolean secret) {
        this.key = key;
        this.value = value;
        this.secret = secret;
    }

    public String getName() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public boolean isSecret() {
        return secret;
    }
}
