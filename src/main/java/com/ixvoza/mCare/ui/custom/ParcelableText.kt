package com.ixvoza.mCare.ui.custom

import android.os.Parcel
import android.os.Parcelable

/**
 * Text with its two display flags: scrollable and selectable
 */
class ParcelableText(var text: String, var isScrollable: Boolean, var isSelectable: Boolean) :
      Parcelable {

  override fun describeContents(): Int {
    return 0
  }

  /**
   * The write order must match the read order in createFromParcel. Flags are stored as 1 or 0.
   */
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(text)
    out.writeInt(if (isScrollable) 1 else 0)
    out.writeInt(if (isSelectable) 1 else 0)
  }

  companion object CREATOR : Parcelable.Creator<ParcelableText> {
    override fun createFromParcel(`in`: Parcel): ParcelableText {
      // Arguments are evaluated left to right, so the first readInt becomes isScrollable.
      return ParcelableText(`in`.readString() ?: "", `in`.readInt() != 0, `in`.readInt() != 0)
    }

    override fun newArray(size: Int): Array<ParcelableText?> {
      return arrayOfNulls(size)
    }
  }


}
