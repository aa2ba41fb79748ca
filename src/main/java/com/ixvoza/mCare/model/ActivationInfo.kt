/*
 * Holds an activation product that Jackson fills from JSON through the field annotations, and lets
 * it travel inside Android parcels. ActivationInfo writes a presence flag and then hands off to
 * ActivationProduct, which writes four strings followed by two flag-prefixed booleans. Each
 * CREATOR must read values in exactly the order the matching writeToParcel wrote them, because a
 * parcel carries no field names.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

class ActivationInfo(@field:JsonProperty("activationValue") val value : ActivationProduct? = null) : ActivationAction() {

    data class ActivationProduct(@field:JsonProperty("id") val id : String? = null,
                    @field:JsonProperty("name") val name : String? = null,
                    @field:JsonProperty("shortDescription") val shortDescription : String? = null,
                    @field:JsonProperty("type") val type : String? = null,
                    @field:JsonProperty("you") val isYou : Boolean? = null,
                    @field:JsonProperty("postpaid") val isPostPaid : Boolean? = null) : Serializable, Parcelable
    {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeString(name)
            dest.writeString(shortDescription)
            dest.writeString(type)
            // Each nullable boolean writes a presence int, then 1 or 0 only when the value is
            // present, so null writes a single 0 and true writes 1, 1.
            if(isYou == null) dest.writeInt(0)
            else { dest.writeInt(1); if(isYou == true) dest.writeInt(1) else dest.writeInt(0)}
            if(isPostPaid == null) dest.writeInt(0)
            else { dest.writeInt(1); if(isPostPaid == true) dest.writeInt(1) else dest.writeInt(0)}
        }

        companion object CREATOR : Parcelable.Creator<ActivationProduct> {
            override fun createFromParcel(parcel: Parcel): ActivationProduct {
                // Kotlin evaluates these arguments left to right, which keeps each readInt pair in
                // step with the flag and value written above; when the flag is 0 the second
                // readInt is skipped.
                return ActivationProduct(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if(parcel.readInt() == 0) null else parcel.readInt() != 0,
                    if(parcel.readInt() == 0) null else parcel.readInt() != 0
                    )
            }

            override fun newArray(size: Int): Array<ActivationProduct?> {
                return arrayOfNulls(size)
            }
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A leading 0 marks a missing product and nothing follows it; otherwise the product's own
     * layout comes right after the 1.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if(value == null) dest.writeInt(0)
        else { dest.writeInt(1); value.writeToParcel(dest, flags) }
    }

    companion object CREATOR : Parcelable.Creator<ActivationInfo> {
        override fun createFromParcel(parcel: Parcel): ActivationInfo {
            return ActivationInfo(
                if(parcel.readInt() == 0) null else ActivationProduct.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<ActivationInfo?> {
            return arrayOfNulls(size)
        }
    }

}
