/*
 * Holds one address with building, street, postal and coordinate fields, and flattens it into an
 * Android Parcel so it can be passed between components. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order: seven strings, then latitude
 * and longitude. Each coordinate is stored as an int presence flag, followed by a double only when
 * the flag is 1.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable

data class EligibilityAddress2(var buildingId: String? = null,
                               var streetType: String? = null,
                               var street: String? = null,
                               var door: String? = null,
                               var postalCode: String? = null,
                               var postalCodeExtension: String? = null,
                               var postalCity: String? = null,
                               var latitude: Double? = null,
                               var longitude: Double? = null) : Parcelable {


    /**
     * Returns 0 because the parcel carries no file descriptors or other special objects.
     */
    override fun describeContents()
            = 0

    /**
     * The strings are written directly, since Parcel.writeString accepts null and readString gives
     * it back as null.
     */
    override fun writeToParcel(parcelEligibilityAddress: Parcel, flags: Int) {

        parcelEligibilityAddress.writeString(buildingId)
        parcelEligibilityAddress.writeString(streetType)
        parcelEligibilityAddress.writeString(street)
        parcelEligibilityAddress.writeString(door)
        parcelEligibilityAddress.writeString(postalCode)
        parcelEligibilityAddress.writeString(postalCodeExtension)
        parcelEligibilityAddress.writeString(postalCity)

        // A nullable Double can't be written as such, so a 0 or 1 flag goes first; for example, a
        // null latitude writes only 0, while 48.1 writes 1 and then 48.1.
        if (latitude == null) {
            parcelEligibilityAddress.writeInt(0)
        } else {
            parcelEligibilityAddress.writeInt(1)
            // The !! only runs in the non-null branch; it is needed because latitude is a mutable
            // property, which Kotlin won't smart-cast.
            parcelEligibilityAddress.writeDouble(latitude!!)
        }

        if (longitude == null) {
            parcelEligibilityAddress.writeInt(0)
        } else {
            parcelEligibilityAddress.writeInt(1)
            parcelEligibilityAddress.writeDouble(longitude!!)
        }
    }


    /**
     * Replaces the generated data-class toString with one that lists all nine fields in
     * declaration order.
     */
    override fun toString(): String {
        return "EligibilityAddresses(" +
                "buildingId=$buildingId, " +
                "streetType=$streetType, " +
                "street=$street, " +
                "door=$door, " +
                "postalCode=$postalCode, " +
                "postalCodeExtension=$postalCodeExtension, " +
                "postalCity=$postalCity, " +
                "latitude=$latitude, " +
                "longitude=$longitude)"
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EligibilityAddress2> {
            // The reads must follow the exact write order. Named arguments are evaluated top to
            // bottom as written, which keeps each read aligned with the matching write in
            // writeToParcel.
            override fun createFromParcel(parcelEligibilityAddress: Parcel): EligibilityAddress2 {

                return EligibilityAddress2(
                    buildingId = parcelEligibilityAddress.readString(),
                    streetType = parcelEligibilityAddress.readString(),
                    street = parcelEligibilityAddress.readString(),
                    door = parcelEligibilityAddress.readString(),
                    postalCode = parcelEligibilityAddress.readString(),
                    postalCodeExtension = parcelEligibilityAddress.readString(),
                    postalCity = parcelEligibilityAddress.readString(),
                    latitude = if (parcelEligibilityAddress.readInt() == 0) {
                        // A flag of 0 means the coordinate was null when written, so no double
                        // follows and nothing more is read for this field.
                        null
                    } else {
                        parcelEligibilityAddress.readDouble()
                    },
                    longitude = if (parcelEligibilityAddress.readInt() == 0) {
                        null
                    } else {
                        parcelEligibilityAddress.readDouble()
                    })
            }

            // The platform uses this to allocate arrays of this type; every slot starts as null.
            override fun newArray(size: Int): Array<com.ixvoza.mCare.model.EligibilityAddress2?>
                    = arrayOfNulls(size)

        }
    }
}
