package com.huawei.hms.nearby.discovery;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a scan reports of a broadcasting endpoint: the service it broadcasts and its name.
 */
public final class ScanEndpointInfo implements Parcelable {
    public static final Parcelable.Creator<ScanEndpointInfo> CREATOR = new Parcelable.Creator<ScanEndpointInfo>() {
        @Override
        public ScanEndpointInfo createFromParcel(Parcel source) {
            return new ScanEndpointInfo(source.readString(), source.readString());
        }

        @Override
        public ScanEndpointInfo[] newArray(int size) {
            return new ScanEndpointInfo[size];
        }
    };

    private final String serviceId;
    private final String name;

    public ScanEndpointInfo(String serviceId, String name) {
        this.serviceId = serviceId;
        this.name = name;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceId);
        dest.writeString(name);
    }
}
