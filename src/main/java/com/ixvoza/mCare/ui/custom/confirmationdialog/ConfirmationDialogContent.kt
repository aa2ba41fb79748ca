/*
 * Holds the texts, optional image resource, automation tags and layout flags for a confirmation
 * dialog, and flattens them into an Android Parcel so they can travel in a Bundle. writeToParcel
 * writes the fields in a fixed order, and ConfirmationDialogContentCreator reads them back in that
 * same order. Any field that is added, removed or moved must be changed in both places together.
 */
package com.ixvoza.mCare.ui.custom.confirmationdialog

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

/**
 * Only titleText is required; every other field has a default, so callers pass just what a given
 * dialog shows. Equality and copy come from the data class and cover all sixteen constructor
 * properties.
 */
data class ConfirmationDialogContent(val titleText: CharSequence,
                                     val imageView: Int? = null,
                                     val subTitleText: CharSequence? = null,
                                     val descriptionText: CharSequence? = null,
                                     val primaryButtonText: CharSequence? = null,
                                     val secondaryButtonText: CharSequence? = null,
                                     val titleAutoTestsTag: String? = null,
                                     val subTitleAutoTestsTag: String? = null,
                                     val descriptionAutoTestsTag: String? = null,
                                     val primaryButtonAutoTestsTag: String? = null,
                                     val secondaryButtonAutoTestsTag: String? = null,
                                     val isDescriptionBold: Boolean = false,
                                     val isSubtitleBold: Boolean = false,
                                     val centerSubtitleText: Boolean = false,
                                     val centerDescriptionText: Boolean = false,
                                     val showCloseButton: Boolean = true) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConfirmationDialogContent> = ConfirmationDialogContentCreator()
    }

    class ConfirmationDialogContentCreator : Parcelable.Creator<ConfirmationDialogContent> {
        override fun createFromParcel(source: Parcel): ConfirmationDialogContent {

            // Kotlin evaluates named arguments in the order they are written here, and that keeps
            // the reads aligned with writeToParcel. imageView has a presence flag: a leading 0
            // means null and nothing more is read; otherwise the next int is the value, so the
            // ints 1, 7 give imageView = 7. Each boolean comes back true for any non-zero int.
            return ConfirmationDialogContent(
                    titleText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source),
                    imageView = if (source.readInt() == 0) null else source.readInt(),
                    subTitleText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source),
                    descriptionText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source),
                    primaryButtonText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source),
                    secondaryButtonText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source),
                    titleAutoTestsTag = source.readString(),
                    subTitleAutoTestsTag = source.readString(),
                    descriptionAutoTestsTag = source.readString(),
                    primaryButtonAutoTestsTag = source.readString(),
                    secondaryButtonAutoTestsTag = source.readString(),
                    isDescriptionBold = source.readInt() != 0,
                    isSubtitleBold = source.readInt() != 0,
                    centerSubtitleText = source.readInt() != 0,
                    centerDescriptionText = source.readInt() != 0,
                    showCloseButton = source.readInt() != 0
                    )
        }

        override fun newArray(size: Int): Array<ConfirmationDialogContent?> {
            // Returns an array of the requested size with every slot null, as Parcelable.Creator
            // requires.
            return arrayOfNulls(size)

        }
    }

    override fun describeContents(): Int {
        // No file descriptors are written, so no special content flags are reported.
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            TextUtils.writeToParcel(titleText, dest, flags)
            // Writes 0 for a missing image, or 1 followed by the resource value, matching the flag
            // check in createFromParcel.
            if (imageView == null) dest.writeInt(0) else {
                dest.writeInt(1)
                writeInt(imageView)
            }
            TextUtils.writeToParcel(subTitleText, dest, flags)
            TextUtils.writeToParcel(descriptionText, dest, flags)
            TextUtils.writeToParcel(primaryButtonText, dest, flags)
            TextUtils.writeToParcel(secondaryButtonText, dest, flags)
            writeString(titleAutoTestsTag)
            writeString(subTitleAutoTestsTag)
            writeString(descriptionAutoTestsTag)
            writeString(primaryButtonAutoTestsTag)
            writeString(secondaryButtonAutoTestsTag)
            // Each boolean becomes 1 or 0, and the reader treats any non-zero value as true. These
            // five writes must stay in the same order as the five reads.
            writeInt(if (isDescriptionBold) 0x1 else 0x0)
            writeInt(if (isSubtitleBold) 0x1 else 0x0)
            writeInt(if (centerSubtitleText) 0x1 else 0x0)
            writeInt(if (centerDescriptionText) 0x1 else 0x0)
            writeInt(if (showCloseButton) 0x1 else 0x0)

        }
    }

}
