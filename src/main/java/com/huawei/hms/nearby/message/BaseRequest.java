package com.huawei.hms.nearby.message;

/**
 * Fields every request to the nearby service carries, filled by NearbyApi2.fillRequest and sent
 * as compressed JSON.
 */
public class BaseRequest {
    private String packageName;
    private String sdkId;
    private int versionCode;
    private String appId;
    private String appName;
    private String appSignature;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSdkId(String sdkId) {
        this.sdkId = sdkId;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppSignature(String appSignature) {
        this.appSignature = appSignature;
    }
}
