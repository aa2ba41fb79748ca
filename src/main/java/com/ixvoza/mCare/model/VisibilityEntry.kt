/*
 * Holds a payment method type and an optional visibility flag, which Jackson maps to JSON keys. An
 * entry can be copied with clone or sent through a Parcel, which carries the type as its enum name
 * and the flag as a tri-state int pair.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import com.ixvoza.mCare.model.types.PaymentMethodType

class VisibilityEntry(
    @field:JsonProperty("type")
    var type: PaymentMethodType = PaymentMethodType._UNKNOWN,
    @field:JsonProperty("visibility")
    var visibility: Boolean? = null
) : Cloneable, Parcelable {

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // Object.clone makes a shallow copy, but both fields hold an enum and a Boolean, so the
        // copy shares no state that can change.
        return super.clone()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.type.name)
        if (this.visibility == null) {
            out.writeInt(0)
            return
        }
        out.writeInt(1)
        out.writeInt(if (this.visibility!!) 1 else 0)
    }

    class Creator : Parcelable.Creator<VisibilityEntry> {
        override fun createFromParcel(`in`: Parcel): VisibilityEntry {
            // The string must match a PaymentMethodType constant, or valueOf throws. A first int
            // of 0 gives a null visibility.
            return VisibilityEntry(PaymentMethodType.valueOf(`in`.readString()!!), if (`in`.readInt() == 0) null else `in`.readInt() != 0)
        }

        override fun newArray(size: Int): Array<VisibilityEntry?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VisibilityEntry> = Creator()
    }
}
