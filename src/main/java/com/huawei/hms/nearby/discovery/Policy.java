package com.huawei.hms.nearby.discovery;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Topology of the connections: mesh (many to many) or star (one hub).
 */
public final class Policy implements Parcelable {
    public static final Policy POLICY_MESH = new Policy(1);
    public static final Policy POLICY_STAR = new Policy(2);

    public static final Parcelable.Creator<Policy> CREATOR = new Parcelable.Creator<Policy>() {
        @Override
        public Policy createFromParcel(Parcel source) {
            return new Policy(source.readInt());
        }

        @Override
        public Policy[] newArray(int size) {
            return new Policy[size];
        }
    };

    private final int topology;

    private Policy(int topology) {
        this.topology = topology;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Policy && ((Policy) other).topology == topology;
    }

    @Override
    public int hashCode() {
        return topology;
    }

    @Override
    public String toString() {
        return topology == 1 ? "POLICY_MESH" : "POLICY_STAR";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(topology);
    }
}
