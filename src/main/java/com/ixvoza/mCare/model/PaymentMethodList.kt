/*
 * Carries an optional list of PaymentHistory entries, read from JSON key paymentMethodsMap,
 * through a Parcel using a flag-then-count layout. Writer and creator must agree on that layout
 * exactly.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

class PaymentMethodList(
    @field:JsonProperty("paymentMethodsMap")
    var map: List<PaymentHistory>? = null
) : Cloneable, Parcelable {

    /**
     * Object.clone makes a shallow copy, so the clone shares the same list instance.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // Layout is flag 0 for a null list, otherwise flag 1, the size, then each entry in order;
        // an empty list writes 1, 0 and reads back as an empty list, not null.
        if (this@PaymentMethodList.map == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(this@PaymentMethodList.map!!.size)
            for (index in this@PaymentMethodList.map!!) {
                // Entries are written with no class header, so reading must go through
                // PaymentHistory.CREATOR directly.
                index.writeToParcel(dest, flags)
            }
        }
    }

    class PaymentMethodListCreator : Parcelable.Creator<PaymentMethodList> {
        override fun createFromParcel(source: Parcel): PaymentMethodList = with(source) {
            // Any nonzero flag is taken as a present list.
            when (readInt()) {
                0 -> PaymentMethodList()
                else -> {
                    val mapList = (0 until readInt()).map { PaymentHistory.CREATOR.createFromParcel(source) }
                    PaymentMethodList(mapList)
                }
            }
        }

        override fun newArray(size: Int): Array<PaymentMethodList?> {
            return arrayOfNulls(size)
        }
    }

    companion object CREATOR : Parcelable.Creator<PaymentMethodList> by PaymentMethodListCreator()
}
