/*
 * Makes a summary of two GenericText values, an optional Long and an optional Double parcelable.
 * writeToParcel writes paidValue, dueValue, fractionsInfo and paidPercentage in that order, and
 * PaymentAgreementSummaryCreator reads them in exactly that order. Nested GenericText values go
 * through writeParcelable and readParcelable, while the numbers use an int presence flag.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable

data class PaymentAgreementSummary(
        var paidValue: GenericText? = null,
        var dueValue: Long? = null,
        var fractionsInfo: GenericText? = null,
        var paidPercentage: Double? = null) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentAgreementSummary> = PaymentAgreementSummaryCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // writeParcelable also accepts null, which is read back as null by readParcelable.
        out.writeParcelable(paidValue, flags)
        // Nullable values are written as a presence flag followed by the value
        dueValue.let {
            // For example, a null dueValue writes only 0, while 1500 writes 1 then 1500L.
            if ( it==null ) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeLong(it)
            }
        }
        out.writeParcelable(fractionsInfo, flags)
        paidPercentage.let {
            if ( it==null ) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeDouble(it)
            }
        }
    }

    class PaymentAgreementSummaryCreator : Parcelable.Creator<PaymentAgreementSummary> {
        override fun createFromParcel(parcel: Parcel): PaymentAgreementSummary {
            return PaymentAgreementSummary(
                    parcel.readParcelable<GenericText>(PaymentAgreementSummary::class.java.classLoader),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    parcel.readParcelable<GenericText>(PaymentAgreementSummary::class.java.classLoader),
                    if (parcel.readInt() == 0) null else parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<PaymentAgreementSummary?> {
            return arrayOfNulls(size)
        }
    }

}
