/*
 * Holds six nullable parts of a street address and writes them to a Parcel as strings in
 * declaration order.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable

data class EligibilityAddress(
    var streetId: String ? = null,
    var streetType: String ? = null,
    var streetDesc: String ? = null,
    var postalCode: String ? = null,
    var postalCodeExtension: String ? = null,
    var localPostal: String ? = null
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * writeString accepts null, so unlike DayTimestamps no presence flags are needed.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(streetId)
        out.writeString(streetType)
        out.writeString(streetDesc)
        out.writeString(postalCode)
        out.writeString(postalCodeExtension)
        out.writeString(localPostal)
    }

    class ParcelCreator : Parcelable.Creator<EligibilityAddress> {
        override fun createFromParcel(parcel: Parcel): EligibilityAddress {
            // Kotlin evaluates arguments left to right, so the six reads fill the constructor in
            // the order writeToParcel wrote them. Reordering either side silently swaps fields.
            return EligibilityAddress(parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<EligibilityAddress?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EligibilityAddress> = ParcelCreator()
    }
}
