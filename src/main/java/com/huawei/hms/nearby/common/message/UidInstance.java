/*
 * Holds a uid with an optional instance string and carries them across a Parcel, using a flag to
 * record whether an instance is present so that a null instance survives the round trip. The
 * constructor sets the flag from the instance. writeToParcel writes the uid, the flag and, only
 * when flagged, the instance, and CREATOR reads them back in the same order.
 */
package com.huawei.hms.nearby.common.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

public class UidInstance implements Parcelable {
    public static final Parcelable.Creator<UidInstance> CREATOR = new Parcelable.Creator<UidInstance>() {
        @Override
        public UidInstance createFromParcel(Parcel parcel) {
            String uid = parcel.readString();
            // Any positive int counts as present; writeToParcel writes 1 or 0, so ("a", null) is
            // written as "a", 0 and reads back with a null instance.
            boolean isIncludeInstance = parcel.readInt() > 0;
            String instance = null;
            if (isIncludeInstance) {
                instance = parcel.readString();
            }
            return new UidInstance(uid, instance);
        }

        @Override
        public UidInstance[] newArray(int size) {
            return new UidInstance[size];
        }
    };
    private String uid;
    /**
     * True exactly when instance is non-null, since only the constructor sets these fields.
     */
    private boolean isIncludeInstance;
    private String instance;

    /**
     * Constructs a {@link UidInstance} from a uid and an optional instance.
     *
     * @param uid uid
     * @param instance instance
     */
    public UidInstance(String uid, String instance) {
        this.uid = uid;
        if (instance == null) {
            isIncludeInstance = false;
        } else {
            isIncludeInstance = true;
            this.instance = instance;
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object otherObject) {
        if (this == otherObject) {
            return true;
        }

        if (!(otherObject instanceof UidInstance)) {
            return false;
        }

        UidInstance otherUidInstance = (UidInstance) otherObject;
        // Compares uid and instance with TextUtils.equals so null fields match each other; the
        // flag comparison follows from the instance comparison.
        return TextUtils.equals(uid, otherUidInstance.uid)
                && TextUtils.equals(instance, otherUidInstance.instance)
                && (isIncludeInstance == otherUidInstance.isIncludeInstance);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal objects get equal hashes.
        return Objects.hash(uid, isIncludeInstance, instance);
    }

    @Override
    public String toString() {
        return "uid="
                + uid
                + ", "
                + "instance="
                + instance;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeInt(isIncludeInstance ? 1 : 0);
        // The instance is written only when flagged, matching the conditional read in CREATOR;
        // changing one side without the other would misalign every later read from the parcel.
        if (isIncludeInstance) {
            dest.writeString(instance);
        }
    }
}
