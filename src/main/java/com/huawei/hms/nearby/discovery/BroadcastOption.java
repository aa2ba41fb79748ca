package com.huawei.hms.nearby.discovery;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hms.nearby.NearbyLogger;
import com.huawei.hms.nearby.common.internal.Preconditions2;

import java.util.Objects;

/**
 * Use to configure the policy for broadcasting.
 */
public final class BroadcastOption implements Parcelable {
    /**
     * Rebuilds an option from what writeToParcel wrote; the nested policy is read back in the
     * parcel constructor.
     */
    public static final Parcelable.Creator<BroadcastOption> CREATOR =
            new Parcelable.Creator<BroadcastOption>() {
                @Override
                public BroadcastOption createFromParcel(Parcel source) {
                    return new BroadcastOption(source);
                }

                @Override
                public BroadcastOption[] newArray(int size) {
                    return new BroadcastOption[size];
                }
            };
    private static final String TAG = "BroadcastOption";
    /**
     * Defaults to POLICY_MESH. Every constructor replaces it only with a non-null policy, so
     * mPolicy is never null and equals can call it directly.
     */
    private Policy mPolicy = Policy.POLICY_MESH;

    private BroadcastOption(Parcel source) {
        // A null or unreadable policy is logged and keeps the POLICY_MESH default, so the option
        // itself is still created.
        try {
            Policy policy = source.readParcelable(Policy.class.getClassLoader());
            if (policy != null) {
                mPolicy = policy;
            }
        } catch (BadParcelableException e) {
            NearbyLogger.error(TAG, "fail to deserialize policy.");
        }
    }

    /**
     * A null policy keeps the default, as happens when a Builder's policy was never set.
     */
    private BroadcastOption(Policy policy) {
        if (policy != null) {
            mPolicy = policy;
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
        if (!(obj instanceof BroadcastOption)) {
            return false;
        }
        BroadcastOption that = (BroadcastOption) obj;
        return mPolicy.equals(that.mPolicy);
    }

    /**
     * Get the policy.
     *
     * @return {@link Policy}.
     */
    public Policy getPolicy() {
        return mPolicy;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mPolicy);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Preconditions2.checkNotNull(dest);
        // Paired with readParcelable in the parcel constructor; the two must stay in step.
        dest.writeParcelable(mPolicy, flags);
    }

    /**
     * A builder for {@link BroadcastOption}.
     */
    public static final class Builder {
        /**
         * Stays null until setPolicy is called; build then falls back to POLICY_MESH.
         */
        private Policy mPolicy;

        /**
         * Creates an instance with default parameters.
         */
        public Builder() {
            this(null);
        }

        /**
         * Creates an instance based on given {@link BroadcastOption}.
         *
         * @param options The specified {@link BroadcastOption}.
         */
        public Builder(BroadcastOption options) {
            if (options != null) {
                mPolicy = options.mPolicy;
            }
        }

        /**
         * Creates an {@link BroadcastOption} with the arguments supplied to this builder.
         *
         * @return The {@link BroadcastOption}.
         */
        public BroadcastOption build() {
            return new BroadcastOption(mPolicy);
        }

        /**
         * Set the discovery policy.
         *
         * @param policy {@link Policy}
         * @return {@link Builder}.
         */
        public Builder setPolicy(Policy policy) {
            mPolicy = policy;
            return this;
        }
    }
}
