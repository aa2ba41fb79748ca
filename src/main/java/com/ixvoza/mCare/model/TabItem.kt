/*
 * Describes one tab's action, position label, udlId and visibility, and can be carried by Jackson,
 * Java serialization or an Android Parcel. writeToParcel and CREATOR must handle the fields in the
 * same order: action, tabName, udlID, then visibility. Changing one side without the other
 * misaligns every later read.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

class TabItem(
    @field:JsonProperty("action") var action: TypedValue2? = null,
    @field:JsonProperty("position") var tabName: String? = null,
    @field:JsonProperty("udlId") var udlID: String? = null,
    @field:JsonProperty("visibility") var visibility: Boolean? = null) : Serializable, Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, i: Int) {
        // Writes flag 0 alone for a null action, or flag 1 followed by the nested TypedValue2
        // data.
        if (action == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            action!!.writeToParcel(out, i)
        }
        out.writeString(tabName)
        out.writeString(udlID)
        // Visibility takes one or two ints: false writes 1, 0; true writes 1, 1; null writes only
        // 0.
        out.writeInt(if (visibility == null) 0 else 1)
        if (visibility != null) {
            out.writeInt(if (visibility!!) 1 else 0)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TabItem> = object : Parcelable.Creator<TabItem> {
            // Nullable values are preceded by a presence flag (0 = null)
            override fun createFromParcel(parcel: Parcel): TabItem {
                // Arguments are read in the order writeToParcel wrote them, and the visibility
                // value is read only after a non-zero flag.
                return TabItem(
                        if (parcel.readInt() == 0) null else TypedValue2.CREATOR.createFromParcel(parcel),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() != 0) parcel.readInt() != 0 else null
                )
            }

            override fun newArray(i: Int): Array<TabItem?> {
                // Returns an array of size i filled with nulls, as Parcelable.Creator requires.
                return arrayOfNulls(i)
            }
        }
    }
}
