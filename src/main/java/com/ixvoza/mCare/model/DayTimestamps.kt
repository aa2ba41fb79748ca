/*
 * Models one day and its list of text/value timestamps, builds a readable date label from it, and
 * writes itself to a Parcel by hand. writeToParcel and ParcelCreator must keep the same field
 * order. The nullable day and list are each preceded by a 0/1 presence flag, and the list also by
 * its size, with each element written by TextValuePair.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import com.ixvoza.mCare.utils.StringUtils
import java.io.Serializable

class DayTimestamps(
    var day: Int ? = null,
    var dayKey: String ? = null,
    var monthKey: String ? = null,
    var timestamps: List<TextValuePair> ? = null
) : Serializable, Parcelable {
    /**
     * Both keys go through StringUtils.getText, so day 5 yields "<day text>, 5 <month text>".
     */
    fun dateToString(): String = "${StringUtils.getText(dayKey)}, $day ${StringUtils.getText(monthKey)}"


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The flag separates a null day from a real 0, which a bare int could not.
        if (day == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(day!!)
        }
        out.writeString(dayKey)
        out.writeString(monthKey)
        if (timestamps == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(timestamps!!.size)
            timestamps?.forEach {
                it.writeToParcel(out, flags)
            }
        }
    }

    class ParcelCreator : Parcelable.Creator<DayTimestamps> {
        override fun createFromParcel(parcel: Parcel): DayTimestamps {
            // Reads the flag first and then the value, matching the write order exactly.
            val day = if (parcel.readInt() == 0) null else parcel.readInt()
            val dayKey = parcel.readString()
            val monthKey = parcel.readString()
            // List(size) calls the TextValuePair creator size times, consuming the pairs in the
            // order they were written.
            val timestamps =
                if (parcel.readInt() == 0) null else List(parcel.readInt()) { _ ->
                    TextValuePair.CREATOR.createFromParcel(parcel)
                }
            return DayTimestamps(day, dayKey, monthKey, timestamps)
        }

        override fun newArray(size: Int): Array<DayTimestamps?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DayTimestamps> = ParcelCreator()
    }
}
