/*
 * Parcelable and Serializable model of a price offer. The parcel holds three strings, then a
 * presence flag and an optional int for the nullable isBestOffer, and the creator must read these
 * fields back in exactly that order.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class PriceOffer(
   var id: String? = null,
   var priceTag: String? = null,
   var valueTag: String? = null,
   var isBestOffer: Boolean? = false
) : Parcelable, Serializable {

   override fun describeContents(): Int {
      return 0
   }

   override fun writeToParcel(out: Parcel, flags: Int) {
      out.writeString(id)
      out.writeString(priceTag)
      out.writeString(valueTag)
      // A nullable Boolean is written as a flag int, then a value only if it is present: true
      // becomes 1,1, false becomes 1,0 and null becomes a single 0.
      isBestOffer?.let {
         out.writeInt(1)
         out.writeInt(if (it) 1 else 0)
      } ?: out.writeInt(0)

   }

   class PriceOfferCreator : Parcelable.Creator<PriceOffer> {
      override fun createFromParcel(`in`: Parcel): PriceOffer {
         val id = `in`.readString()
         // The local names title and body receive priceTag and valueTag, by position in the
         // parcel.
         val title = `in`.readString()
         val body = `in`.readString()
         val bestOffer = `in`.readInt()
         // The second int is read only when the flag is non-zero, mirroring writeToParcel. For
         // example, 1,0 gives false and 0 gives null.
         return PriceOffer(id, title, body, if (bestOffer == 0) null else `in`.readInt() != 0)
      }

      override fun newArray(size: Int): Array<PriceOffer?> {
         return arrayOfNulls(size)
      }
   }

   companion object {
      /**
       * JvmField exposes CREATOR as a static field, which is where Android looks for a Parcelable
       * creator.
       */
      @JvmField
      val CREATOR: Parcelable.Creator<PriceOffer> = PriceOfferCreator()
   }
}
