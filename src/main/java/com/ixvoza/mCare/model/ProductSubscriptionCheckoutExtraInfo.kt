/*
 * Holds checkout flags and a payment frequency, which Jackson maps from JSON through the keys set
 * on the backing fields, and copies them across Android Parcels. Each nullable field is written as
 * a presence int followed by its value. The creator reads the same sequence back in the same
 * order, so adding or reordering a field means changing both sides.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

data class ProductSubscriptionCheckoutExtraInfo(
        var tariffName: String? = null,
        @field:JsonProperty("personalizedPlan")
        var isPersonalizedPlan: Boolean? = null,
        @field:JsonProperty("flashOffer")
        var flashOffer: Boolean? = null,
        @field:JsonProperty("isYouTariff")
        var isYouTariff: Boolean? = null,
        @field:JsonProperty("paymentFrequency")
        var paymentFrequency: Int? = null) : Serializable, Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(tariffName)
        // A null Boolean writes only 0, true writes 1 then 1, and false writes 1 then 0.
        if(isPersonalizedPlan == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(if (isPersonalizedPlan!!) 1 else 0)
        }
        if(flashOffer == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(if (flashOffer!!) 1 else 0)
        }
        if(isYouTariff == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(if (isYouTariff!!) 1 else 0)
        }
        if(paymentFrequency == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(paymentFrequency!!)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ProductSubscriptionCheckoutExtraInfo> = ProductSubscriptionCheckoutExtraInfoCreator()
    }

    class ProductSubscriptionCheckoutExtraInfoCreator: Parcelable.Creator<ProductSubscriptionCheckoutExtraInfo> {
        /**
         * Kotlin evaluates arguments left to right, so the reads follow the write order. When a
         * presence int is 0 no value read follows, which keeps the parcel aligned.
         */
        override fun createFromParcel(parcel: Parcel) = ProductSubscriptionCheckoutExtraInfo(parcel.readString(), if(parcel.readInt() == 0) null else parcel.readInt() != 0,
                if(parcel.readInt() == 0) null else parcel.readInt() != 0,
                if(parcel.readInt() == 0) null else parcel.readInt() != 0,
                if(parcel.readInt() == 0) null else parcel.readInt())
        override fun newArray(size: Int) = arrayOfNulls<ProductSubscriptionCheckoutExtraInfo>(size)
    }
}
