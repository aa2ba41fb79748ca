/*
 * Pairs a path with an optional integer version, which Jackson maps from the JSON keys path and
 * version onto the backing fields. It can be copied through clone and passed between components as
 * a Parcelable.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

class PathVersion(
    @field:JsonProperty("path")
    var path: String? = null,
    @field:JsonProperty("version")
    var version: Int? = null
) : Cloneable, Parcelable {
    /**
     * Object.clone gives a field-by-field shallow copy of the two references.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any = super.clone()

    class PathVersionCreator : Parcelable.Creator<PathVersion> {
        override fun createFromParcel(parcel: Parcel) = PathVersion(
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt()
        )

        override fun newArray(size: Int): Array<PathVersion?> = arrayOfNulls(size)

    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PathVersion> = PathVersionCreator()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.path)
        // A 0 marks a null version; otherwise a 1 comes before the value. For example, version 3
        // writes 1,3, which createFromParcel reads as flag then value.
        if (this.version == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(this.version!!)
        }
    }
}
