/*
 * Holds a search hit's page, tags, description and deeplink, and parcels them in that order,
 * writing the tags as a string list.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable

data class SearchResult(
    var page: String ? = null,
    var tags: List<String> ? = null,
    var description: String ? = null,
    var deeplink: String ? = null
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(page)
        // A null list is written as length -1, so createStringArrayList returns null and a null
        // list survives the round trip.
        out.writeStringList(tags)
        out.writeString(description)
        out.writeString(deeplink)
    }

    class ParcelCreator : Parcelable.Creator<SearchResult> {
        override fun createFromParcel(parcel: Parcel): SearchResult {
            // A non-null tags list comes back as an ArrayList.
            return SearchResult(parcel.readString(), parcel.createStringArrayList(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<SearchResult?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchResult> = ParcelCreator()
    }
}
