/*
 * A nullable text/value string pair that is both Serializable and Parcelable. It writes text and
 * then value, and reads them back in the same order.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class TextValuePair(var text: String ? = null, var value: String ? = null): Serializable, Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * DayTimestamps writes these pairs inline with no per-element flags, so changing this layout
     * also changes DayTimestamps' parcel format.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(text)
        out.writeString(value)
    }

    class ParcelCreator : Parcelable.Creator<TextValuePair> {
        override fun createFromParcel(parcel: Parcel): TextValuePair {
            return TextValuePair(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<TextValuePair?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextValuePair> = ParcelCreator()
    }
}
