package com.huawei.hms.nearby.common;

/**
 * Identity of the app, handed to the nearby service when the client connects.
 */
public class AppAuthInfo {
    private String appId;
    private String appName;
    private String packageName;
    private String sdkId;
    private String appSignature;
    private String sdkVersion;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSdkId(String sdkId) {
        this.sdkId = sdkId;
    }

    public void setAppSignature(String appSignature) {
        this.appSignature = appSignature;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
