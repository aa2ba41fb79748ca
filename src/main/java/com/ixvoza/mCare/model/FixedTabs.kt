/*
 * Holds a list of tab items bound to a JSON key and carries it through an Android Parcel.
 * writeToParcel writes a presence flag, the count and then each tab, and the creator reads them
 * back in that same order, so the two must change together.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.ArrayList

class FixedTabs(
    @JsonProperty("TWENTY_FOUR_SEVEN_FIXED_TABS")
    var tabs: List<TabItem>? = null
) : Cloneable, Parcelable {
    /**
     * Object.clone makes a shallow copy, so the clone shares the same tabs list.
     */
    public override fun clone(): Any {
        return super.clone()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A null list writes only 0 and comes back null, while an empty list writes 1 then 0 and
        // comes back as an empty list.
        if (tabs == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            val _size = this.tabs!!.size
            out.writeInt(_size)
            for (i in 0 until _size) {
                (this.tabs!![i]).writeToParcel(out, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FixedTabs> = FixedTabsCreator()
    }

    class FixedTabsCreator : Parcelable.Creator<FixedTabs> {
        override fun createFromParcel(parcel: Parcel): FixedTabs {
            val tempTabs = if (parcel.readInt() == 0) {
                null
            } else {
                val _tabsSize = parcel.readInt()
                // With two tabs the reader gets flag 1, size 2, then two TabItem records.
                val _tabs = ArrayList<TabItem>(_tabsSize)
                for (i in 0 until _tabsSize) {
                    _tabs.add(TabItem.CREATOR.createFromParcel(parcel))
                }
                _tabs
            }
            return FixedTabs(tempTabs)
        }

        override fun newArray(size: Int): Array<FixedTabs?> {
            return arrayOfNulls(size)
        }
    }
}
