/*
 * Parcelable and Serializable wrapper for a nullable visibility Boolean, mapped to the JSON
 * property "visibility". The parcel holds a presence flag followed by the value only when one is
 * present.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

class VisibilityFlag(
   @field:JsonProperty("visibility") var visibility: Boolean? = null
) : Serializable, Parcelable {

   override fun describeContents(): Int {
      return 0
   }

   override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.run {
         // true is written as 1,1, false as 1,0, and null as a single 0.
         visibility?.let {
            writeInt(1)
            writeInt(if (it) 1 else 0)
         } ?: writeInt(0)
      }
   }

   class VisibilityFlagCreator : Creator<VisibilityFlag> {
      override fun createFromParcel(parcel: Parcel): VisibilityFlag {
         val isVisible = parcel.readInt()
         // The value int is read only after a non-zero flag, matching writeToParcel: 0 gives null,
         // and 1,0 gives false.
         return VisibilityFlag(if (isVisible == 0) null else parcel.readInt() != 0)
      }

      override fun newArray(size: Int): Array<VisibilityFlag?> {
         return arrayOfNulls(size)
      }
   }

   companion object {

      /**
       * JvmField makes CREATOR a static field, the form Android requires for a Parcelable creator.
       */
      @JvmField
      val CREATOR: Creator<VisibilityFlag> = VisibilityFlagCreator()
   }
}
