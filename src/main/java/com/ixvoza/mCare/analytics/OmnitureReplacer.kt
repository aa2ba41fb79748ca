/*
 * Builds a Pair tagged REPLACER whose second element joins key and value with '§'. Only key and
 * value are written to the parcel, and the creator rebuilds the joined string from them.
 */
package com.ixvoza.mCare.analytics

import android.os.Parcel
import android.os.Parcelable
import androidx.core.util.Pair

/**
 * For example, key "a" and value "b" give the pair (REPLACER, "a§b").
 */
class OmnitureReplacer(private val key: String,private val value: String): Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.REPLACER, "$key§$value"),Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(key)
        out.writeString(value)
    }

    class OmnitureReplacerCreator : Parcelable.Creator<OmnitureReplacer> {
        /**
         * Both strings are read in write order, and a null in either position makes !! throw.
         */
        override fun createFromParcel(inp: Parcel): OmnitureReplacer = OmnitureReplacer(inp.readString()!!, inp.readString()!!)

        override fun newArray(size: Int): Array<OmnitureReplacer?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OmnitureReplacer> = OmnitureReplacerCreator()
    }
}
