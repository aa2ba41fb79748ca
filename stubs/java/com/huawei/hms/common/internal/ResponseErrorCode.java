// Stand-in for the HMS Core SDK base library (com.huawei.hms:base, not served): called members only.
package com.huawei.hms.common.internal;

import android.os.Parcelable;

/** HMS Core's answer to an API call: transport status, business error code, reason and an optional intent. */
public class ResponseErrorCode {
    private final int statusCode;
    private final int errorCode;
    private final String errorReason;
    private final Parcelable parcelable;

    public ResponseErrorCode(int statusCode, int errorCode, String errorReason, Parcelable parcelable) {
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.errorReason = errorReason;
        this.parcelable = parcelable;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorReason() {
        return errorReason;
    }

    public Parcelable getParcelable() {
        return parcelable;
    }

    public boolean hasResolution() {
        return parcelable != null;
    }

    @Override
    public String toString() {
        return "ResponseErrorCode{statusCode=" + statusCode + ", errorCode=" + errorCode + ", errorReason="
            + errorReason + "}";
    }
}
