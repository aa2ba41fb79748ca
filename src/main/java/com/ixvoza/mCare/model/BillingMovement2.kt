/*
 * Carries one billing movement (texts, status, document type, PDF references, bank details,
 * numeric value and billed flag) through Android Parcels. writeToParcel writes the fields in a
 * fixed order, and BillingMovementCreator rebuilds the object by reading them back in exactly that
 * order. Nullable enum and Int fields are preceded by an int presence flag so that null survives
 * the round trip, and enums travel by their constant names.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import com.ixvoza.mCare.model.types.BillDocumentType
import com.ixvoza.mCare.model.types.PaymentStatus

data class BillingMovement2(
    var id: String = "",
    var title: GenericText? = null,
    var description: GenericText? = null,
    var dueDate: GenericText? = null,
    var date: GenericText? = null,
    var amount: GenericText? = null,
    var status: PaymentStatus? = PaymentStatus._UNKNOWN,
    var type: BillDocumentType = BillDocumentType._UNKNOWN,
    var firstPagePDF: String? = null,
    var detailsPagePDF: String? = null,
    var bank: String? = null,
    var iban: String? = null,
    var value: Int? = 0,
    var paymentMethod: GenericText? = null,
    var billed: Boolean = false
) :
    Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "BillingMovement(id=$id, title=$title, description=$description, dueDate=$dueDate" +
                ", date=$date, amount=$amount, status=$status, type=$type, firstPagePDF=" +
                "$firstPagePDF, detailsPagePDF=$detailsPagePDF, bank=$bank, iban=$iban, value=" +
                "$value, paymentMethod=$paymentMethod, billed=$billed)"
    }

    /**
     * Field order here is the wire format BillingMovementCreator reads, so adding, removing or
     * reordering a write without the same change there shifts every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.id)
        dest.writeParcelable(this.title,flags)
        dest.writeParcelable(this.description,flags)
        dest.writeParcelable(this.dueDate,flags)
        dest.writeParcelable(this.date,flags)
        dest.writeParcelable(this.amount,flags)
        // A null status writes only 0, while _UNKNOWN writes 1 followed by the string _UNKNOWN.
        if (this.status == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(this.status?.name)
        }
        // type is non-null, so its name is written without a flag, and the reader's valueOf throws
        // if the name is not a BillDocumentType constant.
        dest.writeString(this.type.name)
        dest.writeString(this.firstPagePDF)
        dest.writeString(this.detailsPagePDF)
        dest.writeString(this.bank)
        dest.writeString(this.iban)
        // Same flag scheme as status: value 42 becomes the ints 1 and 42, and null becomes a lone
        // 0.
        if (this.value == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(this.value!!)
        }
        dest.writeParcelable(this.paymentMethod,flags)
        // The boolean goes as 1 or 0, and the reader treats any non-zero int as true.
        dest.writeInt(if (this.billed) 1 else 0)
    }

    class BillingMovementCreator : Parcelable.Creator<BillingMovement2> {
        override fun createFromParcel(source: Parcel): BillingMovement2 {
            // Arguments are read in constructor order, which matches the write order, and the id
            // read uses !! so a null id string throws here.
            return BillingMovement2(
                source.readString()!!,
                source.readParcelable(BillingMovement2::class.java.classLoader),
                source.readParcelable(BillingMovement2::class.java.classLoader),
                source.readParcelable(BillingMovement2::class.java.classLoader),
                source.readParcelable(BillingMovement2::class.java.classLoader),
                source.readParcelable(BillingMovement2::class.java.classLoader),
                if (source.readInt() == 0) {
                    null
                } else {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PaymentStatus constant.
                    PaymentStatus.valueOf(source.readString()!!)
                },
                BillDocumentType.valueOf(source.readString()!!),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() == 0) {
                    null
                } else {
                    source.readInt()
                },
                source.readParcelable(BillingMovement2::class.java.classLoader),
                source.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<BillingMovement2?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BillingMovement2> =
            BillingMovementCreator()
    }
}
