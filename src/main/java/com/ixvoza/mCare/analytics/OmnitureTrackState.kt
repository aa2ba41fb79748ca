/*
 * Builds a Pair tagged TRACK_STATE that holds one state string. It is parcelled by writing only
 * that string, and the creator rebuilds the pair from it.
 */
package com.ixvoza.mCare.analytics

import android.os.Parcel
import android.os.Parcelable
import androidx.core.util.Pair

class OmnitureTrackState(private val state: String): Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.TRACK_STATE, state),Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(state)
    }

    class OmnitureTrackStateCreator : Parcelable.Creator<OmnitureTrackState> {
        /**
         * A null string in the parcel makes !! throw instead of producing a pair without a state.
         */
        override fun createFromParcel(inp: Parcel): OmnitureTrackState = OmnitureTrackState(inp.readString()!!)

        override fun newArray(size: Int): Array<OmnitureTrackState?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OmnitureTrackState> = OmnitureTrackStateCreator()
    }
}
