/*
 * Holds a bill format update's title, description and button and carries them across Android
 * parcels. writeToParcel writes the three values in field order, and CREATOR.createFromParcel
 * reads them back in that same order, so both sides must be changed together.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable

/**
 * BillingInfo Bill Format Update
 * @param title Title message
 * @param description Secondary message
 * @param button Button to interact with the bill format update
 */
data class BillFormatUpdate (
        var title:GenericText? =null,
        var description:GenericText? =null,
        var button:ActionButton? = null
        ) : Parcelable {

    override fun toString(): String {
        return """BillFormatUpdateInfo(title=$title, description=$description, button=$button)"""
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(title, flags);out.writeParcelable(description, flags); out.writeParcelable(button,flags)
    }

    companion object CREATOR : Parcelable.Creator<BillFormatUpdate> {
        override fun createFromParcel(parcel: Parcel): BillFormatUpdate {
            // Each nested value is rebuilt with this class's class loader. A field that was
            // written as null reads back as null, so every property may come back empty.
            return BillFormatUpdate(parcel.readParcelable(BillFormatUpdate::class.java.classLoader), parcel.readParcelable(BillFormatUpdate::class.java.classLoader), parcel.readParcelable(BillFormatUpdate::class.java.classLoader))
        }

        override fun newArray(size: Int): Array<BillFormatUpdate?> {
            return arrayOfNulls(size)
        }
    }



}
