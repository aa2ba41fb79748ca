/*
 * Holds one bill detail row made of three optional GenericText values and carries it across an
 * Android Parcel. writeToParcel writes the values as vatTax, amount, superscript, and the creator
 * reads them back in that same order.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable

data class BillDetailRow(
    var vatTax: GenericText? = null,
    var amount: GenericText? = null,
    var superscript: GenericText? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "BillDetailParcelRow(vatTax=$vatTax, amount=$amount, superscript=$superscript)"
    }

    /**
     * Each value goes through writeParcelable, so a null field is written as null and comes back
     * as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(vatTax, flags)
        writeParcelable(amount, flags)
        writeParcelable(superscript, flags)
    }

    class BillDetailRowCreator : Parcelable.Creator<BillDetailRow> {
        override fun createFromParcel(source: Parcel): BillDetailRow {
            return BillDetailRow(
                source.readParcelable(BillDetailRow::class.java.classLoader),
                source.readParcelable(BillDetailRow::class.java.classLoader),
                source.readParcelable(BillDetailRow::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<BillDetailRow?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The CREATOR the Parcelable framework looks up hands its work to one BillDetailRowCreator
     * instance.
     */
    companion object CREATOR : Parcelable.Creator<BillDetailRow> by BillDetailRowCreator()
}
