/*
 * Pairs an integer amount with an msisdn string and parcels them as an int followed by a string,
 * which the creator reads back in that order.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable

class MsisdnAmount(
    var amount: Int = 0,
    var msisdn: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // amount is non-null with a default of 0, so it needs no presence flag.
        out.writeInt(amount)
        out.writeString(msisdn)
    }

    class ParcelCreator : Parcelable.Creator<MsisdnAmount> {
        override fun createFromParcel(parcel: Parcel): MsisdnAmount {
            return MsisdnAmount(parcel.readInt(), parcel.readString())
        }

        override fun newArray(size: Int): Array<MsisdnAmount?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MsisdnAmount> = ParcelCreator()
    }
}
