/*
 * Holds an offer of optional strings, a string list, an optional rank and optional
 * ActivationAction responses, and implements both Serializable and Parcelable. The Parcel layout
 * is ten strings, the string list, a flagged rank, a flagged and counted response list, then
 * shortDescription. createFromParcel consumes that exact sequence.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class NbaOffer (
        val campaignContactId: String? = null,
        val campaignId: String? = null,
        val issue: String? = null,
        val group: String? = null,
        val displayName: String? = null,
        val imageUrl: String? = null,
        val bannerImageUrl: String? = null,
        val longDescription: String? = null,
        val notificationStatus: String? = null,
        val offerName: String? = null,
        val provisioningProduct: List<String>? = null,
        val rank: Long? = null,
        val responseOptions: List<ActivationAction>? = null,
        val shortDescription: String? = null) : Serializable, Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(campaignContactId)
        out.writeString(campaignId)
        out.writeString(issue)
        out.writeString(group)
        out.writeString(displayName)
        out.writeString(imageUrl)
        out.writeString(bannerImageUrl)
        out.writeString(longDescription)
        out.writeString(notificationStatus)
        out.writeString(offerName)
        // writeStringList records a null list itself, and createStringArrayList returns null for
        // it, so this field needs no presence flag.
        out.writeStringList(provisioningProduct)
        // Nullable values are preceded by a presence flag (1 = present, 0 = null)
        rank?.let {
            out.writeInt(1)
            out.writeLong(it)
        } ?: out.writeInt(0)
        // A non-null list is written as 1, then its size, then each element; for example, two
        // actions give ints 1 and 2 followed by two parcelables.
        responseOptions?.let {
            out.writeInt(1)
            out.writeInt(it.size)
            it.forEach { responseOption -> out.writeParcelable(responseOption, flags) }
        } ?: out.writeInt(0)
        out.writeString(shortDescription)
    }

    companion object CREATOR : Parcelable.Creator<NbaOffer> {
        override fun createFromParcel(parcel: Parcel): NbaOffer {
            // Each readInt() consumes a presence flag; for example, rank 7 was written as 1 then
            // 7L, so readLong returns 7.
            return NbaOffer(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.createStringArrayList(),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    if (parcel.readInt() == 0) null else MutableList<ActivationAction?>(parcel.readInt()) {
                        // Runs once per counted slot, reading elements in write order.
                        parcel.readParcelable<ActivationAction>(NbaOffer::class.java.classLoader)
                    } as List<ActivationAction>?,
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<NbaOffer?> {
            return arrayOfNulls(size)
        }
    }
}
