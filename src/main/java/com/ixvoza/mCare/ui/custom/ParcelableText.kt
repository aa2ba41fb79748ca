package com.ixvoza.mCare.ui.custom

import android.os.Parcel
import android.os.Parcelable

/**
 * Text class with two flags and text as a string
 */
class ParcelableText(var text: String, var flagOne: Boolean, var flagTwo: Boolean) :
      Parcelable {

  override fun describeContents(): Int {
    return 0
  }

  /**
   * The write order must match the read order in createFromParcel. Flags are stored as 1 or 0.
   */
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(text)
    out.writeInt(if (flagOne) 1 else 0)
    out.writeInt(if (flagTwo) 1 else 0)
  }

  companion object CREATOR : Parcelable.Creator<ParcelableText> {
    override fun createFromParcel(`in`: Parcel): ParcelableText {
      // Arguments are evaluated left to right, so the first readInt becomes flagOne.
      return ParcelableText(`in`.readString(), `in`.readInt() != 0, `in`.readInt() != 0)
    }

    override fun newArray(size: Int): Array<ParcelableText?> {
      return arrayOfNulls(size)
    }
  }


}
