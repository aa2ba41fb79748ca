/*
 * Wraps CampaignDetails and a Direction in a Parcelable. It writes the details with their own
 * writeToParcel, followed by the direction's name, and reads them back in the same order.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable

data class PegaCampaignContext(
    val details: CampaignDetails,
    val direction: Direction
) : Parcelable {

    class PegaCampaignContextCreator : Parcelable.Creator<PegaCampaignContext> {
        /**
         * Direction is rebuilt from its written name with valueOf; the !! throws if the string
         * read is null.
         */
        override fun createFromParcel(parcel: Parcel) =
            PegaCampaignContext(
                CampaignDetails.CREATOR.createFromParcel(parcel),
                Direction.valueOf(parcel.readString()!!)
            )

        override fun newArray(size: Int): Array<PegaCampaignContext?> = arrayOfNulls(size)

    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PegaCampaignContext> =
            PegaCampaignContextCreator()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        details.writeToParcel(dest, flags)
        dest.writeString(direction.name)
    }
}
