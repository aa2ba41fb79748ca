/*
 * Holds payment and top-up entries, mapped by Jackson from the JSON keys payments and topup, and
 * passes them through an Android Parcel. writeToParcel writes each list as a flag, a size and then
 * its entries. The creator reads that layout in the same order and rebuilds each entry with
 * VisibilityEntry's creator. clone is shallow, so the copy shares the same lists.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.ArrayList

/**
*  Payments and topups of the payment history
*/
class PaymentHistory(
        @field:JsonProperty("payments")
        var payments : List<VisibilityEntry>? = null,
        @field:JsonProperty("topup")
        var topups: List<VisibilityEntry>? = null
): Parcelable, Cloneable {

	@Throws(CloneNotSupportedException::class)
	public override fun clone() : Any {
		return super.clone()
	}

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(out: Parcel, flags: Int) {
		with (out) {
			// A 0 marks a null list, while a 1 followed by the size marks a present one, so null
			// and empty lists stay distinct. For example, an empty list writes 1 and then 0.
			if (payments == null) {
				writeInt(0)
			} else {
				writeInt(1)
				writeInt(payments!!.size)
				for (item in payments!!) {
					item.writeToParcel(out, flags)
				}
			}
			if (topups == null) {
				writeInt(0)
			} else {
				writeInt(1)
				writeInt(topups!!.size)
				for (item in topups!!) {
					item.writeToParcel(out, flags)
				}
			}
		}
	}

	class PaymentHistoryCreator : Parcelable.Creator<PaymentHistory> {
		override fun createFromParcel(source: Parcel) : PaymentHistory = with(source) {
			var payments : ArrayList<VisibilityEntry>? = null
			var topups: ArrayList<VisibilityEntry>? = null

			if (readInt() != 0) {
				val len0 = readInt()
				payments = ArrayList(len0)
				// With a size of 0 the range 0..-1 is empty, so an empty list comes back rather
				// than null.
				for (i in 0..(len0 - 1)) {
					payments.add(VisibilityEntry.CREATOR.createFromParcel(source))
				}
			}

			if (readInt() != 0) {
				val len0 = readInt()
				topups = ArrayList(len0)
				for (i in 0..(len0 - 1)) {
					topups.add(VisibilityEntry.CREATOR.createFromParcel(source))
				}
			}
			PaymentHistory(payments, topups)
		}

		override fun newArray(size: Int): Array<PaymentHistory?> {
			return arrayOfNulls(size)
		}
	}

	companion object {
		@JvmField
		val CREATOR : Parcelable.Creator<PaymentHistory> = PaymentHistoryCreator()
	}

}
