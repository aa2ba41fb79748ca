/*
 * Serializes a bill detail entry, made of an optional description and an optional list of
 * BillDetailRow items, to and from a Parcel. The rows are preceded by a 0/1 presence flag and a
 * count. Each row is written and read through BillDetailRow's own methods, so both sides must keep
 * the same field order.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable

data class BillDetailParcel(
    var description: GenericText? = null,
    var rows: List<BillDetailRow>? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(this.description, flags)
        if (this.rows == null) {
            out.writeInt(0)
            // Returning right after the 0 flag lets the reader see 0, skip the count and leave
            // rows null.
            return
        }
        out.writeInt(1)
        out.writeInt(this.rows!!.size)
        for (item in this.rows!!) {
            item.writeToParcel(out, flags)
        }
    }

    class Creator : Parcelable.Creator<BillDetailParcel> {

        override fun createFromParcel(parcel: Parcel): BillDetailParcel {
            val billDetailParcel = BillDetailParcel()
            billDetailParcel.description = parcel.readParcelable<Parcelable>(BillDetailParcel::class.java.classLoader) as GenericText?
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                val list = ArrayList<BillDetailRow>(size)
                for (i in 0 until size) {
                    list.add(BillDetailRow.CREATOR.createFromParcel(parcel))
                }
                billDetailParcel.rows = list
            }
            return billDetailParcel
        }

        override fun newArray(size: Int): Array<BillDetailParcel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BillDetailParcel> = Creator()
    }
}
