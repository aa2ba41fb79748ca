/*
 * Pairs two optional GenericText values and makes the pair Parcelable: writeToParcel stores text
 * then value, and the nested creator rebuilds an item by reading them back.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable

data class BillingStatusTotalsItem(var text: GenericText? = null,
                                   var value: GenericText? = null) : Parcelable
    {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(text, flags)
        dest.writeParcelable(value, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BillingStatusTotalsItem> = BillingStatusTotalsItemCreator()
    }

    class BillingStatusTotalsItemCreator : Parcelable.Creator<BillingStatusTotalsItem> {
        /**
         * Reads in the same order writeToParcel writes, text first; changing either order on its
         * own would swap the two fields on restore.
         */
        override fun createFromParcel(source: Parcel): BillingStatusTotalsItem = BillingStatusTotalsItem(source.readParcelable<GenericText>(BillingStatusTotalsItem::class.java.classLoader), source.readParcelable<GenericText>(BillingStatusTotalsItem::class.java.classLoader))
        override fun newArray(size: Int): Array<BillingStatusTotalsItem?> = arrayOfNulls(size)
    }
    }
