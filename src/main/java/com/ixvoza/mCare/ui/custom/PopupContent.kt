/*
 * Holds the title, descriptions, optional icon and two button labels with their on/off switches
 * for a popup, and carries them through an Android Parcel. writeToParcel writes a presence flag
 * before the icon id, then the seven strings, then the two booleans as ints. PopupContentCreator
 * reads the values back in exactly that order, so any change on one side has to be made on the
 * other.
 */
package com.ixvoza.mCare.ui.custom

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes

class PopupContent(
    @DrawableRes
    private val iconRes: Int?,
    private val title: String,
    private val firstDescription: String,
    private val firstDescriptionBold: String,
    private val secondDescriptionBold: String,
    private val secondDescription: String,
    private val primaryButtonText: String,
    private val secondaryButtonText: String,
    private val primaryEnabled: Boolean,
    private val secondaryEnabled: Boolean
) : Parcelable {

    fun getFirstDescription(): String {
        return firstDescription
    }

    fun getFirstDescriptionBold(): String {
        return firstDescriptionBold
    }

    fun getIconRes(): Int? {
        return iconRes
    }

    fun getPrimaryButtonText(): String {
        return primaryButtonText
    }

    fun getSecondDescription(): String {
        return secondDescription
    }

    fun getSecondDescriptionBold(): String {
        return secondDescriptionBold
    }

    fun getSecondaryButtonText(): String {
        return secondaryButtonText
    }

    fun isSecondaryEnabled(): Boolean {
        return secondaryEnabled
    }

    fun getTitle(): String {
        return title
    }

    fun isPrimaryEnabled(): Boolean {
        return primaryEnabled
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The icon is nullable, so a flag int comes first: 1 followed by the id when it is set, or
        // a single 0 when it is null. For example, iconRes = null writes just 0.
        iconRes?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: out.writeInt(0)
        out.writeString(this.title)
        out.writeString(this.firstDescription)
        out.writeString(this.firstDescriptionBold)
        out.writeString(this.secondDescriptionBold)
        out.writeString(this.secondDescription)
        out.writeString(this.primaryButtonText)
        out.writeString(this.secondaryButtonText)
        out.writeInt(if(primaryEnabled) 1 else 0)
        out.writeInt(if(secondaryEnabled) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PopupContent> = PopupContentCreator()
    }

    class PopupContentCreator : Parcelable.Creator<PopupContent> {
        override fun createFromParcel(parcel: Parcel): PopupContent {
            // Kotlin evaluates the arguments left to right, so each read lines up with the write
            // order. The flag read decides whether the next int is taken as the icon id. Each
            // string is non-null when written, and the !! throws if a null string is read.
            var popupContent: PopupContent = PopupContent(if (parcel.readInt() != 0) parcel.readInt() else null, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readInt() != 0, parcel.readInt() != 0)
            return popupContent
        }

        override fun newArray(size: Int): Array<PopupContent?> {
            return arrayOfNulls(size)
        }
    }
}
