/*
 * Holds the texts, style and image resources for a dialog overlay, with Parcelable written by
 * hand. writeToParcel and OverlayContentCreator must use the same field order. The style travels
 * as its enum name and the optional background as a flag followed by a value.
 */
package com.lorrania.foundation.ui.dialog

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes

data class OverlayContent(
    val primaryText: String,
    val secondaryText: String,
    val buttonText: String,
    private val overlayContentStyle: DialogContentStyle,
    @DrawableRes val imageIconResource: Int,
    @DrawableRes val backgroundImageResource: Int?
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(primaryText)
        parcel.writeString(secondaryText)
        parcel.writeString(buttonText)
        // The style is stored by enum name and rebuilt with valueOf, so renaming a
        // DialogContentStyle constant breaks parcels written under the old name.
        parcel.writeString(overlayContentStyle.name)
        parcel.writeInt(imageIconResource)
        // A presence flag precedes the optional background resource
        if (backgroundImageResource != null) {
            parcel.writeInt(1)
            parcel.writeInt(backgroundImageResource)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OverlayContent> = OverlayContentCreator()
    }

    class OverlayContentCreator : Parcelable.Creator<OverlayContent> {
        /**
         * Fields are read in write order, and the three texts and the style are always written, so
         * the !! assertions hold for parcels made by writeToParcel. For example, a null background
         * wrote flag 0, so no further int is read.
         */
        override fun createFromParcel(parcel: Parcel) = OverlayContent(
            primaryText = parcel.readString()!!,
            secondaryText = parcel.readString()!!,
            buttonText = parcel.readString()!!,
            overlayContentStyle = parcel.readString()!!.let { DialogContentStyle.valueOf(it) },
            imageIconResource = parcel.readInt(),
            backgroundImageResource = if (parcel.readInt() != 0) parcel.readInt() else null
        )

        override fun newArray(size: Int) = arrayOfNulls<OverlayContent>(size)
    }
}
