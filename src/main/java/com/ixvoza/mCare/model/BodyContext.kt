/*
 * Passes an optional text and icon across Android Parcels, and the creator must read the fields in
 * the same order that writeToParcel writes them.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable

data class BodyContext(
        var text: GenericText? = null,
        var icon: String? = null) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(text, flags)
        out.writeString(icon)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<BodyContext> = BodyContextCreator()
    }

    class BodyContextCreator : Parcelable.Creator<BodyContext> {
        /**
         * Reads the text first, using this class's class loader, and then the icon, matching the
         * write order.
         */
        override fun createFromParcel(parcel: Parcel) = BodyContext(parcel.readParcelable(BodyContext::class.java.classLoader), parcel.readString())
        override fun newArray(size: Int) = arrayOfNulls<BodyContext>(size)
    }
}
