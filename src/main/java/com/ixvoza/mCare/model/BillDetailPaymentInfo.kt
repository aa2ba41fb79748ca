/*
 * Holds a bill's payment details: a PaymentModeType plus optional strings and a GenericText date.
 * It copies them into and out of an Android Parcel. A Parcel stores no field names, so
 * writeToParcel and createFromParcel must handle the six fields in the same order.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import com.ixvoza.mCare.model.types.PaymentModeType

data class BillDetailPaymentInfo(var method: PaymentModeType = PaymentModeType._NONE,
                            var entity: String? = null,
                            var reference: String? = null,
                            var date: GenericText? = null,
                            var bank: String? = null,
                            var iban: String? = null) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The enum is stored by its constant name, and the default _NONE is written the same way,
        // so this slot always holds a non-null string.
        out.writeString(method.name)
        out.writeString(entity)
        out.writeString(reference)
        // date is a nested Parcelable and may be null; the read side rebuilds it using this
        // class's class loader.
        out.writeParcelable(date, flags)
        out.writeString(bank)
        out.writeString(iban)
    }

    companion object CREATOR : Parcelable.Creator<BillDetailPaymentInfo> {
        override fun createFromParcel(parcel: Parcel): BillDetailPaymentInfo {
            // Arguments mirror the write order; valueOf throws if the stored name matches no
            // PaymentModeType constant.
            return BillDetailPaymentInfo(
                    PaymentModeType.valueOf(parcel.readString()!!),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readParcelable(BillDetailPaymentInfo::class.java.classLoader),
                    parcel.readString(),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<BillDetailPaymentInfo?> {
            return arrayOfNulls(size)
        }
    }
}
