/*
 * Describes a product being checked out, with optional extra info and a payment screen, for both
 * JSON through Jackson and Android Parcels. writeToParcel writes three strings, then each nested
 * object as a presence int followed by that object's own fields. The creator rebuilds those
 * objects through the matching CREATOR in the same order.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

import com.ixvoza.mCare.model.types.ProductType

import java.io.Serializable

data class ProductSubscriptionCheckoutInfo(
        var productID: String? = null,
        var productName: String? = null,
        var type: String? = null,
        @field:JsonProperty("extra")
        var extras: ProductSubscriptionCheckoutExtraInfo? = null,
        var checkout: PaymentScreen? = null) : Serializable, Parcelable {

    /**
     * Computed once on first read and then kept, so later changes to type don't change it.
     * JsonIgnore keeps it out of JSON.
     */
    @get:JsonIgnore
    val typeEnum : ProductType by lazy {
        ProductType.fromString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(productID)
        out.writeString(productName)
        out.writeString(type)
        // Calling writeToParcel directly writes no class name, so the reader has to know the
        // nested type.
        if(extras == null) out.writeInt(0) else { out.writeInt(1); extras!!.writeToParcel(out, flags) }
        if(checkout == null) out.writeInt(0) else { out.writeInt(1); checkout!!.writeToParcel(out, flags) }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ProductSubscriptionCheckoutInfo> = ProductSubscriptionCheckoutInfoCreator()
    }

    class ProductSubscriptionCheckoutInfoCreator : Parcelable.Creator<ProductSubscriptionCheckoutInfo> {
        override fun createFromParcel(parcel: Parcel) = ProductSubscriptionCheckoutInfo(parcel.readString(), parcel.readString(), parcel.readString(),
                if(parcel.readInt() == 0) null else ProductSubscriptionCheckoutExtraInfo.CREATOR.createFromParcel(parcel),
                if(parcel.readInt() == 0) null else PaymentScreen.CREATOR.createFromParcel(parcel))
        override fun newArray(size: Int)= arrayOfNulls<ProductSubscriptionCheckoutInfo>(size)
    }
}
