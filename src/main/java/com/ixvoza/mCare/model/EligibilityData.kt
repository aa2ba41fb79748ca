/*
 * Holds nine optional strings and an optional latitude and longitude, and can be passed between
 * Android components either by Java serialization or as a Parcel. The copy constructor builds a
 * new instance from another one's fields. writeToParcel writes the strings in declaration order,
 * then latitude and longitude, and EligibilityDataCreator reads them back in that same order. The
 * two must be changed together, because a Parcel carries no field names.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class EligibilityData(var streetType: String? = null,
                           var streetDescription: String? = null,
                           var doorDescription: String? = null,
                           var floor: String? = null,
                           var uaId: String? = null,
                           var uaDescription: String? = null,
                           var postalCode: String? = null,
                           var postalCodeExtension: String? = null,
                           var postalCity: String? = null,
                           var latitude: Double? = null,
                           var longitude: Double? = null) : Serializable, Parcelable {

    /**
     * Strings and Doubles are immutable, so the copy shares values safely, and assigning a var on
     * either object later leaves the other unchanged.
     */
    constructor(eligibilityData: EligibilityData) : this(
            eligibilityData.streetType,
            eligibilityData.streetDescription,
            eligibilityData.doorDescription,
            eligibilityData.floor,
            eligibilityData.uaId,
            eligibilityData.uaDescription,
            eligibilityData.postalCode,
            eligibilityData.postalCodeExtension,
            eligibilityData.postalCity,
            eligibilityData.latitude,
            eligibilityData.longitude)

    companion object {
        // @JvmField exposes CREATOR as a static field, which is where Android's Parcel machinery
        // looks for it when recreating the object.
        @JvmField
        val CREATOR: Parcelable.Creator<EligibilityData> = EligibilityDataCreator()
    }

    /**
     * 0 means no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * flags is not used, since no nested Parcelables are written here.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(streetType)
        out.writeString(streetDescription)
        out.writeString(doorDescription)
        out.writeString(floor)
        out.writeString(uaId)
        out.writeString(uaDescription)
        out.writeString(postalCode)
        out.writeString(postalCodeExtension)
        out.writeString(postalCity)
        // Nullable values are written as a presence flag followed by the value
        latitude.let {
            // For example, a null latitude writes only the int 0, while 38.7 writes 1 followed by
            // 38.7, so the reader takes a double only after reading 1.
            if (it == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeDouble(it)
            }
        }
        longitude.let {
            if (it == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeDouble(it)
            }
        }

    }

    class EligibilityDataCreator : Parcelable.Creator<EligibilityData> {
        override fun createFromParcel(parcel: Parcel): EligibilityData {
            // Arguments are evaluated in order, so each readInt flag is consumed just before its
            // optional double, matching the write order.
            return EligibilityData(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    if (parcel.readInt() == 0) null else parcel.readDouble())
        }

        /**
         * Android calls this when unparcelling arrays, and every slot starts as null.
         */
        override fun newArray(size: Int): Array<EligibilityData?> {
            return arrayOfNulls(size)
        }
    }


}
