/*
 * Carries a bill-detail total as a description and a value, both GenericText, and moves it between
 * Android components as a Parcelable. writeToParcel writes the two fields in order, and the
 * CREATOR reads them back in that same order.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable

data class BillDetailTotals(
    var description: GenericText? = null,
    var value: GenericText? = null
) : Parcelable {


    class BillDetailTotalsCreator : Parcelable.Creator<BillDetailTotals> {
        /**
         * Reads description then value, matching the order in writeToParcel; a null written by
         * writeParcelable comes back as null here.
         */
        override fun createFromParcel(parcel: Parcel) =
            BillDetailTotals(
                parcel.readParcelable<GenericText>(BillDetailTotals::class.java.classLoader),
                parcel.readParcelable<GenericText>(BillDetailTotals::class.java.classLoader)
            )

        override fun newArray(size: Int): Array<BillDetailTotals?> = arrayOfNulls(size)

    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<BillDetailTotals> =
            BillDetailTotalsCreator()
    }

    override fun toString(): String {
        return "BillDetailTotalsItem(description=" + description + ", value=" + value + ")"
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(description, flags)
        dest.writeParcelable(value, flags)
    }
}
