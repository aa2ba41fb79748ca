/*
 * Holds three optional strings and copies them into and out of a Parcel, writing uaId, floor and
 * uaDesc and reading them back in that order.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable

data class EligibilityFraction (
    var uaId: String? = null,
    var floor: String? = null,
    var uaDesc: String? = null) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uaId)
        parcel.writeString(floor)
        parcel.writeString(uaDesc)
    }

    companion object CREATOR : Parcelable.Creator<EligibilityFraction> {
        override fun createFromParcel(parcel: Parcel): EligibilityFraction {
            // Reads are positional, and all three fields are strings, so swapping two reads would
            // silently swap field values.
            return EligibilityFraction(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<EligibilityFraction?> {
            return arrayOfNulls(size)
        }
    }
}
