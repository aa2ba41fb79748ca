package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * Campaign Model
 * @param campaignId Campaign ID
 * @param campaignContactId Campaign contact ID
 * @param offerName Offer/Product related to the campaign
 * @param issue Issue
 * @param group Group of the [issue]
 */
data class CampaignDetails (
        var campaignId:String? =null,
        var campaignContactId:String? =null,
        var offerName:String? =null,
        val issue:String? =null,
        val group:String? =null
): Serializable, Parcelable {
    override fun toString(): String {
        return "PegaDetails(campaignId=$campaignId, campaignContactId=$campaignContactId, offerName=$offerName, issue=$issue, group=$group)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes five strings by position. Adding, removing or reordering a field needs the same
     * change in createFromParcel, or values shift between fields.
     */
    override fun writeToParcel(out: Parcel, flags: Int) { out.writeString(campaignId); out.writeString(campaignContactId); out.writeString(offerName); out.writeString(issue); out.writeString(group) }

    companion object CREATOR : Parcelable.Creator<CampaignDetails> {
        override fun createFromParcel(parcel: Parcel): CampaignDetails {
            // Reads the strings in the order they were written: campaignId, campaignContactId,
            // offerName, issue, group.
            return CampaignDetails(parcel.readString(),parcel.readString(),parcel.readString(),parcel.readString(),parcel.readString())
        }

        override fun newArray(size: Int): Array<CampaignDetails?> {
            return arrayOfNulls(size)
        }
    }


}
