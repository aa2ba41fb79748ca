/*
 * Carries a campaign id and campaign contact id through an Android Parcel by hand. writeToParcel
 * and CampaignResponseCreator must stay in step, with an int marker, then campaignId, then
 * campaignContactId, read back in exactly that order. Changing either side alone shifts every
 * later read.
 */
package com.ixvoza.mCare.model.responses

import android.os.Parcel
import android.os.Parcelable

class CampaignResponse2 : BaseResponse(){

    var campaignId: String? = null

    var campaignContactId: String? = null

    // A marker value is parcelled, followed by the campaign fields
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
        dest.writeString(campaignId)
        dest.writeString(campaignContactId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CampaignResponse2> = CampaignResponseCreator()
    }

    class CampaignResponseCreator : Parcelable.Creator<CampaignResponse2> {
        override fun createFromParcel(source: Parcel): CampaignResponse2 {
            // The marker's value is thrown away; reading it only moves the parcel past the int so
            // the two strings line up.
            source.readInt()
            // campaignId and campaignContactId are read back after the marker.
            return CampaignResponse2().apply {
                campaignId = source.readString()
                campaignContactId = source.readString()
            }
        }

        override fun newArray(size: Int) = arrayOfNulls<CampaignResponse2>(size)
    }

}
