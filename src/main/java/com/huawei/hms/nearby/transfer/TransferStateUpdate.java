package com.huawei.hms.nearby.transfer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Progress of one data transfer. Status 1 is success, 2 failure, 3 in progress, 4 cancelled.
 */
public final class TransferStateUpdate implements Parcelable {
    public static final Parcelable.Creator<TransferStateUpdate> CREATOR =
        new Parcelable.Creator<TransferStateUpdate>() {
            @Override
            public TransferStateUpdate createFromParcel(Parcel source) {
                return new TransferStateUpdate(source.readInt(), source.readLong(), source.readLong(),
                    source.readLong());
            }

            @Override
            public TransferStateUpdate[] newArray(int size) {
                return new TransferStateUpdate[size];
            }
        };

    private final int status;
    private final long dataId;
    private final long totalBytes;
    private final long bytesTransferred;

    public TransferStateUpdate(int status, long dataId, long totalBytes, long bytesTransferred) {
        this.status = status;
        this.dataId = dataId;
        this.totalBytes = totalBytes;
        this.bytesTransferred = bytesTransferred;
    }

    public int getStatus() {
        return status;
    }

    public long getDataId() {
        return dataId;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getBytesTransferred() {
        return bytesTransferred;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeLong(dataId);
        dest.writeLong(totalBytes);
        dest.writeLong(bytesTransferred);
    }
}
