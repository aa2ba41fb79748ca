/*
 * Holds a Jackson-bound list of OmnitureEntry items under the JSON name OmnitureKeys and carries
 * it through a Parcel. The write order and the read order must match: a presence int, then the
 * size, then each entry.
 */
package com.ixvoza.mCare.analytics

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

class OmnitureKeys (
    @field:JsonProperty("OmnitureKeys") private var omnitureKeys: List<OmnitureEntry>? = null
) : Parcelable {
    fun getOmnitureKeys() = omnitureKeys

    override fun describeContents() = 0

    /**
     * Example: two entries write 1, then 2, then both entries. Null writes only 0, and an empty
     * list writes 1, 0 and is restored as an empty list, not null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
            omnitureKeys?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach { e -> e.writeToParcel(out, flags) }
            } ?: writeInt(0)
    }

    class OmnitureKeysCreator : Parcelable.Creator<OmnitureKeys> {
        override fun createFromParcel(parcel: Parcel) = OmnitureKeys(
            if (parcel.readInt() != 0) {
                val elements = parcel.readInt()
                val posts = ArrayList<OmnitureEntry>(elements)
                for (e in 0 until elements) {
                    posts.add(OmnitureEntry.CREATOR.createFromParcel(parcel))
                }
                posts
            } else null
        )

        override fun newArray(size: Int): Array<OmnitureKeys?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<OmnitureKeys> = OmnitureKeysCreator()
    }
}
