/*
 * Holds one apartment's eligibility data (floor, door, bandwidth, and FTTH and IPTV flags with
 * their codes) and makes it Parcelable. writeToParcel and
 * EligibilityApartmentLegacyCreator.createFromParcel must handle the fields in the same order,
 * because the parcel carries no field names. The two Jackson annotations map the uADescription and
 * uAID getters to the JSON keys UADescription and UAID; the other properties keep their own names.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

data class EligibilityApartmentLegacy(@get:JsonProperty("UADescription") var uADescription: String? = null, @get:JsonProperty("UAID") var uAID: String? = null, var bandwidth: String? = null, var door: String? = null, var doorId: String? = null, var floor: String? = null, var ftthComingSoon: Boolean = false, var ftthEligible: Boolean = false, var ftthEligibleCode: String? = null, var iptvEligibility: Boolean = false, var iptvEligibilityCode: String? = null) : Parcelable {

    /**
     * Null only when floor and uADescription are both null, empty or whitespace strings; floor "2" with
     * description "Esq" gives "2 Esq".
     */
    val displayName get() = "${floor.orEmpty()} ${uADescription.orEmpty()}".ifBlank { null }

    override fun describeContents() = 0

    /**
     * Writes the strings in declaration order and each Boolean as 1 or 0. A field added to the
     * constructor has to be added here and in createFromParcel at the same position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uADescription)
        dest.writeString(uAID)
        dest.writeString(bandwidth)
        dest.writeString(door)
        dest.writeString(doorId)
        dest.writeString(floor)
        dest.writeInt(if (ftthComingSoon) 1 else 0)
        dest.writeInt(if (ftthEligible) 1 else 0)
        dest.writeString(ftthEligibleCode)
        dest.writeInt(if (iptvEligibility) 1 else 0)
        dest.writeString(iptvEligibilityCode)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<EligibilityApartmentLegacy> = EligibilityApartmentLegacyCreator()
    }

    class EligibilityApartmentLegacyCreator : Parcelable.Creator<EligibilityApartmentLegacy> {
        override fun createFromParcel(source: Parcel): EligibilityApartmentLegacy {
            // Positional arguments follow the write order. Any nonzero int reads as true, so a
            // written 1 gives back true and a written 0 gives back false.
            return EligibilityApartmentLegacy(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readString(),
                    source.readInt() != 0,
                    source.readString()
            )
        }

        override fun newArray(size: Int): Array<EligibilityApartmentLegacy?> {
            return arrayOfNulls(size)
        }
    }
}
