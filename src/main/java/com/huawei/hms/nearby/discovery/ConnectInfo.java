package com.huawei.hms.nearby.discovery;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What is known of a remote endpoint when a connection is initiated: its name and the
 * authentication code both sides show.
 */
public final class ConnectInfo implements Parcelable {
    public static final Parcelable.Creator<ConnectInfo> CREATOR = new Parcelable.Creator<ConnectInfo>() {
        @Override
        public ConnectInfo createFromParcel(Parcel source) {
            return new ConnectInfo(source.readString(), source.readString());
        }

        @Override
        public ConnectInfo[] newArray(int size) {
            return new ConnectInfo[size];
        }
    };

    private final String endpointName;
    private final String authCode;

    public ConnectInfo(String endpointName, String authCode) {
        this.endpointName = endpointName;
        this.authCode = authCode;
    }

    public String getEndpointName() {
        return endpointName;
    }

    public String getAuthCode() {
        return authCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(endpointName);
        dest.writeString(authCode);
    }
}
