/*
 * Holds automatic-payment settings and converts them to and from an Android Parcel. writeToParcel
 * writes a 0/1 presence int before each nullable value and then the id string. The creator reads
 * that same sequence, so the two methods must change together.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable

data class BillingSettingsAutomaticPayment(var maxAmount: Int? = null,
                                           var paymentMethodDetails: CreditCard? = null,
                                           var automaticPaymentId: String? = null) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Example: maxAmount 50 writes 1 then 50, while null writes only 0, so the reader consumes
        // one int instead of two.
        if (maxAmount == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(maxAmount!!)
        }
        if (paymentMethodDetails == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            paymentMethodDetails!!.writeToParcel(out, flags)
        }
        out.writeString(automaticPaymentId)
    }

    class BillingSettingsAutomaticPaymentCreator : Parcelable.Creator<BillingSettingsAutomaticPayment> {
        override fun createFromParcel(parcel: Parcel): BillingSettingsAutomaticPayment? {
            // Kotlin evaluates these arguments left to right, so each presence flag is read just
            // before the value it guards.
            return BillingSettingsAutomaticPayment(if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else CreditCard.CREATOR.createFromParcel(parcel),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<BillingSettingsAutomaticPayment?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BillingSettingsAutomaticPayment> = BillingSettingsAutomaticPaymentCreator()
    }
}
