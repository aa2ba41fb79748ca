/*
 * Extends ScreenContent with a ServiceFeatureType lock type and carries it through Android
 * parceling. Writing appends the lock type after the parent's fields, and reading consumes the
 * parent's fields first through super(in) before taking the lock type.
 */
package com.ixvoza.mCare.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixvoza.mCare.model.types.ServiceFeatureType;

/**
 * Screen content that also carries the type of lock it refers to.
 */
public class LockScreenContent extends ScreenContent
{

    private ServiceFeatureType lockType;

    public ServiceFeatureType getLockType()
    {
        return lockType;
    }

    public void setLockType(ServiceFeatureType lockType)
    {
        this.lockType = lockType;
    }

    public LockScreenContent()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest,flags);
        // lockType must be non-null here since toString is called on it; the text is read back
        // through ServiceFeatureType.fromString.
        dest.writeString(this.lockType.toString());
    }

    private LockScreenContent(Parcel in)
    {
        super(in);
        this.lockType = ServiceFeatureType.fromString(in.readString());
    }

    /**
     * A separate CREATOR, so unparceling yields a LockScreenContent rather than a plain
     * ScreenContent.
     */
    public static final Parcelable.Creator<LockScreenContent> CREATOR = new Parcelable.Creator<LockScreenContent>()
    {
        @Override
        public LockScreenContent createFromParcel(Parcel source)
        {
            return new LockScreenContent(source);
        }

        @Override
        public LockScreenContent[] newArray(int size)
        {
            return new LockScreenContent[size];
        }
    };
}
