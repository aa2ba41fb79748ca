/*
 * Parcelable model whose writeToParcel and createFromParcel must keep one field order: three
 * GenericText parcelables, then value and status, each behind an int presence flag. The companion
 * CREATOR delegates to the nested creator class.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import com.ixvoza.mCare.model.types.PaymentStatus

data class PaymentAgreementFraction(
    var title: GenericText? = null,
    var dueDate: GenericText? = null,
    var description: GenericText? = null,
    var value: Long? = null,
    var status: PaymentStatus? = PaymentStatus._UNKNOWN
): Parcelable {

    class PaymentAgreementFractionCreator : Parcelable.Creator<PaymentAgreementFraction> {
        override fun createFromParcel(parcel: Parcel): PaymentAgreementFraction {
            // Reads fields in exactly the order writeToParcel wrote them; status is restored by
            // enum name, so an unknown name makes valueOf throw.
            return PaymentAgreementFraction(
                parcel.readParcelable(PaymentAgreementFraction::class.java.classLoader),
                parcel.readParcelable(PaymentAgreementFraction::class.java.classLoader),
                parcel.readParcelable(PaymentAgreementFraction::class.java.classLoader),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else PaymentStatus.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<PaymentAgreementFraction?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Android looks up the static CREATOR field, which delegates createFromParcel and newArray to
     * a new creator instance.
     */
    companion object CREATOR : Parcelable.Creator<PaymentAgreementFraction> by PaymentAgreementFractionCreator()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(title, flags)
        parcel.writeParcelable(dueDate, flags)
        parcel.writeParcelable(description, flags)
        // Nullable fields are prefixed with a presence flag (0 = null, 1 = value follows)
        val value = this.value
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(value)
        }
        /**
         * The default _UNKNOWN is written with flag 1 and its name, so only an explicit null
         * status reads back as null.
         */
        val status = this.status
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(status.name)
        }
    }

    override fun describeContents(): Int = 0
}
