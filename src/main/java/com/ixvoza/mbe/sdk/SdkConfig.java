/*
 * Holds the server address, credentials and app and device identity that PnManager reads to build
 * request URLs, the authorization header and the registration body. The nested builder collects
 * the values, and build copies them into a new config; only setBaseUrl parses its input.
 */
package com.ixvoza.mbe.sdk;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Values are copied once from the builder, and nothing is validated here. Fields left unset stay
 * null, and register later rejects them (the credentials aside) by returning -1.
 */
public class SdkConfig {
    /**
     * Request paths are appended to this URL's text, so it should end with a slash.
     */
    private URL baseUrl;
    private String deviceId;
    private String appId;
    private String deviceModel;
    private String appName;
    private String appVersion;
    private String username;
    private String password;
    /**
     * Copies every builder field, so the builder can be reused for another config without
     * affecting this one.
     */
    public SdkConfig(SdkConfigBuilder builder) {
        this.baseUrl = builder.baseUrl;
        this.deviceId = builder.deviceId;
        this.deviceModel = builder.deviceModel;
        this.appId = builder.appId;
        this.appName = builder.appName;
        this.appVersion = builder.appVersion;
        this.username = builder.username;
        this.password = builder.password;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getAppName() {
        return this.appName;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public URL getBaseUrl() {
        return this.baseUrl;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getDeviceModel() {
        return this.deviceModel;
    }

    public String getUsername() {
        return this.username;
    }

    public String getPassword() {
        return this.password;
    }

    public static class SdkConfigBuilder {
        private URL baseUrl;
        private String deviceId;
        private String deviceModel;
        private String appId;
        private String appName;
        private String appVersion;
        private String username;
        private String password;

        public SdkConfigBuilder() {
        }

        public SdkConfigBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public SdkConfigBuilder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public SdkConfigBuilder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        /**
         * Parses at once and throws MalformedURLException on bad input, leaving any previously set
         * base URL in place.
         */
        public SdkConfigBuilder setBaseUrl(String baseUrl) throws MalformedURLException {
            this.baseUrl = new URL(baseUrl);
            return this;
        }

        /**
         * Each call yields a separate snapshot of the builder's current values.
         */
        public SdkConfig build() {
            return new SdkConfig(this);
        }

        /**
         * Becomes part of every request path and fills the registration's deviceID field.
         */
        public SdkConfigBuilder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * Sent as hwModel at registration.
         */
        public SdkConfigBuilder setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
            return this;
        }

        /**
         * The push server's account, sent as basic authorization with each request.
         */
        public SdkConfigBuilder setCredentials(String username, String password) {
            // Both are stored as given; PnManager rebuilds the authorization header from them on
            // each request.
            this.username = username;
            this.password = password;
            return this;
        }
    }
}
