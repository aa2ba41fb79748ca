package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A member-get-member campaign (mgmcampaign): its id, name, banner, description, the days it runs
 * ("yyyy-MM-dd"), its activation type and its terms (plain text or HTML).
 */
data class Offer(
        var id: Long? = null,
        var name: String? = null,
        var bannerUrl: String? = null,
        var description: String? = null,
        var startDate: String? = null,
        var endDate: String? = null,
        var activationType: String? = null,
        var conditions: String? = null,
        var conditionsHtml: String? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeValue(id)
        out.writeString(name)
        out.writeString(bannerUrl)
        out.writeString(description)
        out.writeString(startDate)
        out.writeString(endDate)
        out.writeString(activationType)
        out.writeString(conditions)
        out.writeString(conditionsHtml)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Offer> = object : Parcelable.Creator<Offer> {
            override fun createFromParcel(parcel: Parcel): Offer = Offer(
                    parcel.readValue(Long::class.java.classLoader) as Long?,
                    parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString())

            override fun newArray(size: Int): Array<Offer?> = arrayOfNulls(size)
        }
    }
}
