/*
 * Carries a search result's title, icon, description and deeplink strings, and makes them
 * Parcelable by writing and reading all four in declaration order.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable

data class SearchTopResult(
    var title :String? =null,var icon:String? =null ,var description:String? =null,var deeplink:String? =null
): Parcelable {
    override fun describeContents()
            = 0

    /**
     * Any of the four may be null; writeString stores null and readString returns it.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeString(icon)
        out.writeString(description)
        out.writeString(deeplink)
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<SearchTopResult> {
            // The arguments are positional, so the reads must follow the constructor order: title,
            // icon, description, deeplink, which is also the write order.
            override fun createFromParcel(parcelSearchResult: Parcel)
                    = SearchTopResult(
                parcelSearchResult.readString(),
                parcelSearchResult.readString(),
                parcelSearchResult.readString(),
                parcelSearchResult.readString()
            )

            override fun newArray(size: Int): Array<SearchTopResult?>
                    = arrayOfNulls(size)
        }
    }
}
