/*
 * Carries a confirmation dialog's icon, texts and checkbox state across a Parcel. writeToParcel
 * emits the fields in a fixed order, and CREATOR.createFromParcel reads them back in exactly that
 * order. The optional icon is preceded by a presence flag, and the two ParcelableText fields are
 * written and read by that type's own writer and creator.
 */
package com.ixvoza.mCare.ui.custom

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes

class ConfirmationDialogContent(
        @param:DrawableRes val iconRes: Int?,
        val title: String,
        val description: ParcelableText,
        val secondaryDescription: ParcelableText,
        val checkBoxText: String,
        val primaryButtonText: String,
        val secondaryButtonText: String,
        val isChecked:Boolean,
) : Parcelable {

    /**
     * Zero means the content holds no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // a leading 0/1 flag marks whether the icon is present
        if (iconRes == null) {
            out.writeInt(0)
        } else {
            // Flag 1 tells the reader that an icon int follows, while flag 0 is written alone, so
            // a null icon takes one int and a present icon takes two.
            out.writeInt(1)
            out.writeInt(iconRes)
        }
        out.writeString(title)
        description.writeToParcel(out, flags)
        secondaryDescription.writeToParcel(out, flags)
        out.writeString(checkBoxText)
        out.writeString(primaryButtonText)
        out.writeString(secondaryButtonText)
        // The Boolean travels as an int, and the reader treats any nonzero value as true.
        out.writeInt(if (isChecked) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<ConfirmationDialogContent> {
        override fun createFromParcel(parcel: Parcel): ConfirmationDialogContent {
            // Reads must follow writeToParcel's order exactly; the first readInt is the icon flag,
            // so the icon int is read only when that flag is nonzero, and any shift in order
            // misreads every later field.
            return ConfirmationDialogContent(
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString()!!,
                    ParcelableText.CREATOR.createFromParcel(parcel),
                    ParcelableText.CREATOR.createFromParcel(parcel),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt()!=0
            )
        }

        override fun newArray(size: Int): Array<ConfirmationDialogContent?> {
            return arrayOfNulls(size)
        }
    }
}
