/*
 * Holds one campaign option's fields and passes them through an Android Parcel or Java
 * serialization. writeToParcel writes the six fields in constructor order, and the nested creator
 * reads them back in that same order, so both must change together.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * Legacy option of a campaign to accept, reject or decline it
 */
data class NbaLegacyCampaignOption(
        var behaviour : String? = null,
        var buttonId : String? = null,
        var responseValue : String? = null,
        var isVisible : Boolean = false,
        var key : String? = null,
        var defaultKey : String? = null
): Serializable, Parcelable {


    enum class Decision {
        ACCEPTED, REJECTED, DECLINED
    }

    class LegacyCampaignOptionCreator : Parcelable.Creator<NbaLegacyCampaignOption> {
        override fun createFromParcel(source: Parcel) = with(source) {
            // Reads must follow writeToParcel's order exactly. The boolean travels as an int, so
            // any nonzero value reads back as true.
            NbaLegacyCampaignOption(
                    readString(),
                    readString(),
                    readString(),
                    readInt() != 0,
                    readString(),
                    readString()
            )
        }

        override fun newArray(size: Int): Array<NbaLegacyCampaignOption?> {
            return arrayOfNulls(size)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags : Int) {
        with(out) {
            writeString(behaviour)
            writeString(buttonId)
            writeString(responseValue)
            writeInt(if (isVisible) 1 else 0)
            writeString(key)
            writeString(defaultKey)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable mechanism looks
         * up by that name when unparceling.
         */
        @JvmField
        val CREATOR : Parcelable.Creator<NbaLegacyCampaignOption> = LegacyCampaignOptionCreator()
    }

}
