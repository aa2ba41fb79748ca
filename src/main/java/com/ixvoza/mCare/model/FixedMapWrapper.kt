/*
 * Holds one nullable FixedTabs, which Jackson binds from the JSON key shown, and makes it
 * cloneable and Parcelable. The parcel format is an int presence flag followed, if 1, by the
 * FixedTabs' own parcel data, and the parcel constructor reads it back in that order.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

class FixedMapWrapper
    (@field:JsonProperty("twentyfoursevenfixedmap")
    var map: FixedTabs? = null): Cloneable, Parcelable {

    // Object.clone copies fields shallowly, so the clone shares the same FixedTabs instance.
    public override fun clone(): Any {
        return super.clone()
    }

    // A 0 flag yields null without reading further, and any other value hands the remaining bytes
    // to FixedTabs.CREATOR.
    constructor(parcel: Parcel) : this(
    if (parcel.readInt() == 0) null else FixedTabs.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        // The flag must come first so the reader knows whether FixedTabs data follows.
        if (map == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            map!!.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FixedMapWrapper> {
        override fun createFromParcel(parcel: Parcel): FixedMapWrapper {
            return FixedMapWrapper(parcel)
        }

        override fun newArray(size: Int): Array<FixedMapWrapper?> {
            return arrayOfNulls(size)
        }
    }
}
