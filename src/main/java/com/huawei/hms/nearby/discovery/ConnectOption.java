package com.huawei.hms.nearby.discovery;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hms.nearby.NearbyLogger;
import com.huawei.hms.nearby.common.internal.Preconditions2;

import java.util.Objects;

/**
 * Use to configure the policy for request connect.
 */
public final class ConnectOption implements Parcelable {
    public static final Parcelable.Creator<ConnectOption> CREATOR =
            new Parcelable.Creator<ConnectOption>() {
                @Override
                public ConnectOption createFromParcel(Parcel source) {
                    return new ConnectOption(source);
                }

                @Override
                public ConnectOption[] newArray(int size) {
                    return new ConnectOption[size];
                }
            };
    private static final String TAG = "ConnectOption";

    /**
     * Defaults to CHANNEL_AUTO. Constructors replace it only with a non-null policy, so
     * mChannelPolicy is never null and equals can call it directly.
     */
    private ChannelPolicy mChannelPolicy = ChannelPolicy.CHANNEL_AUTO;

    private ConnectOption(Parcel source) {
        // A null or unreadable policy is logged and keeps CHANNEL_AUTO, so the option itself is
        // still created.
        try {
            ChannelPolicy policy = source.readParcelable(ChannelPolicy.class.getClassLoader());
            if (policy != null) {
                mChannelPolicy = policy;
            }
        } catch (BadParcelableException e) {
            NearbyLogger.error(TAG, "fail to deserialize policy.");
        }
    }

    /**
     * A null policy keeps CHANNEL_AUTO, as happens when a Builder's policy was never set.
     */
    private ConnectOption(ChannelPolicy policy) {
        if (policy != null) {
            mChannelPolicy = policy;
        }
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
        if (!(obj instanceof ConnectOption)) {
            return false;
        }
        ConnectOption that = (ConnectOption) obj;
        return mChannelPolicy.equals(that.mChannelPolicy);
    }

    /**
     * Get the policy.
     *
     * @return {@link ChannelPolicy}.
     */
    public ChannelPolicy getPolicy() {
        return mChannelPolicy;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mChannelPolicy);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Preconditions2.checkNotNull(dest);
        // Paired with readParcelable in the parcel constructor; the two must stay in step.
        dest.writeParcelable(mChannelPolicy, flags);
    }

    /**
     * A builder for {@link ConnectOption}.
     */
    public static final class Builder {
        /**
         * Stays null until setPolicy is called; build then falls back to CHANNEL_AUTO.
         */
        private ChannelPolicy mPolicy;

        /**
         * Creates an instance with default parameters.
         */
        public Builder() {
            this(null);
        }

        /**
         * Creates an instance based on given {@link ConnectOption}.
         *
         * @param options The specified {@link ConnectOption}.
         */
        public Builder(ConnectOption options) {
            if (options != null) {
                mPolicy = options.mChannelPolicy;
            }
        }

        /**
         * Creates an {@link ConnectOption} with the arguments supplied to this builder.
         *
         * @return The {@link ConnectOption}.
         */
        public ConnectOption build() {
            return new ConnectOption(mPolicy);
        }

        /**
         * Set the channel policy.
         *
         * @param policy {@link ChannelPolicy}
         * @return {@link Builder}.
         */
        public Builder setPolicy(ChannelPolicy policy) {
            mPolicy = policy;
            return this;
        }
    }
}
