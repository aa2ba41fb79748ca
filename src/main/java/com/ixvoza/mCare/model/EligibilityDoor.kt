/*
 * Carries an address door record as eight nullable strings and moves it through a Parcel.
 * writeToParcel and createFromParcel must list the fields in the same order, because values are
 * matched by position and not by name.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable

data class EligibilityDoor(
    var streetType: String? = null,
    var streetDescription: String? = null,
    var postalCode: String? = null,
    var postalCodeExtension: String? = null,
    var postalCity: String? = null,
    var doorID: String? = null,
    var buildingId: String? = null,
    var doorDescription: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A new field has to be inserted at the same position here and in createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(streetType)
        out.writeString(streetDescription)
        out.writeString(postalCode)
        out.writeString(postalCodeExtension)
        out.writeString(postalCity)
        out.writeString(doorID)
        out.writeString(buildingId)
        out.writeString(doorDescription)
    }

    class Creator : Parcelable.Creator<EligibilityDoor> {
        override fun createFromParcel(parcel: Parcel): EligibilityDoor {
            // Kotlin evaluates named arguments in the order they are written, so these readString
            // calls run top to bottom and must mirror the write order. A field that was written as
            // null is read back as null.
            return EligibilityDoor(
                streetType = parcel.readString(),
                streetDescription = parcel.readString(),
                postalCode = parcel.readString(),
                postalCodeExtension = parcel.readString(),
                postalCity = parcel.readString(),
                doorID = parcel.readString(),
                buildingId = parcel.readString(),
                doorDescription = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<EligibilityDoor?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EligibilityDoor> = Creator()
    }
}
