/*
 * Models one payment history entry (card, date and amount as GenericText, plus id and msisdn
 * strings) and makes it Parcelable. writeToParcel writes the five fields in declaration order, and
 * the creator rebuilds the item by reading them back in that same order, so adding or reordering a
 * field means editing both places together.
 */
package com.ixvoza.mCare.model.responses

import android.os.Parcel
import android.os.Parcelable
import com.ixvoza.mCare.model.GenericText

data class PaymentTransactionHistoryItem(
    var creditCard: GenericText? = null,
    var date: GenericText? = null,
    var id: String? = null,
    var msisdn: String? = null,
    var value: GenericText? = null
):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(creditCard,flags)
        out.writeParcelable(date,flags)
        out.writeString(id)
        out.writeString(msisdn)
        out.writeParcelable(value, flags)


    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentTransactionHistoryItem> = PaymentTransactionHistoryItemCreator()

    }

    class PaymentTransactionHistoryItemCreator : Parcelable.Creator<PaymentTransactionHistoryItem> {
        override fun createFromParcel(parcel: Parcel): PaymentTransactionHistoryItem {

            // Nested GenericText values are loaded with this class's class loader, and a null
            // written by writeParcelable reads back as null, so every field stays optional.
            return PaymentTransactionHistoryItem(
                creditCard = parcel.readParcelable(PaymentTransactionHistoryItem::class.java.classLoader),
                date = parcel.readParcelable(PaymentTransactionHistoryItem::class.java.classLoader),
                id = parcel.readString(),
                msisdn = parcel.readString(),
                value = parcel.readParcelable(PaymentTransactionHistoryItem::class.java.classLoader)
            )
        }


        override fun newArray(size: Int): Array<PaymentTransactionHistoryItem?> {
            return arrayOfNulls(size)
        }
    }
}
