/*
 * Pairs a screen event name with its list of OmnitureReplacer objects and parcels both.
 * writeToParcel writes the event, then the list size, then each replacer's own two strings inline.
 * The creator reads the size and calls OmnitureReplacer.CREATOR that many times.
 */
package com.ixvoza.mCare.analytics

import android.os.Parcel
import android.os.Parcelable

data class OmnitureScreenTrack(val screenEvent: String, val replacers: ArrayList<OmnitureReplacer>) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(screenEvent)
        out.writeInt(replacers.size)
        for (replacer in replacers)
            // Replacers are written directly, not through writeParcelable, so no class name is
            // stored; reading must therefore call the replacer creator directly.
            replacer.writeToParcel(out, flags)
    }

    class OmnitureScreenTrackCreator : Parcelable.Creator<OmnitureScreenTrack> {
        override fun createFromParcel(inp: Parcel): OmnitureScreenTrack {
            val screenEvent = inp.readString()!!
            val size = inp.readInt()
            val replacers = ArrayList<OmnitureReplacer>(size)
            for (i in 0 until size)
                // Each call consumes exactly the two strings one replacer wrote.
                replacers.add(OmnitureReplacer.CREATOR.createFromParcel(inp))
            return OmnitureScreenTrack(screenEvent, replacers)
        }

        override fun newArray(size: Int): Array<OmnitureScreenTrack?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OmnitureScreenTrack> = OmnitureScreenTrackCreator()
    }
}
