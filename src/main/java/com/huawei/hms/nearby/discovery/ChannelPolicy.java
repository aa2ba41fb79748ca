/*
 * Defines a closed set of data-channel choices, each wrapping one int code. The code is the only
 * state and the only thing sent across processes: writeToParcel writes it, and CREATOR reads it
 * back into a new instance. equals, hashCode and toString therefore all go by the code, not by
 * object identity.
 */
package com.huawei.hms.nearby.discovery;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hms.nearby.common.internal.Preconditions2;

import java.util.Objects;

/**
 * Use to configure the policy of transfer data channel.
 */
public final class ChannelPolicy implements Parcelable {
    /**
     * The codes run 1, 2, 3, and each one is the value sent over the wire, so reordering or
     * inserting a constant changes the int sent for the constants after it.
     */
    private static final int AUTO = 1;
    private static final int HIGH_THROUGHPUT = AUTO + 1;
    private static final int INSTANCE = HIGH_THROUGHPUT + 1;

    /**
     * Automatically select the data transmission channel.
     */
    public static final ChannelPolicy CHANNEL_AUTO = new ChannelPolicy(AUTO);

    /**
     * Select a high-throughput transmission channel.
     */
    public static final ChannelPolicy CHANNEL_HIGH_THROUGHPUT = new ChannelPolicy(HIGH_THROUGHPUT);

    public static final ChannelPolicy CHANNEL_INSTANCE = new ChannelPolicy(INSTANCE);

    /**
     * createFromParcel makes a new object from any int it reads, so a decoded policy is never the
     * same reference as CHANNEL_AUTO and must be compared with equals. An int outside 1 to 3 still
     * yields an object, which toString shows as CHANNEL_UNKNOWN.
     */
    public static final Parcelable.Creator<ChannelPolicy> CREATOR =
            new Parcelable.Creator<ChannelPolicy>() {
                @Override
                public ChannelPolicy createFromParcel(Parcel source) {
                    final int policy = source.readInt();
                    return new ChannelPolicy(policy);
                }

                @Override
                public ChannelPolicy[] newArray(int size) {
                    return new ChannelPolicy[size];
                }
            };

    private int mChannelPolicy;

    private ChannelPolicy(int policy) {
        mChannelPolicy = policy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChannelPolicy)) {
            return false;
        }
        ChannelPolicy that = (ChannelPolicy) obj;
        return mChannelPolicy == that.mChannelPolicy;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mChannelPolicy);
    }

    @Override
    public String toString() {
        switch (mChannelPolicy) {
            case AUTO:
                return "CHANNEL_AUTO";
            case HIGH_THROUGHPUT:
                return "CHANNEL_HIGH_THROUGHPUT";
            case INSTANCE:
                return "CHANNEL_INSTANCE";
            default:
                return "CHANNEL_UNKNOWN";
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The single int written here is the whole payload and must match the one readInt in
        // CREATOR.
        Preconditions2.checkNotNull(dest);
        dest.writeInt(mChannelPolicy);
    }
}
